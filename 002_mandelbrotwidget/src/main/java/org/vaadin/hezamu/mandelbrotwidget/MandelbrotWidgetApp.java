/*
 * Sets up a Vaadin application whose main window lays out, side by side, a 640x480 Mandelbrot
 * fractal component and an empty vertical side panel with spacing.
 */
package org.vaadin.hezamu.mandelbrotwidget;

import com.vaadin.Application;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

public class MandelbrotWidgetApp extends Application {

    private static final long serialVersionUID = 3213464317212246727L;
    private Label status;

    @Override
    public void init() {
        setMainWindow(new Window(getClass().getSimpleName(), 
                new HorizontalLayout()));
        
        // The component is added to the window before it is sized and given its zoom and centre.
        final Mandelbrot mandelbrot = new Mandelbrot();
        getMainWindow().addComponent(mandelbrot);
        mandelbrot.setWidth("640px");
        mandelbrot.setHeight("480px");
        
        // Some initial zooming params
        mandelbrot.setZoom(2);
        // These values equal the generator's starting ones, so they change no fractal parameter.
        mandelbrot.setCx(-0.55);
        mandelbrot.setCy(0);
        
        // Side panel
        final VerticalLayout l = new VerticalLayout();
        l.setSpacing(true);
        getMainWindow().addComponent(l);
    }
}
