package org.vaadin.hezamu.mandelbrotwidget.widgetset.client.ui;

public class MandelbrotGenerator {
    
    /*
     *  Generated raster 
     */
    private int[][] distmap = null;
    
    /*
     * Size of generated image
     */
    private int width, height;

    /*
     * Params
     */
    private double divergenceLimit, zoom, cx, cy;
    
    private int iterations;
    
    private boolean paramsChanged = true;
    
    double scale;
    double xoff;
    double yoff;

    public MandelbrotGenerator() {
        this(300, 300, Math.sqrt(5), 100, 0.0048, 0, 0);
    }
    
    /**
     * 
     * @param width
     * @param height
     * @param divergenceLimit When will we assume that the function diverges
     * (infinity). Digerging happens do to limits of floating point numbers too.
     * @param zoom
     * @param cx
     * @param cy 
     */
    public MandelbrotGenerator(int width, int height, double divergenceLimit,
            int iterations, double zoom, double cx, double cy) {
        this.width = width;
        this.height = height;
        this.divergenceLimit = divergenceLimit;
        this.iterations = iterations;
        this.zoom = zoom;
        this.cx = cx;
        this.cy = cy;
    }

    /**
     * This does the heavy lifting computation of the generator.
     * If called multiple times, will return fast as it does computation only 
     * if parameters have been changed.
     */
    public synchronized boolean computeIfNeeded() {
        if (distmap != null && !paramsChanged || width<=0 || height<=0) {
            return false;
        }
        
        distmap = new int[width][height];
        scale = 1 / zoom / 100;
        
        // Offset in mandelbrot set
        xoff = cx - width / 2 * scale;
        yoff = cy - height / 2 * scale;

        for (int y = 0; y < height; y++) {

            // Imaginary part of input
            double ci = y * scale + yoff;

            // The row above whose imaginary part is nearest to -ci
            int sy = y - (int) Math.round(2 * ci / scale);

            // Mirror top part to bottom part if possible, as the set is
            // mirrored around the real axis
            if (sy >= 0 && sy < y) {
                for (int x = 0; x < width; x++) {
                    distmap[x][y] = distmap[x][sy];
                }

            } else {

                for (int x = 0; x < width; x++) {

                    // Real part of input
                    double cr = x * scale + xoff;

                    // Magic to reduce processing power if procession is inside the two 
                    // shapes of the fractal
                    if (optimized(cr, ci)) {
                        continue;
                    }

                    // Imaginary part of Z
                    double zi = ci;

                    // Real part of Z
                    double zr = cr;

                    int i = 0;
                    while (i < iterations && !(zr * zr + zi * zi > divergenceLimit)) {
                        // Z' := Z^2 + C

                        // Compute Z^2
                        double tmp = zr * zr - zi * zi;
                        double twoab = 2.0 * zr * zi;
                        zr = tmp;
                        zi = twoab;

                        // Add C to Z^2
                        zr += cr;
                        zi += ci;

                        i++;
                    }

                    distmap[x][y] = i;
                }
            }
        }
        
        paramsChanged = false;
        
        return true;
    }
    
    /**
     * The colour of a pixel whose iteration count is i: black inside the set.
     */
    public static int getColor(int i, int iterations) {
        if (i==iterations) {
            return 0x000000;
        }
        i = 255 - (int) ((double)i/iterations*255);
        return (i-153) & 0xff0000 | (i-85) & 0xff00 | (i-34) & 0xff;
    }

    // Magic to reduce processing power if procession is inside the two 
    // shapes of the fractal
    private boolean optimized(final double x, final double y) {
        {
            double c = (0.5 - 0.5 * Math.cos(Math.atan2(y, x - 0.25)));
            if (Math.sqrt((x - 0.25) * (x - 0.25) + y * y) <= c) {
                return true;
            }
        }
        double p = 0.25;
        double d = 1;
        for (int i = 0; i < 3; i++) {
            if (Math.sqrt((x + d) * (x + d) + y * y) < p) {
                return true;
            }
            p /= 4;
            d += 5 * p;
        }
        return false;
    }
        
    public double getDivergenceLimit() {
        return divergenceLimit;
    }
    
    public void setDivergenceLimit(double divergenceLimit) {
        if (this.divergenceLimit==divergenceLimit) {
            return;
        }
        this.divergenceLimit = divergenceLimit;
        this.paramsChanged = true;
    }
    
    public int getIterations() {
        return iterations;
    }

    public void setIterations(int iterations) {
        if (this.iterations==iterations) {
            return;
        }
        this.iterations = iterations;
        this.paramsChanged = true;
    }

    public double getZoom() {
        return zoom;
    }

    public void setZoom(double zoom) {
        if (this.zoom==zoom) {
            return;
        }
        this.zoom = zoom;
        this.paramsChanged = true;
    }

    public double getCx() {
        return cx;
    }

    public void setCx(double cx) {
        if (this.cx==cx) {
            return;
        }
        this.cx = cx;
        this.paramsChanged = true;
    }

    public double getCy() {
        return cy;
    }

    public void setCy(double cy) {
        if (this.cy==cy) {
            return;
        }
        this.cy = cy;
        this.paramsChanged = true;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        if (this.width==width) {
            return;
        }
        this.width = width;
        this.paramsChanged = true;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        if (this.height==height) {
            return;
        }
        this.height = height;
        this.paramsChanged = true;
    }

    public int[][] getDistmap() {
        return distmap;
    }

    public void setDistmap(int[][] distmap) {
        this.distmap = distmap;
    }

    public boolean paramsChanged() {
        return paramsChanged;
    }
    
}
