/*
 * Drives Mandelbrot's server-side click handling directly. Each send passes the clicked point as
 * cx and cy, with an optional button code as VMandelbrot sends it from getNativeButton, and
 * assertView then checks zoom, centre and iteration count exactly. Because the steps build on each
 * other, the order of the calls in the test matters.
 */
package org.vaadin.hezamu.mandelbrotwidget;

import static org.junit.Assert.assertEquals;

import com.vaadin.ui.Window;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class MandelbrotTest {

    private final Mandelbrot mandelbrot = new Mandelbrot();

    @Before
    public void attach() {
        // Attached to a window before each test, as it would be inside an application.
        new Window().addComponent(mandelbrot);
    }

    private void send(double cx, double cy, Integer button) {
        Map<String, Object> variables = new HashMap<String, Object>();
        variables.put("cx", cx);
        variables.put("cy", cy);
        // Without a button the map carries only the point.
        if (button != null) {
            variables.put("button", button);
        }
        mandelbrot.changeVariables(mandelbrot, variables);
    }

    private void assertView(double zoom, double cx, double cy, int iterations) {
        assertEquals(zoom, mandelbrot.getZoom(), 0);
        assertEquals(cx, mandelbrot.getCx(), 0);
        assertEquals(cy, mandelbrot.getCy(), 0);
        assertEquals(iterations, mandelbrot.getIterations());
    }

    @Test
    public void buttonsZoomInOutNeverBelowTwoAndReset() {
        send(0.1, 0.2, null);
        // No button: the centre moves to the point while zoom stays at 2 and iterations at 150.
        assertView(2, 0.1, 0.2, 150);

        send(0.1, 0.2, 1);
        // Button 1, the left button, doubles zoom to 4 and raises iterations to 166.
        assertView(4, 0.1, 0.2, 166);

        send(0.3, 0.2, 2);
        // Button 2, the right button, halves zoom back to 2, yet iterations go to 158 rather than
        // back to 150.
        assertView(2, 0.3, 0.2, 158);

        send(0.3, 0.2, 2);
        // A second zoom-out at 2 leaves zoom at 2, which is the floor.
        assertView(2, 0.3, 0.2, 158);

        send(0.3, 0.4, 4);
        // Button 4, the middle button, resets the centre to -0.55, 0 and zoom to 2 but keeps 158
        // iterations.
        assertView(2, -0.55, 0, 158);
    }
}
