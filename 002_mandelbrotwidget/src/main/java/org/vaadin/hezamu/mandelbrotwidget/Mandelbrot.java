package org.vaadin.hezamu.mandelbrotwidget;

import com.vaadin.terminal.PaintException;
import com.vaadin.terminal.PaintTarget;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.ClientWidget;

import java.util.Map;

import org.vaadin.hezamu.mandelbrotwidget.widgetset.client.ui.MandelbrotGenerator;
import org.vaadin.hezamu.mandelbrotwidget.widgetset.client.ui.VMandelbrot;

/**
 * This is the server side UI component that provides public API.
 * All client side logic goes to VMandelbrot.
 */
@ClientWidget(VMandelbrot.class)
public class Mandelbrot extends AbstractComponent {

    private static final long serialVersionUID = -4442622746555691661L;

    /*
     * Fractal generator and state
     */
    private final MandelbrotGenerator generator = 
            new MandelbrotGenerator(640, 480, Math.sqrt(5), 150, 2, -0.55, 0);

    public Mandelbrot() {
        super();
    }
    
    @Override
    public void paintContent(PaintTarget target) throws PaintException {
        super.paintContent(target);

        // Paint constants from the generator so that the client knows what
        // params are used
        target.addAttribute("iterations", generator.getIterations());
        target.addAttribute("zoom", generator.getZoom());
        target.addAttribute("cx", generator.getCx());
        target.addAttribute("cy", generator.getCy());

        long start = System.currentTimeMillis();

        // If we just can compute the fractal
        if (generator.computeIfNeeded()) {

            // Show some notification. This will show up client side.
            getWindow().showNotification("Fractal computed", 
                    "Mandelbrot set " + 
                    "at " + String.format("%.2f",getCx()) + "," + 
                        String.format("%.2f",getCy()) + "), " +
                    "zoom level " + String.format("%.2f",getZoom()) + " " +
                    "with " + getIterations() + " iterations computed " +
                    "in " + (System.currentTimeMillis()-start) + "ms",
                    4);
        }

        // Actually paint the fractal to client side, computed anew or not.
        target.addAttribute("bitmap", getFractalJSON());
    }
   
    private String getFractalJSON() {
        StringBuilder json = new StringBuilder("[");
        for (int y=0; y<generator.getHeight(); y++) {
            int prevpos=-1;
            int prevcol=-1;
            for (int x=0; x<generator.getWidth(); x++) {
                int col = generator.getDistmap()[x][y];
                if (col != 0) {
                    int pos = y*generator.getWidth()+x;
                    String poss = "";
                    String cols = "";
                    
                    // Do RLE compression for color
                    if (col != prevcol) {
                        cols = Integer.toHexString(col);
                        prevcol = col;
                    }
                    
                    // Do RLE compression for position
                    if (pos != ++prevpos) {
                        poss = Integer.toHexString(pos);
                        prevpos = pos;
                    } 
                    
                    // Add pos:color pair, but only if there is 
                    // something to add :)
                    if (!poss.equals("") || !cols.equals("")) {
                        json.append("'").append(poss).append(":").
                                append(cols).append("'");
                    }
                    json.append(",");
                }
            }
        }
        
        // Replace last "," with "]", or close the array if it is empty
        if (json.length() > 1)
            json.replace(json.length()-1, json.length(), "]");
        else
            json.append("]");
        
        return json.toString();
    }
    
    /**
     * This method is called when the client sends variables to the server.
     */
    @Override
    public void changeVariables(Object source, Map variables) {
        if (variables.containsKey("widthCache")) {
            generator.setWidth((Integer) variables.get("widthCache"));
        }
        if (variables.containsKey("heightCache")) {
            generator.setHeight((Integer) variables.get("heightCache"));
        }
        Double cx = 0.0, cy = 0.0;
        if (variables.containsKey("cx")) {
            cx = (Double) variables.get("cx");
            if (cx != null) {
                generator.setCx(cx);
            }
        }
        if (variables.containsKey("cy")) {
            cy = (Double) variables.get("cy");
            if (cy != null) {
                generator.setCy(cy);
            }
        }
        
        // We want to do some custom stuff if the mouse was clicked
        if (variables.containsKey("button")) {
            Integer button = (Integer) variables.get("button");
            if (button == 1) {
                setZoom(getZoom() * 2);
            } else if (button == 2) {
                setZoom(Math.max(2, getZoom() / 2));
            } else if (button == 4) {
                setZoom(2);
                setCx(-.55);
                setCy(0.0);
            }
            
            // Approximation for scaling the number of iterations with zoom
            setIterations((int) (150 + Math.round(getZoom() * 4)));
            
            System.out.println("Mouse " + button + " clicked, new zoom "
                    + String.format("%.2f", getZoom()) + " at (" + 
                    String.format("%.2f",getCx()) + "," + 
                    String.format("%.2f",getCy()) + ") with " + 
                    getIterations() + " iterations,");
        }

        // These will cause repaint. The whole window is repainted too, so
        // that it paints the notification that paintContent adds after this.
        if (generator.paramsChanged()) {
            System.out.println("Params changed, repainting");
            this.requestRepaint();
            getWindow().requestRepaintAll();
        }
    }

    public int getIterations() {
        return generator.getIterations();
    }

    public void setIterations(int iterations) {
        generator.setIterations(iterations);
        if (generator.paramsChanged()) {
            this.requestRepaint();
        }
    }

    public double getZoom() {
        return generator.getZoom();
    }

    public void setZoom(double zoom) {
        generator.setZoom(zoom);
        if (generator.paramsChanged()) {
            this.requestRepaint();
        }
    }

    public double getCx() {
        return generator.getCx();
    }

    public void setCx(double cx) {
        generator.setCx(cx);
        if (generator.paramsChanged()) {
            this.requestRepaint();
        }
    }

    public double getCy() {
        return generator.getCy();
    }

    public void setCy(double cy) {
        generator.setCy(cy);
        if (generator.paramsChanged()) {
            this.requestRepaint();
        }
    }
}
