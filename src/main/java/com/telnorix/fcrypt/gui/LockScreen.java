package com.telnorix.fcrypt.gui;

import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.util.ConfigManager;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.JOptionPane;

/**
 * This class pops up dialog to ask user for password. This class can be
 * easily extended to do the following:
 *
 * i)  To  collect  other kind  of  information,  such as  identifiers
 * desgend
 *
 * ii) To  interfact with third  party security manager
 *
 * iii) To do otherwise.
 */

public class LockScreen
{
    /** While locked the frame is shrunk: CryptMain keeps its saved bounds. */
    public static volatile boolean locked;

    // ----------------------------------------------------------------------
    // PUBLIC METHODS
    // ----------------------------------------------------------------------
    /** This method pops up dialog, which will ask for authentication. */
    public static void lock(int attempts, boolean terminateOnCancel)
    {
        // The CryptMain may be in the initialization phase, so some GUI
        // components may be null. Wait for 60 seconds.
        Frame frm = CryptMain.getInstance().getFrame();
        // This polls up to 60 times, one second apart. If no frame appears, the dialog runs
        // without shrinking anything.
        for(int i=0; frm == null && i < 60; i++) {
            frm = CryptMain.getInstance().getFrame();
            if(frm != null) break;
            try { Thread.currentThread().sleep(1000); } catch(Exception ex) { }
        }
        Dimension screenSize = Toolkit.getDefaultToolkit ().getScreenSize();
        Dimension frameSize  = null;
        Point     framePos   = null;
        try {
            // Without password protection the method returns before any dialog; the finally block
            // then restores nothing.
            if(!ConfigManager.getInstance().isPasswordProtect()) return;
            // Shrink the target frame and move it to the screen centre so
            // that it doesn't interfere with the password dialog.	
            if(frm != null) {
                // The flag is raised before the resize, so CryptMain sees the lock while the frame
                // is 1x1.
                locked = true;
                frameSize = frm.getSize();
                framePos  = frm.getLocation();
                // On a 1920x1080 screen the frame shrinks to 1x1 at (960, 540).
                frm.setSize(1, 1);
                frm.setLocation(screenSize.width/2, screenSize.height/2);
            }
            
            int attempted = 0;
            AppPasswordDialog dlg = new AppPasswordDialog();
            String password = null; 
            // attempts == -1 loops until a valid password. Otherwise the dialog shows attempts + 1
            // times, e.g. attempts 2 gives checks of 0<2 and 1<2 and stops at 2<2, so three tries.
            do {
                dlg.show();
                password = dlg.getPassword();
                // Cancel returns null. Without terminateOnCancel it counts as a failed try and
                // shows the invalid password message.
                if(password == null && terminateOnCancel) {
                    // user terminates the CryptMin
                    CryptMain.terminate(false);
                }
                if(password != null && ConfigManager.getInstance().isAppPassword(password)) {
                    break;
                }
                JOptionPane.showMessageDialog(frm,
                                              ConfigManager.getInstance().getString("plexcrypt.gui.invalid_password"),
                                              ConfigManager.getInstance().getString("plexcrypt.gui.try_again"),
                                              JOptionPane.ERROR_MESSAGE);
            } while(attempts == -1 || attempted++ < attempts);
            dlg.dispose();
            // The password is checked again to tell a success from running out of tries or
            // cancelling.
            if(password == null || !ConfigManager.getInstance().isAppPassword(password)) {	
                JOptionPane.showMessageDialog(null,
                                              ConfigManager.getInstance().getString("plexcrypt.gui.authFailedBye"),
                                              ConfigManager.getInstance().getString("plexcrypt.gui.invalid_password"),
                                              JOptionPane.ERROR_MESSAGE);
                if(terminateOnCancel) {
                    CryptMain.terminate(false);
                }
            }
        } catch(Throwable ex) {
            DispatcherSupport.getInstance().fireErrorEvent("LockScreen.lock() failed ", ex);
        } finally {			
            // Size and position are saved only when protection is on and a frame exists, so the
            // same test guards the restore.
            if(ConfigManager.getInstance().isPasswordProtect() && frm != null) {
                // restore frames except for the dialog, which closes by itself.
                frm.setSize(frameSize);
                frm.setLocation(framePos);
                locked = false;
            }
        }
    }
}
