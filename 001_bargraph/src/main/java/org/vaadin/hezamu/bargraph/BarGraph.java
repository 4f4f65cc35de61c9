package org.vaadin.hezamu.bargraph;

import com.vaadin.terminal.PaintException;
import com.vaadin.terminal.PaintTarget;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.ClientWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.vaadin.hezamu.bargraph.widgetset.client.ui.Datapoint;
import org.vaadin.hezamu.bargraph.widgetset.client.ui.VBarGraph;

@ClientWidget(VBarGraph.class)
public class BarGraph extends AbstractComponent {

	private static final long serialVersionUID = 3233288061683652948L;
	private List<Datapoint> data = new ArrayList<Datapoint>();
	private int barWidth = 0;
	private int barSpacing = 5;

	public BarGraph() {

	}

	/**
	 * Construct a bargraph with predefined data
	 * 
	 * @param data
	 */
	public BarGraph(List<Datapoint> data) {
		this.data = data;
	}

	public void paintContent(PaintTarget target) throws PaintException {
		super.paintContent(target);

		target.addAttribute("barwidth", barWidth);
		target.addAttribute("barspacing", barSpacing);

		for (int i = 0; i < data.size(); i++) {
			Datapoint point = data.get(i);
			target.startTag("d");
			target.addAttribute("i", i);
			target.addAttribute("l", point.getLabel());
			target.addAttribute("v", point.getData());
			target.addAttribute("dl", point.getDataLabels());
			target.endTag("d");
		}
	}
	
	
	public void changeVariables(Object source, Map variables) {
		if (!variables.containsKey("dataClicked"))
			return;

		try {
			String[] vars = variables.get("dataClicked").toString().split(
				"/");
			Datapoint point = data.get(Integer.parseInt(vars[0]));
			int series = Integer.parseInt(vars[1]);
			if (point != null && series < point.getDataLabels().length)
				getWindow().showNotification(point.getLabel(), point.getDataLabels()[series]);
			else {
				System.out.println("Point #"+vars[0]+" series "+vars[1]);
				if (point==null)
					System.out.println("Point is null");
				else
					System.out.println("Point found, label count "+point.getDataLabels().length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get the wanted bar width
	 * 
	 * @return the wanted bar width
	 */
	public int getBarWidth() {
		return barWidth;
	}

	/**
	 * Set the wanted bar width in client side pixels.
	 * 
	 * Defaults to 0, which causes the client to stretch the bars to fill
	 * available space
	 * 
	 * @param barWidth
	 */
	public void setBarWidth(int barWidth) {
		this.barWidth = barWidth;
		requestRepaint();
	}

	/**
	 * Gets the wanted bar spacing
	 * 
	 * @return the bar spacing
	 */
	public int getBarSpacing() {
		return barSpacing;
	}

	/**
	 * Set the wanted bar spacing in client side pixels
	 * 
	 * @param barSpacing
	 */
	public void setBarSpacing(int barSpacing) {
		this.barSpacing = barSpacing;
		requestRepaint();
	}

	/**
	 * Get the datapoints given to draw
	 * 
	 * @return the whole data
	 */
	public List<Datapoint> getData() {
		return data;
	}

	/**
	 * Set the data to be drawn
	 * 
	 * @param data
	 *            the data
	 */
	public void setData(List<Datapoint> data) {
		this.data = data;
		requestRepaint();
	}

}
