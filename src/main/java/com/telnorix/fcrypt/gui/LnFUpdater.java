package com.telnorix.fcrypt.gui;

import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.tools.tpool.ThreadPool;

import java.awt.Frame;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * This class switches the LookAndFeel and enables the themes menu items
 * only while the Metal LookAndFeel is active.
 */

public class LnFUpdater
{
    LnFUpdater(JMenu themesMenu)
    {
        this.themesMenu = themesMenu;
        // The viewer starts out assuming Metal, so the themes items begin enabled.
        this.lnf = "javax.swing.plaf.metal.MetalLookAndFeel";
    }

    void update(String name)
    {
        // A null name, or the same name object as the current one, changes nothing.
        if((name == null)|| (this.lnf == name)) return;
        this.lnf = name;
        for(int i=0; i < themesMenu.getItemCount(); i++) {
            if(themesMenu.getItem(i) instanceof JMenuItem) {
                // Theme items are usable only while Metal is the active look and feel.
                themesMenu.getItem(i).setEnabled(this.lnf == "javax.swing.plaf.metal.MetalLookAndFeel");
            }
        }
        try {
            // The menu state and lnf are already updated before this call, and a failure here is
            // only reported.
            UIManager.setLookAndFeel(this.lnf);
            // CryptMain may still be being built: a pool thread waits for
            // it, then its frame is updated on the event thread
            ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
                public void run() {
                    final Frame frame = CryptMain.getInstance().getFrame();
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            SwingUtilities.updateComponentTreeUI(frame);
                        }
                    });
                }
            });
        } catch(Throwable ex) {
            DispatcherSupport.getInstance().fireErrorEvent(getClass().getName() + ".update failed", ex);
        }
    }
    protected JMenu themesMenu;
    protected String lnf;
}
