/*
 * Builds a demo window holding a 640x480 bar graph of 20 random datapoints, each with two stacked
 * values between 0 and 10 and one label per value.
 */
package org.vaadin.hezamu.bargraph;

import com.vaadin.Application;
import com.vaadin.ui.Window;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.vaadin.hezamu.bargraph.widgetset.client.ui.Datapoint;

public class BarGraphApp extends Application {

	private static final long serialVersionUID = -5537559669459478574L;

	public void init() {
		Window mainWindow;
		setMainWindow(mainWindow = new Window("BarGrapApp"));

		BarGraph graph = new BarGraph();

		graph.setWidth("640px");
		graph.setHeight("480px");

		List<Datapoint> data = new ArrayList<Datapoint>();
		for (int i=0;i<20;i++) {
			Double[] points = new Double[2];
			String[] labels = new String[2];
			points[0] = new Random().nextDouble()*10;
			labels[0] = "Bar "+i+" point 1 value is "+points[0];
			points[1] = new Random().nextDouble()*10;
			labels[1] = "Bar "+i+"  point 2 value is "+points[1];
			// Values and labels pair up by index; BarGraph.changeVariables picks the label by the
			// clicked series index and shows it as a notification.
			data.add(new Datapoint("Bar "+i,points,labels));
		}
		
		graph.setData(data);
		
		mainWindow.addComponent(graph);
		
	}

}
