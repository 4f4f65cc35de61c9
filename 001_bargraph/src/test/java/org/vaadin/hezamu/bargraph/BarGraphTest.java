package org.vaadin.hezamu.bargraph;

import static org.junit.Assert.assertEquals;

import com.vaadin.ui.Window;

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
        Window window = new Window() {
            @Override
            public void showNotification(String caption, String description) {
                shown.add(caption + ": " + description);
            }
        };
        BarGraph graph = new BarGraph(Arrays.asList(new Datapoint("Bar 0",
                new Double[] { 1.0, 2.0 }, new String[] { "low", "high" })));
        window.addComponent(graph);

        graph.changeVariables(graph, Collections.singletonMap("dataClicked", "0/1"));
        graph.changeVariables(graph, Collections.singletonMap("dataClicked", "0/2"));
        graph.changeVariables(graph, Collections.singletonMap("dataClicked", "1/0"));
        graph.changeVariables(graph, Collections.singletonMap("other", "0/0"));

        assertEquals(Arrays.asList("Bar 0: high"), shown);
    }
}
