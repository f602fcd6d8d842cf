/*
 * Status bar in a fixed internal frame, showing connection state on the left, the latest message
 * in the center, and the clock and a new-messages label on the right. The constructor builds the
 * labels, starts two pool threads and registers the bar for message-status, error and connection
 * events. One thread posts the current time to the clock label every second. The other checks once
 * a minute and blanks any message older than a minute. Message and error events set the message
 * text and its timestamp, and connection events swap the connection icon and text.
 */
package com.telnorix.fcrypt.gui;

import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.event.ErrorEvent;
import com.telnorix.fcrypt.event.ErrorListener;
import com.telnorix.fcrypt.event.MessageStatusEvent;
import com.telnorix.fcrypt.event.MessageStatusListener;
import com.telnorix.fcrypt.event.NetConnectionEvent;
import com.telnorix.fcrypt.event.NetConnectionListener;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.FixedInternalFrame;
import com.telnorix.tools.tpool.ThreadPool;
import com.telnorix.util.DateUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.MatteBorder;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * This class implements the user interface for the Status Bar.
 */
public class StatusBar extends FixedInternalFrame implements MessageStatusListener,
        ErrorListener, NetConnectionListener {
    JLabel messageStatus, connectionStatus, timeL, newMessages;
    /**
     * Time in milliseconds when the current message was set; 0 means no message is shown.
     */
    long messageStatusUpdate;

    /**
     * This thread clears the status bar once the message is more than a minute old,
     * checking once a minute.
     */
    class MessageStatusEraser implements Runnable {
        /**
         * The shutdown flag is read at the top of each pass, so after shutdown one more pass can
         * still run.
         */
        boolean shutdown;

        public void run() {
            while (!shutdown) {
                try {
                    if (messageStatusUpdate != 0
                            && System.currentTimeMillis() - messageStatusUpdate > 60000) {
                        clearMessageStatus();
                    }
                    Thread.currentThread().sleep(60000);
                } catch (Throwable t) {
                }
            }
        }

        void shutdown() {
            shutdown = true;
        }
    }

    /**
     * This thread updates the status bar's time once a second.
     */
    class TimeUpdater implements Runnable {
        boolean shutdown;

        public void run() {
            while (!shutdown) {
                try {
                    // The time is sampled on this thread and only the label update is posted to
                    // the event thread, so the label shows the moment it was taken.
                    final Date date = new Date();
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            timeL.setText(DateUtil.DAY_AND_TIME.format(date));
                            timeL.setToolTipText(date.toString());
                        }
                    });
                    Thread.currentThread().sleep(1000);
                } catch (Throwable t) {
                }
            }
        }

        void shutdown() {
            shutdown = true;
        }
    }

    public StatusBar() {
        // Frame placement values are passed as they stand to FixedInternalFrame.
        super("", false, false, false, false, 0f, 95f, 100f, 5f);

        setRequestFocusEnabled(true);
        setVisible(true);
        ((BasicInternalFrameUI) getUI()).setNorthPane(null);
        Container container = getContentPane();
        container.setLayout(new BorderLayout());
        setBorder(new BevelBorder(BevelBorder.LOWERED));

        // connection status
        connectionStatus = new JLabel();
        connectionStatus.setBorder(BorderFactory.createEtchedBorder());
        connectionStatus.setHorizontalAlignment(SwingConstants.CENTER);
        container.add(connectionStatus, BorderLayout.WEST);

        // Message status
        JPanel messageP = new JPanel();
        messageP.setLayout(new FlowLayout());
        messageP.add(new JSeparator(SwingConstants.VERTICAL));
        messageStatus = new JLabel();
        messageStatus.setBorder(BorderFactory.createEtchedBorder());
        messageStatus.setHorizontalAlignment(SwingConstants.LEFT);
        messageP.add(messageStatus);
        messageP.add(new JSeparator(SwingConstants.VERTICAL));
        container.add(messageP, BorderLayout.CENTER);

        // time status
        JPanel timeStatusP = new JPanel();
        timeStatusP.setLayout(new FlowLayout());
        timeL = new JLabel();
        timeL.setBorder(new MatteBorder(1, 1, 2, 2, Color.black));

        timeL.setHorizontalAlignment(SwingConstants.RIGHT);
        timeStatusP.add(timeL);
        timeStatusP.add(new JSeparator(SwingConstants.VERTICAL));

        newMessages = new JLabel();
        newMessages.setBorder(new MatteBorder(1, 1, 2, 2, Color.black));
        newMessages.setHorizontalAlignment(SwingConstants.RIGHT);
        timeStatusP.add(newMessages);

        container.add(timeStatusP, BorderLayout.EAST);
        // Both updaters run on pooled threads, and the constructor returns without waiting for
        // them.
        ThreadPool tPool = ThreadPool.getDefaultThreadPool();
        tPool.allocateThread(new TimeUpdater());
        tPool.allocateThread(new MessageStatusEraser());
        // Listeners are registered last, once every label exists, because the handlers write to
        // those labels.
        DispatcherSupport.getInstance().addMessageStatusListener(this);
        DispatcherSupport.getInstance().addErrorListener(this);
        DispatcherSupport.getInstance().addNetConnectionListener(this);
    }

    public void setMessageStatus(String msgStatusStr) {
        messageStatus.setText(msgStatusStr);
        messageStatus.setToolTipText(msgStatusStr);
        // Records when the message was set, so the eraser can measure its age.
        messageStatusUpdate = System.currentTimeMillis();
    }

    public void clearMessageStatus() {
        messageStatus.setToolTipText("");
        messageStatus.setText("");
        // Resetting to 0 stops the eraser from clearing an already empty status again.
        messageStatusUpdate = 0;
    }

    public void setNetConnectionStatus(int status) {
        switch (status) {
        case NetConnectionEvent.CONNECTION_ONLINE:
            connectionStatus.setIcon(new ImageIcon(getClass().getResource(
                    "/resources/images/connect.gif")));
            connectionStatus.setText(ConfigManager.getInstance().getString(
                    "plexcrypt.gui.online"));
            connectionStatus.setToolTipText(ConfigManager.getInstance()
                    .getString("plexcrypt.gui.onlineDesc"));
            break;
        case NetConnectionEvent.CONNECTION_OFFLINE:
            connectionStatus.setIcon(new ImageIcon(getClass().getResource(
                    "/resources/images/disconnect.gif")));
            connectionStatus.setText(ConfigManager.getInstance().getString(
                    "plexcrypt.gui.offline"));
            connectionStatus.setToolTipText(ConfigManager.getInstance()
                    .getString("plexcrypt.gui.offlineDesc"));
            break;
        // An unknown status blanks the text, but the icon and tooltip from the last known state
        // stay.
        default:
            connectionStatus.setText("");
        }
    }

    // //////////////////////////////////////////////////////////////////
    // Begin event-handling methods
    // //////////////////////////////////////////////////////////////////
    public void messageStatus(MessageStatusEvent event) {
        ((BasicInternalFrameUI) getUI()).setNorthPane(null);
        // The event's message replaces the current text and restarts its one-minute age.
        setMessageStatus(event.getMessage());
    }

    public void handleError(ErrorEvent event) {
        ((BasicInternalFrameUI) getUI()).setNorthPane(null);
        // Errors use the same message slot as status messages, so an error replaces any message
        // shown and fades after the same delay.
        setMessageStatus(event.message);
    }

    public void connectionChanged(NetConnectionEvent event) {
        ((BasicInternalFrameUI) getUI()).setNorthPane(null);
        // Passes the event type to setNetConnectionStatus, which picks the icon and text.
        setNetConnectionStatus(event.getType());
    }
    // //////////////////////////////////////////////////////////////////
    // End event-handling methods
    // //////////////////////////////////////////////////////////////////
}
