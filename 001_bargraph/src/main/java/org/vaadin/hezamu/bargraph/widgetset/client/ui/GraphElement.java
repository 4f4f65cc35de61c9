package org.vaadin.hezamu.bargraph.widgetset.client.ui;

import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.user.client.ui.FocusPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for a single logical graph element presented by a {@link FocusPanel}.
 * 
 * Allows adding click, mouseover and mouseout listeners. A style name based on
 * the element index is added to the panel.
 * 
 */
public class GraphElement {

    private String label;
    private int x;
    private int y;
    private int w;
    private int h;
    private int series;

    private FocusPanel panel;

    private List<GraphElementListener> clickListeners = new ArrayList<GraphElementListener>();
    private List<MouseOverListener> mouseOverListeners = new ArrayList<MouseOverListener>();
    private List<MouseOutListener> mouseOutListeners = new ArrayList<MouseOutListener>();

    /**
     * Create a graph element with given variables
     * 
     * @param label
     *            Title / hint of the panel
     * @param x
     *            x-coordinate, px
     * @param y
     *            y-coordinate, px
     * @param w
     *            width, px
     * @param h
     *            height, px
     * @param series
     *            element index for coloring
     */
    public GraphElement(String label, int x, int y, int w, int h, int series) {
        this.label = label;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.series = series;

        panel = new FocusPanel();
        panel.setHeight(h + "px");
        panel.setWidth(w + "px");
        panel.setTitle(label);
        panel.addStyleName("v-bargraph-value-" + series);

        panel.addMouseUpHandler(new MouseUpHandler() {
            public void onMouseUp(MouseUpEvent event) {
                fireClick(event);
            }
        });
        panel.addMouseOverHandler(new MouseOverHandler() {
            public void onMouseOver(MouseOverEvent event) {
                fireMouseOver(event);
            }
        });
        panel.addMouseOutHandler(new MouseOutHandler() {
            public void onMouseOut(MouseOutEvent event) {
                fireMouseOut(event);
            }
        });
    }

    /**
     * Create an element and add given listener for it
     */
    public GraphElement(String label, int x, int y, int w, int h, int series,
            GraphElementListener listener) {
        this(label, x, y, w, h, series);
        if (listener != null)
            addListener(listener);
    }

    /**
     * Get the label attached to this element
     */
    public String getLabel() {
        return label;
    }

    /**
     * Set the displayed label
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Get the x-coordinate of this element
     */
    public int getX() {
        return x;
    }

    /**
     * Set the x-coordinate of this element
     */
    public void setX(int x) {
        this.x = x;
    }

    /**
     * Get the y-coordinate of this element
     */
    public int getY() {
        return y;
    }

    /**
     * Set the y-coordinate of this element
     */
    public void setY(int y) {
        this.y = y;
    }

    /**
     * Get the width of this element
     */
    public int getW() {
        return w;
    }

    /**
     * Set the width of this element
     */
    public void setW(int w) {
        this.w = w;
    }

    /**
     * Get the height of this element
     */
    public int getH() {
        return h;
    }

    /**
     * Set the height of this element
     */
    public void setH(int h) {
        this.h = h;
    }

    /**
     * Forward click event
     */
    private void fireClick(MouseUpEvent event) {
        for (GraphElementListener listener : clickListeners)
            listener.elementClicked(this, event);
    }

    /**
     * Forward mouseover event
     */
    private void fireMouseOver(MouseOverEvent event) {
        for (MouseOverListener listener : mouseOverListeners)
            listener.mouseOver(this, event);
    }

    /**
     * Forward mouseout event
     */
    private void fireMouseOut(MouseOutEvent event) {
        for (MouseOutListener listener : mouseOutListeners)
            listener.mouseOut(this, event);
    }

    /**
     * Add a click listener to this element
     */
    public void addListener(GraphElementListener listener) {
        if (!clickListeners.contains(listener))
            clickListeners.add(listener);
    }

    /**
     * Remove a click listener from this element
     */
    public boolean removeListener(GraphElementListener listener) {
        return clickListeners.remove(listener);
    }

    /**
     * Add a mouseover listener to this element
     */
    public void addListener(MouseOverListener listener) {
        if (!mouseOverListeners.contains(listener))
            mouseOverListeners.add(listener);
    }

    /**
     * Remove a mouseover listener from this element
     */
    public boolean removeListener(MouseOverListener listener) {
        return mouseOverListeners.remove(listener);
    }

    /**
     * Add a mouseout listener to this element
     */
    public void addListener(MouseOutListener listener) {
        if (!mouseOutListeners.contains(listener))
            mouseOutListeners.add(listener);
    }

    /**
     * Remove a mouseout listener from this element
     */
    public boolean removeListener(MouseOutListener listener) {
        return mouseOutListeners.remove(listener);
    }

    /**
     * Get the panel holding this element
     */
    public FocusPanel getPanel() {
        return panel;
    }

    /**
     * Get the elementwise index of this element
     */
    public int getSeries() {
        return series;
    }

    /**
     * Set this elements elementwise index
     */
    public void setSeries(int series) {
        this.series = series;
    }

    /**
     * Interface for element listeners
     * 
     */
    public static interface GraphElementListener {

        /**
         * Element was clicked
         */
        public void elementClicked(GraphElement source, MouseUpEvent event);

    }

    /**
     * Interface for MouseOver listeners
     * 
     */
    public static interface MouseOverListener {

        /**
         * Mouse was moved over the element
         */
        public void mouseOver(GraphElement source, MouseOverEvent event);

    }

    /**
     * Interface for MouseOut listeners
     * 
     */
    public static interface MouseOutListener {

        /**
         * Mouse was moved away from the element
         */
        public void mouseOut(GraphElement source, MouseOutEvent event);

    }

}
