/*
 * Replaces the AWT event queue so it can record when the user last produced input and, from a
 * pooled background thread, lock the screen after a period without input. dispatchEvent stamps the
 * time of each InputEvent into a field that the watcher loop in run reads. The loop starts after
 * an initial delay and then polls forever, sleeping less after a lock than between idle checks.
 */
package com.telnorix.fcrypt.gui;

import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.tools.tpool.ThreadPool;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.InputEvent;

public class DefaultEventQueue extends EventQueue implements Runnable {
    public static final long FIRST_SLEEP = 5 * 60 * 1000;

    public static final long UNLOCK_SLEEP = 2 * 60 * 1000;

    public static final long LOCK_SLEEP = 30 * 1000;

    private long dispatched;

    private int num;

    public DefaultEventQueue() {
        // The watcher starts from the constructor, so each instance runs its own loop.
        ThreadPool.getDefaultThreadPool().allocateThread(this);
    }

    public void run() {
        try {
            // first sleep
            try {
                Thread.currentThread().sleep(FIRST_SLEEP);
            } catch (InterruptedException e) {
            }

            while (true) {
                // dispatched starts at 0, so if no input has been seen by the first check, the
                // elapsed time counts from the epoch and exceeds any timeout. Example: timeout
                // 60000 ms, last input 90000 ms ago: the screen locks and the loop sleeps 30 s.
                if (ConfigManager.getInstance().isPasswordProtect()
                        && (System.currentTimeMillis() - dispatched) > ConfigManager
                                .getInstance().getLockTimeout()) {
                    LockScreen.lock(-1, false);
                    try {
                        Thread.currentThread().sleep(LOCK_SLEEP);
                    } catch (InterruptedException e) {
                    }
                } else {
                    try {
                        Thread.currentThread().sleep(UNLOCK_SLEEP);
                    } catch (InterruptedException e) {
                    }
                }
            }
        } catch (Throwable t) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".actionPerformed failed", t);
        }
    }

    protected void dispatchEvent(AWTEvent event) {
        try {
            if (!EventQueue.isDispatchThread()) {
                CryptMain.getInstance().debug(
                        indent() + "DefaultEventQueue.dispatchEvent("
                                + event.getClass().getName() + ":"
                                + event.getSource() + ":" + event.paramString()
                                + " NON-DISPATCHER?");
            }
            // Only keyboard and mouse input resets the idle clock; paint and other events do not.
            if (event instanceof InputEvent) {
                dispatched = System.currentTimeMillis();
            }
            super.dispatchEvent(event);
        } catch (NullPointerException e) {
        }
    }

    private String indent() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < num; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }

}
