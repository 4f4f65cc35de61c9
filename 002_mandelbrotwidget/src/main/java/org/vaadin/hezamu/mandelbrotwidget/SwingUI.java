/*
 * Shows the Mandelbrot set in a standalone 640x480 Swing window, using the same generator as the
 * web component. The constructor sets the generator's parameters and an off-screen image. draw()
 * starts a background thread that computes the iteration map, colours each pixel into the image,
 * then paints the image onto the panel. paintComponent repaints that same image whenever Swing
 * redraws the window.
 */
package org.vaadin.hezamu.mandelbrotwidget;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.vaadin.hezamu.mandelbrotwidget.widgetset.client.ui.MandelbrotGenerator;

// TODO: Add some kind of progress bar
public class SwingUI extends JPanel {
    
    private MandelbrotGenerator generator;
    private BufferedImage img;
    
    private final int width = 640, height = 480;
    
    public SwingUI(boolean isApplet) {
        super();
        setBackground(Color.black);
        // The zoom given here is replaced by setZoom(2), so the scale is 1/2/100 = 0.005 per pixel
        // and the 640 columns span 3.2 units centred on -0.55.
        generator = new MandelbrotGenerator(width, height, Math.sqrt(5), 75,0.0048,-0.55,0);
        generator.setZoom(2);
        // A TYPE_INT_RGB image starts black, so pixels that the draw loop skips stay black.
        img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB); 
    }

    // Paints the fractal drawn so far whenever the window is painted
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.drawImage(img, 0, 0, null);
    }

    public void draw() {
        new Thread() {
            @Override
            public void run() {
                // The call runs inside the print statement. It computes on the first call because
                // paramsChanged starts true.
                System.out.println("Compute " + generator.computeIfNeeded());
                long t = System.currentTimeMillis();
                // Draw the fractal
                for (int i=0;i<generator.getWidth();i++) {
                    for (int j=0;j<generator.getHeight();j++) {
                        // Entries of 0 are skipped. Any other count is coloured: with 75
                        // iterations, 30 gives 255-102=153 and colour 0x000077, while 75 gives
                        // black.
                        int x = generator.getDistmap()[i][j];
                        if (x>0) {
                            img.setRGB(i, j, MandelbrotGenerator.getColor(x, generator.getIterations()));
                        }
                    }
                }
                System.out.println("Draw " + (System.currentTimeMillis()-t));
                t = System.currentTimeMillis();
                // Push to display
                Graphics2D g2 = (Graphics2D) getGraphics();
                g2.drawImage(img, null, 0, 0);
                System.out.println("Show " + (System.currentTimeMillis()-t));
            }
        }.start();
    }
    
    public static void main(String[] args) {
        // create a swing application
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFrame.setDefaultLookAndFeelDecorated(true);
                JFrame frame = new JFrame("Mandelbrot");
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                SwingUI ui = new SwingUI(false);
                ui.setOpaque(true);
                frame.setContentPane(ui);
                frame.pack();
                // The extra 35 pixels over the image height leave room for the decorated frame's
                // title bar.
                frame.setSize(640, 515);
                frame.setVisible(true);
                
                // Draw the fractal !!
                ui.draw();
            }
        });
    }
}
