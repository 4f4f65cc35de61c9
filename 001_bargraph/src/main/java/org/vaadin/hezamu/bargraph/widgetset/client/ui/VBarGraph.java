/*
 * Client widget that draws stacked bars from what BarGraph.paintContent sends and reports clicks
 * back to the server. updateFromUIDL turns each "d" child into a Datapoint, records the tallest
 * stack and whether every value is whole, then calls redraw. redraw runs only once data and both
 * cached pixel sizes exist; setWidth and setHeight fill those in from "px" strings. It removes the
 * previous widgets, then adds grid lines, one GraphElement per stacked value and the level labels.
 * Clicking a segment sends "pointIndex/series" as the dataClicked variable.
 */
package org.vaadin.hezamu.bargraph.widgetset.client.ui;

import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.terminal.gwt.client.ApplicationConnection;
import com.vaadin.terminal.gwt.client.Paintable;
import com.vaadin.terminal.gwt.client.UIDL;

import java.util.ArrayList;
import java.util.List;

public class VBarGraph extends AbsolutePanel implements Paintable {

	public static final String CLASSNAME = "v-bargraph";
	
	public static final String CLICK_EVENT_IDENTIFIER = "click";

	/** Widget fields **/
	protected String paintableId;
	protected ApplicationConnection client;

	/**
	 * Pixel sizes parsed in setWidth and setHeight; 0 means not known yet and makes redraw return
	 * early.
	 */
	private int widthCache = 0;
	private int heightCache = 0;
	private HTML label;
	/**
	 * Every widget redraw adds apart from the hover label, kept so that the next redraw can remove
	 * them.
	 */
	private List<Widget> widgets = new ArrayList<Widget>();

	private int barSpacing;
	private int barWidth;
	/**
	 * Largest stack sum, rounded up; divides the usable height in redraw to get the scale.
	 */
	private int maxHt;
	private boolean intMode;
	private List<Datapoint> data = new ArrayList<Datapoint>();

	public VBarGraph() {
		add(label = new HTML(), 5, 5);
		label.addStyleName("v-bargraph-label");
		setStyleName(CLASSNAME);
	}

	/** Handle updating component content from UIDL **/
	public void updateFromUIDL(UIDL uidl, ApplicationConnection client) {

		// Call parent to handle captions etc
		if (client.updateComponent(this, uidl, true))
			return;

		// Kept for the click listeners, and as the non-null check that lets setWidth and setHeight
		// redraw.
		this.client = client;

		// Save paintable ID
		paintableId = uidl.getId();

		// Get points
		int datapointCount = uidl.getChildCount();

		log("Drawing " + datapointCount
				+ " datapoints, size " + widthCache + "x" + heightCache);

		// Get styling info
		barSpacing = uidl.getIntAttribute("barspacing");
		barWidth = uidl.getIntAttribute("barwidth");
		maxHt = 0;
		intMode = true;

		data.clear();
		// Get data into internal presentation
		for (int i = 0; i < datapointCount; i++) {
			UIDL childUIDL = uidl.getChildUIDL(i);
			if (childUIDL.getTag().equals("d")) {
				
				String[] valueStr = childUIDL.getStringArrayAttribute("v");
				Double[] values = new Double[valueStr.length];
				double ht = 0;
				for (int k=0;k<valueStr.length;k++) {
					// Values arrive as strings, so a whole value such as 4 shows as "4.0"; one
					// value without ".0" turns intMode off for all data.
					if (intMode && !valueStr[k].endsWith(".0"))
						intMode = false;
					values[k] = Double.parseDouble(valueStr[k]);
					ht += values[k];
				}
				data.add(new Datapoint(childUIDL.getStringAttribute("l"),
						values, childUIDL.getStringArrayAttribute("dl")));
				// For example, values 2.5 and 3.2 sum to 5.7, which counts as 6.
				maxHt = (int) Math.max(maxHt, Math.ceil(ht));
			}
		}
		
		log("intmode "+intMode);

		redraw();

	}

	/** Trigger a redraw of the layout **/
	private void redraw() {

		if (data.isEmpty()) {
			log("No data, skipping redraw");
			return;
		}
		if (heightCache == 0 || widthCache == 0) {
			log("Size not defined, skipping redraw");
			return;
		}

		/** Calculate real layouting **/
		int usedBarSpacing = barSpacing;
		int usedBarWidth = barWidth;

		// If no bar width is given, scale bars to fill space
		if (usedBarWidth <= 0) {
			// Example: width 640, spacing 5, 20 bars gives (640 - 100 - 10) / 20 = 26 by integer
			// division.
			usedBarWidth = (widthCache - barSpacing * data.size() - barSpacing
					* 2)
					/ data.size();
		}

		// If even the bars won't fit, scale them and spacing
		if (usedBarWidth <= 0) {
			usedBarWidth = 1;
			// Bars stay 1px wide while spacing shrinks one pixel at a time until everything fits
			// or spacing reaches 0.
			while (--usedBarSpacing > 0
					&& widthCache <= (usedBarSpacing + usedBarWidth)
							* data.size() + usedBarSpacing * 2)
				; // LOOP
		}

		// clear existing boxes
		for (Widget widget : widgets) {
			remove(widget);
		}
		// The label is removed and added again last, so it ends up above the bars.
		remove(label);
		widgets.clear();

		double tenth = heightCache / 10d;

		// Draw 10th lines to the lower part
		for (double y = tenth + usedBarSpacing; y < heightCache
				- usedBarSpacing; y += tenth) {
			Label lineDiv = new Label();
			lineDiv.addStyleName("v-bargraph-line");
			// y is measured up from the bottom, so it is turned into a distance from the top.
			add(lineDiv, 0, (int) (heightCache - Math.floor(y)));
			widgets.add(lineDiv);
		}

		// Calculate scaling
		double scale = (double) (heightCache - 2 * usedBarSpacing) / maxHt;

		// Calculate positions and widths
		int totalBarWidth = (usedBarWidth + usedBarSpacing);

		// Check if all fits; only stretched bars are widened into what is left
		int excess = barWidth > 0 ? 0
				: widthCache - (data.size() * totalBarWidth + usedBarSpacing);
		// Counts the 1px widenings so far; each one shifts every later bar right by one pixel.
		int expand = 0;
		// Bars per spare pixel. Example: 20 bars of 26+5 px in 640 px leave 15, so origExpand is
		// 1.33 and bars 1, 2 and 4 widen as round(i / 1.33) rises. With excess 0 this is Infinity
		// and nothing widens.
		double origExpand = (double) data.size() / excess;
		int lastExpand = 0;

		// Draw the values
		for (int i = 0; i < data.size(); i++) {
			double startX = usedBarSpacing + totalBarWidth * i + expand;

			// A bar that would reach the right edge stops drawing, unless it is the last bar and
			// it starts inside the width.
			if (startX + usedBarWidth >= widthCache
					&& !(i == data.size() - 1 && startX < widthCache)) {
				log("Stopping draw at bar " + i);
				// Not enough width! Break
				break;
			}

			Datapoint point = data.get(i);
			final int pointIndex = i;
			int thisExpand = 0; // if extra space must be added, do it here

			// expand by 1px to fill space
			if (Math.round(i / origExpand) > lastExpand) {
				thisExpand = 1;
				lastExpand = (int) Math.round(i / origExpand);
				expand++;
			}

			int startHeight = 0;
			for (int j = 0; j < point.getData().length; j++) {
				Double value = point.getData()[j];

				int h = (int) Math.round(value * scale);
				int w = usedBarWidth + thisExpand;
				int x = (int) Math.round(startX);
				// Segments stack upward: each one sits above the heights already drawn for this
				// point.
				int y = heightCache - usedBarSpacing - startHeight - h;
				startHeight += h;

				GraphElement elem = new GraphElement(point.getLabel() + " "
						+ point.getDataLabels()[j], x, y, w, h, j,
						new GraphElement.GraphElementListener() {

					public void elementClicked(GraphElement source, MouseUpEvent event) {
						// Sends, for example, "3/1" for point 3, series 1, and sends it right
						// away; the server splits it on "/".
						client.updateVariable(paintableId, "dataClicked",
								pointIndex + "/" + source.getSeries(), true);
					}
				});
				elem.addListener(new GraphElement.MouseOverListener() {
					
					public void mouseOver(GraphElement source, MouseOverEvent event) {
						label.setText(source.getLabel());
					}
				});
				elem.addListener(new GraphElement.MouseOutListener() {
					
					public void mouseOut(GraphElement source, MouseOutEvent event) {
						label.setText("");
					}
				});
				add(elem.getPanel(), x, y);
				widgets.add(elem.getPanel());
			}

		}

		// Draw level labels after the bars so they stay on top
		for (double y = tenth + usedBarSpacing; y < heightCache
				- usedBarSpacing; y += tenth) {
			// Draw label
			double scaleY = y / scale;
			// scaleY turns the line's pixel height back into data units, for example y 53 at scale
			// 47 gives about 1.13.
			String scaleText;
			if (intMode)
				scaleText = ""+Math.round(scaleY);
			else {
				String scaleYStr = ""+scaleY;
				// Cuts the text to one digit after the point, for example "1.1276" becomes "1.1".
				scaleText = scaleYStr.substring(0,Math.min(scaleYStr.length(), scaleYStr.indexOf(".") + 2));
			}
			int lineY = (int) (heightCache - Math.floor(y));
			HTML levelLabel = new HTML(scaleText);
			levelLabel.addStyleName("v-bargraph-levellabel");
			add(levelLabel, 5, lineY - 15);
			widgets.add(levelLabel);

		}
		
		add(label, 5, 5);

	}

	/**
	 * Writes to standard output and to the Vaadin debug console.
	 */
	private void log(String msg) {
		System.out.println(msg);
		ApplicationConnection.getConsole().log(msg);
	}

	@Override
	public void setWidth(String width) {
		int newWidth = 0;
		try {
			// Only plain or "px" values parse; a value such as "100%" throws, and the cache and
			// the panel's own size stay as they were.
			newWidth = Integer.parseInt(width.replace("px", ""));
			if (newWidth == widthCache)
				return;
			widthCache = newWidth;
		} catch (Exception ignored) {
			log("Width '" + width + "' not an integer");
			return;
		}
		super.setWidth(width);

		// Before the first updateFromUIDL, client is null and the redraw waits for that call
		// instead.
		if (heightCache > 0 && widthCache > 0 && client != null) {
			redraw();
		}
	}

	@Override
	public void setHeight(String height) {
		int newHeight = 0;
		try {
			newHeight = Integer.parseInt(height.replace("px", ""));
			if (newHeight == heightCache)
				return;
			heightCache = newHeight;
		} catch (Exception ignored) {
			log("Height '" + height + "' not an integer");
			return;
		}
		super.setHeight(height);

		if (heightCache > 0 && widthCache > 0 && client != null) {
			redraw();
		}
	}
}
