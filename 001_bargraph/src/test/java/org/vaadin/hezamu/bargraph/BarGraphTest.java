/*
 * Tests BarGraph on the server with no browser. Clicks reach it through changeVariables as a
 * dataClicked value of the form bar/series, and a Window subclass records each notification it
 * would show. Painting goes into a dynamic proxy of PaintTarget that records the name of every tag
 * that is opened.
 */
package org.vaadin.hezamu.bargraph;

import static org.junit.Assert.assertEquals;

import com.vaadin.terminal.PaintTarget;
import com.vaadin.ui.Window;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.vaadin.hezamu.bargraph.widgetset.client.ui.Datapoint;

public class BarGraphTest {

    @Test
    public void onlyAClickOnAKnownBarAndSeriesIsNotified() {
        final List<String> shown = new ArrayList<String>();
        // Records the caption and description instead of showing anything, so the test can compare
        // them.
        Window window = new Window() {
            @Override
            public void showNotification(String caption, String description) {
                shown.add(caption + ": " + description);
            }
        };
        BarGraph graph = new BarGraph(Arrays.asList(new Datapoint("Bar 0",
                new Double[] { 1.0, 2.0 }, new String[] { "low", "high" })));
        // Attached to the window so that its notifications reach the recording window.
        window.addComponent(graph);

        // Bar 0, value index 1: the only click that names an existing bar and value, so only "Bar
        // 0: high" is expected.
        graph.changeVariables(graph, Collections.singletonMap("dataClicked", "0/1"));
        // Index 2 is past the bar's two values, 1/0 names a bar past the single datapoint, and
        // another variable name is not a click; none of these may notify.
        graph.changeVariables(graph, Collections.singletonMap("dataClicked", "0/2"));
        graph.changeVariables(graph, Collections.singletonMap("dataClicked", "1/0"));
        graph.changeVariables(graph, Collections.singletonMap("other", "0/0"));

        assertEquals(Arrays.asList("Bar 0: high"), shown);
    }

    @Test
    public void aGraphMadeWithoutDataPaintsNoBars() throws Exception {
        final List<String> tags = new ArrayList<String>();
        // Every call is answered with false where the method returns boolean and with null
        // otherwise; only startTag calls are recorded.
        PaintTarget target = (PaintTarget) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { PaintTarget.class }, (proxy, method, args) -> {
                    if (method.getName().equals("startTag"))
                        tags.add((String) args[0]);
                    return method.getReturnType() == boolean.class ? false : null;
                });
        // The no-argument constructor gives a graph with no datapoints.
        new BarGraph().paintContent(target);
        assertEquals(Collections.emptyList(), tags);
    }
}
