package org.vaadin.hezamu.mandelbrotwidget.widgetset.client.ui;

import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.canvas.dom.client.Context2d;
import com.google.gwt.canvas.dom.client.ImageData;
import com.google.gwt.event.dom.client.ContextMenuEvent;
import com.google.gwt.event.dom.client.ContextMenuHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.user.client.ui.Composite;
import com.vaadin.terminal.gwt.client.ApplicationConnection;
import com.vaadin.terminal.gwt.client.Paintable;
import com.vaadin.terminal.gwt.client.UIDL;

/**
 * Client side widget of Mandelbrot: draws the fractal that the server
 * computed onto an HTML5 canvas, and sends its size and mouse clicks back.
 */
public class VMandelbrot extends Composite implements Paintable {

    public static final String CLASSNAME = "v-mandelbrot";

    /** Widget fields **/
    protected String paintableId;
    protected ApplicationConnection client;

    private final Canvas canvas = Canvas.createIfSupported();

    /*
     * Size last sent to the server
     */
    private int widthCache = 0;
    private int heightCache = 0;

    /*
     * Params the server computed with
     */
    private int iterations;
    private double zoom, cx, cy;

    public VMandelbrot() {
        initWidget(canvas);
        setStyleName(CLASSNAME);

        canvas.addMouseUpHandler(new MouseUpHandler() {
            public void onMouseUp(MouseUpEvent event) {
                // Point under the mouse, mapped as MandelbrotGenerator does
                double scale = 1 / zoom / 100;
                double xoff = cx - canvas.getCoordinateSpaceWidth() / 2 * scale;
                double yoff = cy - canvas.getCoordinateSpaceHeight() / 2 * scale;
                client.updateVariable(paintableId, "cx", event.getX() * scale + xoff, false);
                client.updateVariable(paintableId, "cy", event.getY() * scale + yoff, false);
                client.updateVariable(paintableId, "button", event.getNativeButton(), true);
            }
        });

        // Right click zooms out, so the browser's menu stays closed
        canvas.addDomHandler(new ContextMenuHandler() {
            public void onContextMenu(ContextMenuEvent event) {
                event.preventDefault();
            }
        }, ContextMenuEvent.getType());
    }

    /** Handle updating component content from UIDL **/
    public void updateFromUIDL(UIDL uidl, ApplicationConnection client) {

        // Call parent to handle captions, size etc
        if (client.updateComponent(this, uidl, true))
            return;

        this.client = client;
        paintableId = uidl.getId();

        iterations = uidl.getIntAttribute("iterations");
        zoom = uidl.getDoubleAttribute("zoom");
        cx = uidl.getDoubleAttribute("cx");
        cy = uidl.getDoubleAttribute("cy");

        if (uidl.hasAttribute("bitmap"))
            draw(uidl.getStringAttribute("bitmap"));

        // Have the server compute at this widget's size
        int width = canvas.getCoordinateSpaceWidth();
        int height = canvas.getCoordinateSpaceHeight();
        if (width != widthCache || height != heightCache) {
            widthCache = width;
            heightCache = height;
            client.updateVariable(paintableId, "widthCache", width, false);
            client.updateVariable(paintableId, "heightCache", height, true);
        }
    }

    /**
     * Draws Mandelbrot.getFractalJSON's 'pos:colour' list, where an empty pos
     * is the next position and an empty colour the previous colour.
     */
    private void draw(String bitmap) {
        Context2d context = canvas.getContext2d();
        ImageData image = context.createImageData(
                canvas.getCoordinateSpaceWidth(), canvas.getCoordinateSpaceHeight());
        int[] pixels = image.getData().<CanvasPixelArray> cast().getPixelArray();

        // Pixels not listed are inside the set: opaque black
        for (int i = 3; i < pixels.length; i += 4) {
            pixels[i] = 255;
        }

        int pos = -1;
        int color = 0;
        for (String entry : bitmap.replaceAll("[\\[\\]']", "").split(",", -1)) {
            String[] posAndColor = entry.split(":", -1);
            pos = posAndColor[0].isEmpty() ? pos + 1 : Integer.parseInt(posAndColor[0], 16);
            if (posAndColor.length > 1 && !posAndColor[1].isEmpty()) {
                color = MandelbrotGenerator.getColor(Integer.parseInt(posAndColor[1], 16),
                        iterations);
            }
            pixels[pos * 4] = color >> 16 & 0xff;
            pixels[pos * 4 + 1] = color >> 8 & 0xff;
            pixels[pos * 4 + 2] = color & 0xff;
        }
        context.putImageData(image, 0, 0);
    }

    @Override
    public void setWidth(String width) {
        super.setWidth(width);
        if (width.endsWith("px"))
            canvas.setCoordinateSpaceWidth(Integer.parseInt(width.replace("px", "")));
    }

    @Override
    public void setHeight(String height) {
        super.setHeight(height);
        if (height.endsWith("px"))
            canvas.setCoordinateSpaceHeight(Integer.parseInt(height.replace("px", "")));
    }
}
