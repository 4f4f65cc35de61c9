package org.vaadin.hezamu.bargraph.widgetset.client.ui;

import java.io.Serializable;

/**
 * One bar of the graph: its label, the stacked values and a label for each
 * value. Used on the server by BarGraph and in the browser by VBarGraph.
 */
public class Datapoint implements Serializable {

	private static final long serialVersionUID = 1L;

	private String label;
	private Double[] data;
	private String[] dataLabels;

	public Datapoint(String label, Double[] data, String[] dataLabels) {
		this.label = label;
		this.data = data;
		this.dataLabels = dataLabels;
	}

	public String getLabel() {
		return label;
	}

	public Double[] getData() {
		return data;
	}

	public String[] getDataLabels() {
		return dataLabels;
	}
}
