package com.telnorix.fcrypt.gui;

import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.tools.tpool.ThreadPool;

import java.util.TimerTask;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

/**
 * This class displays memory bar which shows amount of free memory
 * in VM  and  a tooltip with free and total memory. It uses
 * JProgressBar and runs a separate thread updating itself every 15 seconds.
 */

public class MemoryBar
    extends JProgressBar
{
    /**
     * This loops until shutdown, posting the update to the event thread every 15 seconds, so the
     * bar is only touched there.
     */
    private class MemoryTask
        implements Runnable
    {
        public void run()
        {
            while(!shutdown) {
                try {
                    SwingUtilities.invokeLater(updater);
                    // Interrupts and other errors are swallowed and the loop carries on.
                    Thread.currentThread().sleep(15000);
                } catch(Throwable ex) {
                    // ignore it.
                }
            }
        }
        void shutdown() {
            shutdown = true;
        }
        boolean shutdown;
	MemoryUpdater updater = new MemoryUpdater(MemoryBar.this);
    }
    private static class MemoryUpdater
	extends TimerTask
	implements Runnable
    {
	private MemoryUpdater(MemoryBar bar) {
	    this.bar = bar;
	}
	public void run()
	{
	    // Bytes are divided by 1024 and then by 1000, e.g. 268435456 bytes gives 262. The bar
	    // shows free memory against total memory.
	    int total = (int)(Runtime.getRuntime().totalMemory()/1024.0f/1000);
	    int freem = (int)(Runtime.getRuntime().freeMemory()/1024.0f/1000);
	    this.bar.setMaximum(total);
	    this.bar.setValue(freem);
	    String tip = ConfigManager.getInstance().messageFormatWithKey("plexcrypt.gui.memoryStatus",
									  new Object[] { new Integer(freem),  new Integer(total)});
	
	    this.bar.setToolTipText(tip);
	}
	private final MemoryBar bar;
    }
    // ----------------------------------------------------------------------
    // PUBLIC METHODS
    // ----------------------------------------------------------------------
    /**
     * Constructor
     */
    public MemoryBar()
    {
	// The bar registers for tooltips because its tip text is replaced on every update.
	ToolTipManager.sharedInstance().registerComponent(this);
	setMinimum(0);
	ThreadPool.getDefaultThreadPool().allocateThread(new MemoryTask());
    }

}
