/*
 * Starts SwingUI.main in the test's own JVM and watches standard output, captured into a buffer,
 * until the word Show appears. The printed lines must be Compute, Draw and Show in that order. The
 * window titled Mandelbrot is then repainted and its content pane is captured with Robot, so the
 * checks run on pixels actually on screen: black at the centre and more than ten colours overall.
 */
package org.vaadin.hezamu.mandelbrotwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JFrame;

import org.junit.Test;

/** Needs a display: run under Xvfb where there is none */
public class SwingUITest {

    @Test
    public void mainOpensTheWindowAndDrawsTheFractalInColour() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each printed line reach the buffer as soon as it is printed.
        System.setOut(new PrintStream(printed, true));
        try {
            SwingUI.main(new String[0]);
            // Polls every 100ms, giving up after 300 tries, which is about 30 seconds.
            for (int i = 0; i < 300 && !printed.toString().contains("Show"); i++) {
                Thread.sleep(100);
            }
        } finally {
            // Restored in finally so later output is not lost even if main throws.
            System.setOut(out);
        }
        assertTrue(printed.toString(),
                printed.toString().matches("Compute true\\s+Draw \\d+\\s+Show \\d+\\s*"));

        JFrame frame = null;
        // The last frame with that title wins; with none, frame stays null and repaint throws.
        for (Frame f : Frame.getFrames()) {
            if ("Mandelbrot".equals(f.getTitle())) {
                frame = (JFrame) f;
            }
        }
        // As when the window is uncovered
        frame.repaint();
        Robot robot = new Robot();
        // Lets the repaint finish before the screen is captured.
        robot.waitForIdle();
        Container panel = frame.getContentPane();
        Point at = panel.getLocationOnScreen();
        BufferedImage shown = robot.createScreenCapture(
                new Rectangle(at.x, at.y, panel.getWidth(), panel.getHeight()));
        // Disposed before the assertions, so the window closes whether or not they pass.
        frame.dispose();

        // The set is black at the centre, -0.55, 0, in colours all around
        assertEquals(0, shown.getRGB(320, 240) & 0xffffff);
        Set<Integer> colours = new HashSet<Integer>();
        for (int x = 0; x < shown.getWidth(); x++) {
            for (int y = 0; y < shown.getHeight(); y++) {
                colours.add(shown.getRGB(x, y));
            }
        }
        assertTrue(colours.toString(), colours.size() > 10);
    }
}
