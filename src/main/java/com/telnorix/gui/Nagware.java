package com.telnorix.gui;

import com.telnorix.util.BrowserControl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**
 * This class periodically displays a nagging dialog with some message and a
 * link to the shopping cart while the customer has a demo license.
 * 
 * 
 */
@SuppressWarnings("serial")
public class Nagware extends JPanel {
	public interface DemoLicenseCallback {
		/**
		 * @return specifies whether customer has demo or full license
		 */
		boolean isDemoLicense();
	}

	/**
	 * This listener listens to hyperlink events and navigates to the
	 * corresponding page if HTTP protocol was invoked.
	 */
	public class HrefListener implements HyperlinkListener {
		public void hyperlinkUpdate(HyperlinkEvent e) {
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				// Frame events are handed to the document. Other links are loaded into the pane
				// only when their URL starts with "http", which includes https. Any failure is
				// printed and the event is dropped.
				if (e instanceof HTMLFrameHyperlinkEvent) {
					((HTMLDocument) editorPane.getDocument())
							.processHTMLFrameHyperlinkEvent((HTMLFrameHyperlinkEvent) e);
				} else {
					try {
						URL url = e.getURL();
						if (url.toExternalForm().toLowerCase().startsWith(
								"http")) {
							try {
								editorPane.setPage(url);
							} catch (Throwable t) {
								t.printStackTrace(System.out);
							}
						}
					} catch (Throwable t) {
						t.printStackTrace(System.out);
					}

				}
			}
		}
	}

	/**
	 * This constructor allows user to specify a product-specific purchase URL
	 * so it can be passed with appropriate message to the client.
	 * 
	 * @param parent
	 *            window that will always appear in front of nagware dialog.
	 * @param title
	 *            of nagware dialog
	 * @param message
	 *            to tell customer about options
	 * @param buyUrl
	 *            URL where shopping cart is located for license purchase.
	 * @param delay
	 *            - between successive dialog pop up (1 minute, for example)
	 * @param callback
	 *            to specify whether customer has demo or full license
	 */
	public Nagware(Window parent, String title, String message,
			final String buyUrl, int delay, DemoLicenseCallback callback) {
		super();
		this.root = parent;
		this.title = title;
		this.message = message;
		this.callback = callback;
		setLayout(new BorderLayout());
		editorPane = new JEditorPane("text/html", "");
		editorPane.setEditable(false);
		LookAndFeel.installColors(editorPane, "Label.background",
				"Label.foreground");
		LookAndFeel.installBorder(editorPane, "Label.border");
		editorPane.setText(message);
		editorPane.setFont(new Font("Courier", Font.ITALIC, 12));
		editorPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		add(new JScrollPane(editorPane), BorderLayout.CENTER);
		JButton button = new JButton("Buy now");
		button.setIcon(new ImageIcon(getClass().getResource("/resources/images/shoppingcart.gif")));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					BrowserControl.displayURL(buyUrl);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		add(button, BorderLayout.SOUTH);

		// This panel is the option pane's message, so the editor and the Buy button appear inside
		// every dialog.
		pane = new JOptionPane(this, JOptionPane.WARNING_MESSAGE,
				JOptionPane.DEFAULT_OPTION, new ImageIcon(getClass().getResource("/resources/images/Caution.gif")),
				null, null);
		editorPane.setPreferredSize(new Dimension(400, 400));
		// The timer runs on a daemon thread, so it does not keep the JVM alive. Its first run
		// comes after delay milliseconds and then repeats every delay milliseconds.
		timer = new Timer(true);

		timer.schedule(new TimerTask() {
			public void run() {
				// Once there is no callback or no demo license, the timer stops for good.
				// showDialog then returns without showing anything.
				if (Nagware.this.callback == null
						|| !Nagware.this.callback.isDemoLicense()) {
					timer.cancel();
				}
				showDialog();
			}
		}, delay, delay);
	}

	public void showDialog() {
		if (callback == null || !callback.isDemoLicense()) {
			return;
		}
		// The dialog is shown only while the parent window is on screen.
		if (root == null || !root.isShowing() || !root.isVisible()) {
			return;
		}
		// The timer thread is not the event thread, so the dialog is built later on the event
		// thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				_showDialog();
			}
		});
	}

	/**
	 * Displays the nagging dialog unless it is already showing.
	 */
	protected void _showDialog() {
		// The modal show() keeps processing events. A tick that arrives while the dialog is open
		// lands here and is dropped instead of stacking a second dialog.
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		// The text is reset because following a link may have replaced the pane's content.
		editorPane.setText(message);
		dialog = pane.createDialog(root, title);
		dialog.setModal(true);
		Dimension d = root.getSize();
		dialog.setBounds(d.width / 2 - getSize().width / 2, d.height / 2
				- getSize().height / 2, 410, 410);
		// pack() replaces the 410x410 size set just above with the preferred size. The location is
		// kept.
		dialog.pack();
		dialog.show();
	}

	protected Window root;
	protected JEditorPane editorPane;
	protected JOptionPane pane;
	protected JDialog dialog;
	protected String title;
	protected String message;
	protected DemoLicenseCallback callback;
	protected Timer timer;
}
