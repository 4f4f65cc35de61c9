/*
 * Runs BarGraphApp in headless Chromium through the Browser rule and checks the drawn graph only
 * through the page: element classes, sizes, positions and CSS colours. Each test opens a fresh
 * application instance, so earlier clicks or hovers never carry over. The helper segments collects
 * one series' bar pieces by their v-bargraph-value-N class, and tallest picks the largest of them
 * so that mouse actions land well inside a piece. FixedBars is served at /FixedBars/ beside the
 * module's own app at /, so one test can compare fixed and stretched bars.
 */
package org.vaadin.hezamu.bargraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.vaadin.ui.ComponentContainer;

import java.util.Comparator;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.vaadin.hezamu.Browser;

/** BarGraphApp in a browser, with the widgetset as the build compiles it */
public class BarGraphAppTest {

    /** BarGraphApp with bars of a fixed width, 12px, 4px apart */
    public static class FixedBars extends BarGraphApp {
        @Override
        public void init() {
            // The parent must build the window first, since the graph is looked up in its content
            // right after.
            super.init();
            // Assumes the graph is the first component in the main window's content; anything else
            // fails the cast.
            BarGraph graph = (BarGraph) ((ComponentContainer) getMainWindow().getContent())
                    .getComponentIterator().next();
            // 12px bars with 4px gaps give a 16px pitch, which
            // barsKeepAFixedWidthAndSpacingOrStretchToFillTheWidth checks bar by bar.
            graph.setBarWidth(12);
            graph.setBarSpacing(4);
        }
    }

    /**
     * One Jetty server and one browser are shared by all tests in the class and are stopped after
     * the last one.
     */
    @ClassRule
    public static final Browser browser = new Browser(
            "org.vaadin.hezamu.bargraph.widgetset.BarGraphWidgetset", FixedBars.class);

    private static List<WebElement> segments(WebElement graph, int series) {
        // Series 0 is the lower piece of each stacked bar and series 1 the piece drawn on top of
        // it.
        return graph.findElements(By.className("v-bargraph-value-" + series));
    }

    private static WebElement tallest(List<WebElement> segments) {
        // Fails with NoSuchElementException on an empty list; the tallest piece is the easiest one
        // to hover or click in its centre.
        return segments.stream().max(Comparator.comparing(e -> e.getSize().height)).get();
    }

    @Test
    public void drawsTwentyStackedBarsInTwoColoursWithTenthLines() {
        WebElement graph = browser.open("", "v-bargraph");
        assertEquals(new Dimension(640, 480), graph.getSize());

        List<WebElement> lower = segments(graph, 0), upper = segments(graph, 1);
        assertEquals(20, lower.size());
        assertEquals(20, upper.size());
        for (int i = 0; i < 20; i++) {
            // The upper piece must end exactly where the lower one starts, so the two stack with
            // no gap or overlap.
            assertEquals(lower.get(i).getLocation().y,
                    upper.get(i).getLocation().y + upper.get(i).getSize().height);
        }
        String lowerColour = lower.get(0).getCssValue("background-color");
        // A transparent value would mean the piece has no colour of its own.
        assertNotEquals("rgba(0, 0, 0, 0)", lowerColour);
        assertNotEquals(lowerColour, upper.get(0).getCssValue("background-color"));
        assertNotEquals(graph.getCssValue("background-color"), lowerColour);

        List<WebElement> lines = graph.findElements(By.className("v-bargraph-line"));
        // Nine lines at the tenths, the bottom and top edges excluded; each spans the graph's full
        // 640px width.
        assertEquals(9, lines.size());
        assertEquals(640, lines.get(0).getSize().width);
        assertNotEquals("0px", lines.get(0).getCssValue("border-top-width"));
        assertEquals(9, graph.findElements(By.className("v-bargraph-levellabel")).size());
    }

    @Test
    public void hoveringASegmentShowsItsLabelUntilTheMouseLeaves() {
        WebElement graph = browser.open("", "v-bargraph");
        WebElement label = graph.findElement(By.className("v-bargraph-label"));
        List<WebElement> upper = segments(graph, 1);
        WebElement segment = tallest(upper);
        int bar = upper.indexOf(segment);

        new Actions(browser.driver).moveToElement(segment).perform();
        // The label text doubles as the failure message; the pattern accepts the digit, dot, minus
        // and exponent characters of a printed double.
        assertTrue(label.getText(), label.getText()
                .matches("Bar " + bar + " Bar " + bar + " point 2 value is [0-9.E-]+"));

        // Offsets count from the graph's centre, so 260 down in a 480px graph is 20px below it,
        // away from every piece.
        new Actions(browser.driver).moveToElement(graph, 0, 260).perform();
        assertEquals("", label.getText());
    }

    @Test
    public void clickingASegmentNotifiesItsBarAndDataLabel() {
        WebElement graph = browser.open("", "v-bargraph");
        List<WebElement> lower = segments(graph, 0);
        WebElement segment = tallest(lower);
        int bar = lower.indexOf(segment);

        segment.click();
        // Waits until a Vaadin notification with the data label's text is visible.
        WebElement notification = browser.notification("point 1 value is");
        // The notification's heading carries the bar label and its paragraph the data label of the
        // clicked piece.
        assertEquals("Bar " + bar, notification.findElement(By.tagName("h1")).getText());
        assertTrue(notification.findElement(By.tagName("p")).getText()
                .startsWith("Bar " + bar + " point 1 value is "));
    }

    @Test
    public void barsKeepAFixedWidthAndSpacingOrStretchToFillTheWidth() {
        WebElement graph = browser.open("FixedBars/", "v-bargraph");
        List<WebElement> fixed = segments(graph, 0);
        for (int i = 0; i < 20; i++) {
            assertEquals(12, fixed.get(i).getSize().width);
            // Bar i starts one gap in, then one 16px step per bar; for example bar 2 sits at 4 +
            // 32 = 36px.
            assertEquals(4 + 16 * i, fixed.get(i).getLocation().x - graph.getLocation().x);
        }

        graph = browser.open("", "v-bargraph");
        List<WebElement> stretched = segments(graph, 0);
        WebElement first = stretched.get(0), last = stretched.get(19);
        // With stretching the first bar is drawn 5px from the left edge.
        assertEquals(5, first.getLocation().x - graph.getLocation().x);
        // The spacing at the right edge too, less than a pixel a bar left over
        int right = 640 - (last.getLocation().x + last.getSize().width - graph.getLocation().x);
        // With whole-pixel bar widths up to just under a pixel per bar can be left over, so across
        // 20 bars the right gap lies from 5 to 24px.
        assertTrue("" + right, right >= 5 && right < 5 + 20);
    }
}
