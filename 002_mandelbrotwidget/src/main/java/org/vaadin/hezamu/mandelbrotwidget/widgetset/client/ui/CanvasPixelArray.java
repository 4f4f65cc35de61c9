package org.vaadin.hezamu.mandelbrotwidget.widgetset.client.ui;

import com.google.gwt.core.client.JavaScriptObject;

/**
 * Convenience class to wrap the pixel array of an HTML5 canvas image.
 */
public class CanvasPixelArray extends JavaScriptObject {

    protected CanvasPixelArray() {
    }

    public final native int getLength() /*-{
        return this.length;
    }-*/;

    public final native byte getPixelByte(int index) /*-{
        return this[index];
    }-*/;

    public final native void setPixelByte(int index, byte val) /*-{
        this[index]=val;
    }-*/;
    
    public final native int[] getPixelArray() /*-{
        return this;
    }-*/;

    public final native void setPixel(int x, int y, int v) /*-{
        this[y*this.width+x].r=(v>>16)&255;
        this[y*this.width+x].g=(v>>8)&255;
        this[y*this.width+x].b=v&255;
    }-*/;
    
    public final native void setPixel(int[] p, int o, int l) /*-{
        this.r=p[o*4];
        this.g=p[o*4+1];
        this.b=p[o*4+2];
    }-*/;
}
