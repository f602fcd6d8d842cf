/*
 * Shows a progress dialog while a subclass's work() runs on a worker thread; download blocks until
 * the dialog closes and then rethrows any exception work raised. download builds the bar, message
 * area and time panel, records startedAt, starts the worker and a ticker thread, then shows the
 * dialog. The completed flag is shared by the caller, the worker, the ticker and the event thread:
 * it stops the ticker, and downloaded sets it and disposes the dialog. With auto-increment on, the
 * ticker derives the percentage from elapsed time; otherwise it repeats the last value given to
 * updateProgress.
 */
package com.telnorix.fcrypt.gui;

import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.ProgressUpdater;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.MultiLineArea;
import com.telnorix.util.DateUtil;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * This class displays progress of data transfer.
 * 
 */
public class Progresser implements ProgressUpdater {
    /**
     * Label and read-only field pairs for start, current, elapsed and estimated remaining time,
     * all computed from its Progresser's startedAt and bar value.
     */
    private static class TimePanel extends JPanel {
        JTextField startTime;
        JTextField currentTime;
        JTextField elapsedTime;
        JTextField estTime;
        private final Progresser progresser;

        private TimePanel(final Progresser p) {
            progresser = p;
            setLayout(new GridLayout(2, 4));
            add(new JLabel(ConfigManager.getInstance().getString("plexcrypt.gui.starttime")));
            startTime = new JTextField(10);
            startTime.setEditable(false);
            add(startTime);
            add(new JLabel(ConfigManager.getInstance().getString("plexcrypt.gui.currenttime")));
            currentTime = new JTextField(10);
            currentTime.setEditable(false);
            add(currentTime);
            add(new JLabel(ConfigManager.getInstance().getString("plexcrypt.gui.elapsedtime")));
            elapsedTime = new JTextField(10);
            elapsedTime.setEditable(false);
            add(elapsedTime);
            add(new JLabel(ConfigManager.getInstance().getString("plexcrypt.gui.esttime")));
            estTime = new JTextField(10);
            estTime.setEditable(false);
            add(estTime);
        }

        private void update() {
            final long now = System.currentTimeMillis();
            final long elapsedTimeL = now - progresser.startedAt;
            final int currentProgress = progresser.progressBar.getValue();
            final int remainingProgress = 100 - currentProgress;
            final String elapsedTimeLText = DateUtil
                    .toShortElapsedString(elapsedTimeL);
            String estTimeLText = null;
            // Remaining time scales elapsed time by remaining over done: at 20% after 60000 ms it
            // is 80 × 60000 / 20 = 240000 ms; at 0% the unknown text is shown, which avoids
            // dividing by zero.
            if (currentProgress > 0) {
                final long estimatedTime = (remainingProgress * elapsedTimeL)
                        / currentProgress;
                estTimeLText = DateUtil.toShortElapsedString(estimatedTime);
            } else {
                estTimeLText = ConfigManager.getInstance().getString(
                        "plexcrypt.gui.unknown");
            }
            startTime.setText(DateUtil.DAY_OF_MONTH.format(new Date(
                    progresser.startedAt)));
            currentTime.setText(DateUtil.DAY_OF_MONTH.format(new Date(now)));
            elapsedTime.setText(elapsedTimeLText);
            estTime.setText(estTimeLText);
        }
    }

    /**
     * The pane's only button; pressing it sets the pane's value, which the listener in download
     * treats as a cancel.
     */
    static final Object[] options = { ConfigManager.getInstance().getString(
            "plexcrypt.gui.cancel") };
    /**
     * 300000 ms, the step by which the auto-increment estimate grows.
     */
    static final long EST_COMPLETION_TIME = 5 * 60 * 1000;
    private boolean cancel;
    private Frame frame;
    private JProgressBar progressBar;
    private MultiLineArea messageL;
    private TimePanel timeP;
    private String title;
    private Exception exception;
    private JOptionPane pane;
    private JDialog dialog;
    private Thread thread;
    /**
     * Ends the ticker loop and tells windowOpened that the work ended before the dialog showed; it
     * is set by completion, failure, cancel and window closing.
     */
    private boolean completed;
    private long startedAt;
    /**
     * Starts at zero, so the first updateProgress refreshes the time panel.
     */
    private long lastUpdatedAt;
    private ProgressThread progressUpdater;

    /**
     * Runs doDownload and then, in finally, downloaded, so the dialog closes whether work returns
     * or throws.
     */
    private static class ProgresserThread extends Thread {

        private final Progresser progresser;

        private ProgresserThread(final Progresser p) {
            progresser = p;
        }

        /** @see java.lang.Runnable */
        public void run() {
            try {
                progresser.exception = null;
                progresser.completed = false;
                progresser.doDownload();
            } catch (Exception ex) {
                ex.printStackTrace(System.out);
                progresser.exception = ex;
            } finally {
                progresser.downloaded();
            }
        }
    }

    /**
     * Every 100 ms pushes perc through updateProgress until completed is set, then pushes 100;
     * with autoincr off, perc is the last value updateProgress stored, so the ticks mostly refresh
     * the time panel.
     */
    private static class ProgressThread extends Thread {

        int perc;
        int sleepInterval;
        boolean autoincr;
        private final Progresser progresser;

        ProgressThread(final Progresser p, final boolean incr) {
            progresser = p;
            perc = 0;
            sleepInterval = 500;
            autoincr = incr;
        }

        public synchronized void wakeup() {
            notifyAll();
        }

        public void run() {
            while (!progresser.completed) {
                try {
                    if (autoincr) {
                        final long now = System.currentTimeMillis();
                        final long elapsedTimeL = now - progresser.startedAt;
                        long estTime = EST_COMPLETION_TIME;
                        // Grows the estimate in 300000 ms steps until it exceeds elapsed time, and
                        // perc is then the share of it used: at 120000 ms this gives 100 − 60 =
                        // 40; at 330000 ms the estimate is 600000, giving 100 − 45 = 55; just past
                        // 300000 ms it drops back to 50.
                        while (elapsedTimeL >= estTime) {
                            estTime += EST_COMPLETION_TIME;
                        }
                        perc = 100 - (int) ((100.0 * (estTime - elapsedTimeL)) / estTime);

                        if (perc < 50) {
                            sleepInterval = 500;
                        } else if (perc < 60) {
                            sleepInterval = 1000;
                        } else if (perc < 70) {
                            sleepInterval = 5000;
                        } else if (perc < 80) {
                            sleepInterval = 10000;

                        }
                        // Negative values become 5; with the 90 cap, at 290000 ms the raw 97 shows
                        // as 90, leaving 100 to completion.
                        if (perc < 0) {
                            perc = 5;
                        } else if (perc > 90) {
                            // do not allow progress to go beyond 90%
                            perc = 90;
                        }
                    }
                    progresser.updateProgress("", perc);
                    try {
                        Thread.currentThread().sleep(100);
                    } catch (InterruptedException ie) {

                    }
                } catch (Exception e) {

                }
            }
            // completed 100%
            progresser.updateProgress("", 100);
        }
    }

    /**
     * This method shows progress UI.
     * 
     * @param downloadTitle
     *            - download title
     * @param autoIncrement
     *            - if true auto-increments progress based on
     *            estimated time interval
     */
    public void download(final String downloadTitle,
            final boolean autoIncrement) throws Exception {
        // Blocks at setVisible until the dialog is hidden, since JOptionPane.createDialog makes it
        // modal; work's exception, if any, is then rethrown.
        frame = CryptMain.getInstance().getFrame();
        progressBar = new JProgressBar(0, 100);
        progressBar.setValue(0);
        progressBar.setStringPainted(true);
        timeP = new TimePanel(this);
        messageL = new MultiLineArea(downloadTitle, 3, 50);
        final Object[] array = { messageL, progressBar, new JSeparator(), timeP };
        pane = new JOptionPane(array, JOptionPane.PLAIN_MESSAGE,
                JOptionPane.YES_NO_OPTION, null, options, options[0]);

        startedAt = System.currentTimeMillis();
        exception = null;
        title = downloadTitle;

        // The threads start only after the bar, message area and time panel exist, because
        // updateProgress touches all three; dialog stays null until below, which downloaded waits
        // out.
        thread = new ProgresserThread(this);
        thread.start();
        progressUpdater = new ProgressThread(this, autoIncrement);
        progressUpdater.start();

        dialog = pane.createDialog(frame, downloadTitle);
        dialog.addWindowListener(new WindowAdapter() {
            /** @see java.awt.event.WindowListener */
            public void windowClosing(final WindowEvent we) {
                cancelled();
            }

            /** work done before the dialog showed: it closes now */
            public void windowOpened(final WindowEvent we) {
                if (completed) {
                    destroy();
                }
            }
        });

        pane.addPropertyChangeListener(new PropertyChangeListener() {
            /** @see java.beans.PropertyChangeListener */
            public void propertyChange(final PropertyChangeEvent pce) {
                String prop = pce.getPropertyName();
                // the dialog's own listener has hidden it already
                if ((pce.getSource() == pane)
                        && (prop.equals(JOptionPane.VALUE_PROPERTY) || prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
                    // Pressing the button and closing the window both end in cancelled, which
                    // marks the job completed and disposes the dialog; nothing here stops work
                    // itself.
                    cancelled();
                }
            }
        });
        dialog.pack();
        final Dimension size = frame.getSize();
        dialog.setLocation(size.width / 2 - dialog.getSize().width / 2,
                size.height / 2 - dialog.getSize().height / 2);
        dialog.setVisible(true);
        if (exception != null) {
            throw exception;
        }
    }

    /**
     * Runs on the worker thread: resets cancel, runs work, records any exception and reports it
     * through failed, and marks the job completed either way.
     */
    protected void doDownload() {
        try {
            cancel = false;
            work();
        } catch (Exception e) {
            CryptMain.getInstance().log("Failed to download", e);
            exception = e;
            failed(e);
        } finally {
            completed();
        }
    }

    /** override to implement actual work */
    public void work() {

    }

    public void cancelled() {
        downloaded();
    }

    private void downloaded() {
        completed = true;
        // The worker can finish before download assigns dialog, so this polls once a second until
        // it exists.
        while (dialog == null) {
            // wait for dialog to be available
            try {
                Thread.currentThread().sleep(1000);
            } catch (InterruptedException e) {
            }
        }
        if (dialog != null) {
            dialog.pack();
            updateProgress(null, 100);
            // Disposal is queued on the event thread; if it runs before the dialog opens,
            // windowOpened closes the dialog again.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    destroy();
                }
            });
        }
    }

    private void destroy() {
        if (dialog != null) {
            dialog.setVisible(false);
            dialog.dispose();
        }
    }

    /** sets to auto increment */
    public void setAutoIncrement(final boolean b) {
        // Switches the ticker between time-based and caller-driven percentages; download must have
        // created the ticker first.
        progressUpdater.autoincr = b;
        progressUpdater.wakeup();
    }

    /** updates progress with text or percentage */
    public void updateProgress(final String text, final int currentBytes,
            final int totalBytes, final int percentAdjust) {
        // Converts bytes to a percentage and lowers it by percentAdjust above 80: 900 of 1000 with
        // an adjust of 5 gives 90 − 5 = 85, while 500 of 1000 stays at 50; the double division
        // means a zero total does not throw.
        int perc = (int) ((100.0 * currentBytes) / totalBytes);
        if (perc > 80) {
            perc -= percentAdjust;
        }
        updateProgress(text, perc);
    }

    /** updates progress with text or percentage */
    public void updateProgress(final String text, final int perc) {
        // Null or empty text keeps the current message; in debug mode the message is prefixed with
        // the calling thread's name.
        if (text != null && text.length() > 0) {
            if (ConfigManager.getInstance().isDebug()) {
                messageL.setText("[" + Thread.currentThread().getName() + "] "
                        + text);
            } else {
                messageL.setText(text);
            }
        }
        final long now = System.currentTimeMillis();
        // Limits the time panel to one refresh per second, however often progress arrives.
        if (now - lastUpdatedAt > 1000) {
            timeP.update();
            lastUpdatedAt = now;
        }
        // Zero and negative values are ignored; a positive value is also stored in the ticker's
        // perc, so with autoincr off the next tick repeats it.
        if (perc > 0 && progressUpdater != null && progressBar != null
                && progressUpdater != null) {
            progressUpdater.perc = perc;
            progressBar.setValue(perc);
            progressUpdater.wakeup();
        }
    }

    /** cancels this job */
    public void cancel() {
        cancel = true;
        completed = true;
    }

    /** marks this job completed */
    public void completed() {
        completed = true;
    }

    /** failed this job */
    public void failed(final Exception failure) {
        messageL.setText("Failed to download: " + failure);
        completed = true;
    }
}
