/*
 * Checks MandelbrotGenerator in two ways. With a centre on the real axis or halfway between two
 * rows, every row of a full grid must equal a one-row grid computed directly at that row's
 * imaginary part, so rows taken from their mirror images must match exactly. It also checks that
 * computeIfNeeded returns true only when a parameter has really changed since the last
 * computation, and that paramsChanged reports the same.
 */
package org.vaadin.hezamu.mandelbrotwidget.widgetset.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MandelbrotGeneratorTest {

    /** At zoom 0.64 a pixel is 1/64 wide, so every row's imaginary part is exact */
    private static final double ZOOM = 0.64, SCALE = 1 / 64.0;

    @Test
    public void mirroredRowsEqualTheRowsComputedDirectly() {
        // The real axis on a row, and halfway between two rows
        for (double cy : new double[] { 0, SCALE / 2 }) {
            // At zoom 0.64 a 160 by 120 grid has rows at cy + (y - 60)/64; for example row 0 with
            // cy 0 lies at -0.9375.
            MandelbrotGenerator mirrored = new MandelbrotGenerator(160, 120, Math.sqrt(5), 100,
                    ZOOM, -0.55, cy);
            // The first call always has something to compute.
            assertTrue(mirrored.computeIfNeeded());
            for (int y = 0; y < 120; y++) {
                // One row alone has nothing to mirror
                MandelbrotGenerator direct = new MandelbrotGenerator(160, 1, Math.sqrt(5), 100,
                        ZOOM, -0.55, cy + (y - 60) * SCALE);
                // The one-row grid's single row is centred on the given imaginary part, which is
                // why y - 60 is used.
                direct.computeIfNeeded();
                for (int x = 0; x < 160; x++) {
                    // The message names the case and pixel, so a failure shows which row went
                    // wrong.
                    assertEquals("cy " + cy + " at " + x + "," + y, direct.getDistmap()[x][0],
                            mirrored.getDistmap()[x][y]);
                }
            }
        }
    }

    @Test
    public void computesAgainOnlyAfterAParameterChanges() {
        MandelbrotGenerator generator = new MandelbrotGenerator(64, 48, Math.sqrt(5), 50, 2,
                -0.55, 0);
        assertTrue(generator.computeIfNeeded());
        // Nothing changed, so there is nothing to compute.
        assertFalse(generator.computeIfNeeded());

        // Setting the same zoom of 2 again does not count as a change.
        generator.setZoom(2);
        assertFalse(generator.paramsChanged());
        assertFalse(generator.computeIfNeeded());

        generator.setZoom(4);
        assertTrue(generator.paramsChanged());
        // Zoom 4 is a real change; computing clears the flag, so paramsChanged reads false again
        // afterwards.
        assertTrue(generator.computeIfNeeded());
        assertFalse(generator.paramsChanged());
    }
}
