/*
 * Runs MandelbrotWidgetApp in headless Chromium and compares the canvas pixel by pixel against a
 * MandelbrotGenerator run in the test itself. The pixels helper reads the canvas back through
 * JavaScript as a size header and one character per pixel, and expected builds the same string
 * from the generator's distance map. Clicks are sent as low-level pointer sequences at offsets
 * from the canvas centre, so left, right and middle buttons can each be tested. Progress is
 * observed through the app's notifications. The Sized app at /Sized/ shows the widget at a size
 * other than the default.
 */
package org.vaadin.hezamu.mandelbrotwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.vaadin.ui.ComponentContainer;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.PointerInput;
import org.openqa.selenium.interactions.PointerInput.MouseButton;
import org.openqa.selenium.interactions.Sequence;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.vaadin.hezamu.Browser;
import org.vaadin.hezamu.mandelbrotwidget.widgetset.client.ui.MandelbrotGenerator;

/** MandelbrotWidgetApp in a browser, with the widgetset as the build compiles it */
public class MandelbrotWidgetAppTest {

    /** MandelbrotWidgetApp with its fractal sized 400px by 300px */
    public static class Sized extends MandelbrotWidgetApp {
        @Override
        public void init() {
            // The parent builds the window and the widget first; both sizes are set afterwards.
            super.init();
            Mandelbrot mandelbrot = (Mandelbrot) ((ComponentContainer) getMainWindow()
                    .getContent()).getComponentIterator().next();
            // A px size also sets the canvas's own coordinate size in VMandelbrot.setWidth and
            // setHeight, and that size is what gets sent to the server.
            mandelbrot.setWidth("400px");
            mandelbrot.setHeight("300px");
        }
    }

    @ClassRule
    public static final Browser browser = new Browser(
            "org.vaadin.hezamu.mandelbrotwidget.widgetset.MandelbrotWidgetset", Sized.class);

    /** The canvas as its size and a 1 (colour), 0 (black) or t (see-through) a pixel */
    private static String pixels(WebElement canvas) {
        // Walks the RGBA bytes in row order: alpha under 255 gives t, any non-zero red, green or
        // blue gives 1, and otherwise 0.
        return (String) ((JavascriptExecutor) browser.driver).executeScript(
                "var c = arguments[0], d = c.getContext('2d').getImageData(0, 0, c.width, c.height).data;"
                        + "var s = c.width + 'x' + c.height + ':';"
                        + "for (var i = 0; i < d.length; i += 4)"
                        + "  s += d[i + 3] < 255 ? 't' : d[i] || d[i + 1] || d[i + 2] ? 1 : 0;"
                        + "return s;", canvas);
    }

    /** The pixels as the app's start view should colour them: the set black */
    private static String expected(int width, int height) {
        // Same parameters as the app's start view: 150 iterations, zoom 2 and centre -0.55, 0.
        MandelbrotGenerator generator = new MandelbrotGenerator(width, height, Math.sqrt(5), 150,
                2, -0.55, 0);
        generator.computeIfNeeded();
        StringBuilder pixels = new StringBuilder(width + "x" + height + ":");
        // Rows form the outer loop so the characters come in the same row-major order as canvas
        // image data.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The distance map is indexed x first; a count above 0 and below 150 becomes a
                // coloured pixel, and any other count a black one.
                int count = generator.getDistmap()[x][y];
                pixels.append(count > 0 && count < 150 ? 1 : 0);
            }
        }
        return pixels.toString();
    }

    /** Clicks the canvas x, y pixels off its centre */
    private static void click(WebElement canvas, int x, int y, MouseButton button) {
        // Origin.fromElement measures offsets from the element's centre; the move, press and
        // release happen with no delay between them.
        PointerInput mouse = new PointerInput(PointerInput.Kind.MOUSE, "mouse");
        Sequence click = new Sequence(mouse, 0)
                .addAction(mouse.createPointerMove(Duration.ZERO,
                        PointerInput.Origin.fromElement(canvas), x, y))
                .addAction(mouse.createPointerDown(button.asArg()))
                .addAction(mouse.createPointerUp(button.asArg()));
        ((RemoteWebDriver) browser.driver).perform(Collections.singletonList(click));
    }

    @Test
    public void showsTheComputedFractalInColourWithTheSetBlack() {
        WebElement canvas = browser.open("", "v-mandelbrot");
        // Reading pixels before this notification could catch the canvas before the bitmap is
        // drawn.
        browser.notification("Fractal computed");
        String expected = expected(640, 480);
        assertEquals(expected, pixels(canvas));

        // Collects the distinct RGB triples, so the test checks for a spread of colours and not
        // just 1 versus 0.
        List<?> colours = (List<?>) ((JavascriptExecutor) browser.driver).executeScript(
                "var d = arguments[0].getContext('2d').getImageData(0, 0, 640, 480).data, c = {};"
                        + "for (var i = 0; i < d.length; i += 4) c[d[i] + ',' + d[i + 1] + ',' + d[i + 2]] = 1;"
                        + "return Object.keys(c);", canvas);
        assertTrue(colours.toString(), colours.size() > 10);

        // A reload of the page, with the same app, shows the same fractal again
        browser.driver.get(browser.driver.getCurrentUrl().replace("?restartApplication", ""));
        // Without restartApplication the same application instance answers, so the page should
        // repaint its current state.
        WebElement reloaded = browser.wait
                .until(driver -> driver.findElement(By.className("v-mandelbrot")));
        // Polls, because the bitmap arrives in a later response than the element itself.
        browser.wait.until(driver -> expected.equals(pixels(reloaded)));
    }

    @Test
    public void leftClickZoomsInAtThePointRightZoomsOutMiddleResets() {
        WebElement canvas = browser.open("", "v-mandelbrot");
        // The start view reports zoom level 2.00.
        browser.notification("zoom level 2.00");
        String start = pixels(canvas);

        // The pixel 400,100 is the point -0.15, -0.70
        click(canvas, 80, -140, MouseButton.LEFT);
        // With scale 1/2/100 = 0.005, x = 400·0.005 + (-0.55 - 320·0.005) = -0.15 and y =
        // 100·0.005 + (0 - 240·0.005) = -0.70, so 80, -140 from the centre at 320, 240.
        browser.notification("at -0.15,-0.70), zoom level 4.00");
        assertNotEquals(start, pixels(canvas));

        ((JavascriptExecutor) browser.driver).executeScript(
                "document.oncontextmenu = function(e) { window.menuPrevented = e.defaultPrevented; }");
        // The right click zooms out about the current centre; the handler installed above records
        // whether the widget cancelled the browser menu.
        click(canvas, 0, 0, MouseButton.RIGHT);
        browser.notification("at -0.15,-0.70), zoom level 2.00");
        assertEquals(true, ((JavascriptExecutor) browser.driver)
                .executeScript("return window.menuPrevented"));

        // Back at the start, with the iterations that zoom 2 gives
        click(canvas, 100, 100, MouseButton.MIDDLE);
        // The centre and zoom return to the start, but the iterations stay at the 158 that zooming
        // in and out left behind, as MandelbrotTest shows on the server side.
        browser.notification("at -0.55,0.00), zoom level 2.00 with 158 iterations");
    }

    @Test
    public void aFractalSizedOtherwiseIsComputedAtThatSize() {
        // The Sized app is served beside the default one under its simple class name.
        WebElement canvas = browser.open("Sized/", "v-mandelbrot");
        String expected = expected(400, 300);
        // The widget sends its size only from updateFromUIDL, so the 400 by 300 fractal can come
        // in a later response; the wait polls until it does.
        browser.wait.until(driver -> expected.equals(pixels(canvas)));
        assertEquals(new Dimension(400, 300), canvas.getSize());
    }
}
