package com.telnorix.gui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.RepaintManager;

/**
 * SwingPrinter prints any swing component to the given printer.
 * 
 * @see java.awt.print.Printable
 * @see javax.swing.RepaintManager
 */
public class SwingPrinter implements Printable {
    private String title;
    private Component component;

    /*
     * Constructor stores the component that we want to print and its title
     */
    public SwingPrinter(String title_, Component c_) {
        title = title_;
        component = c_;
    }

    /*
     * Starts the whole printing process, after the user confirms the print
     * dialog.
     */
    public void print() throws PrinterException {
        PrinterJob printJob = PrinterJob.getPrinterJob();
        printJob.setPrintable(this);

        // Nothing prints if the user cancels the dialog.
        if (printJob.printDialog()) {
            printJob.print();
        }
    }

    /*
     * Called by the print job for each page of the document.
     */
    public int print(Graphics g_, PageFormat pf_, int page_) {
        if (page_ > 0) // We have only one page, and 'page' is zero-based
            return NO_SUCH_PAGE;

        // User (0,0) is typically outside the imageable area, so we must
        // translate by the X and Y values in the PageFormat to avoid clipping.
        Graphics2D g2 = (Graphics2D) g_;
        // Nothing scales the component, so parts larger than the imageable area are clipped.
        g2.translate(pf_.getImageableX(), pf_.getImageableY());

        // Now print the window and its visible contents
        disableDoubleBuffering();
        // Double buffering is off while the component paints, so it draws straight onto the
        // printer graphics instead of an offscreen buffer.
        component.print(g2);
        enableDoubleBuffering();

        // Tell the caller that this page is part of the printed document.
        return PAGE_EXISTS;
    }

    /*
     * Turn off double buffering while printing.
     */
    public void disableDoubleBuffering() {
        RepaintManager currentManager = RepaintManager
                .currentManager(component);
        // The repaint manager is shared by other components, so their painting is affected too
        // until buffering is re-enabled.
        currentManager.setDoubleBufferingEnabled(false);
    }

    /*
     * Reenable double buffering.
     */
    public void enableDoubleBuffering() {
        RepaintManager currentManager = RepaintManager
                .currentManager(component);
        currentManager.setDoubleBufferingEnabled(true);
    }
}
