/*
 * Shows HTML or plain text in a read-only JEditorPane inside an internal frame, with a File menu
 * for saving, printing and closing. The constructor builds the pane, a hyperlink listener that
 * loads clicked links, and the menu whose actions call save, print and close and report any
 * failure through DispatcherSupport. close() removes the listener and sets htmlPane to null, after
 * which save, print and close return at once. The frame is also Printable: page 0 rewraps the
 * pane's text into lines of about LINE_WIDTH characters, and each page draws a title row and a
 * slice of those lines.
 */
package com.telnorix.fcrypt.gui;

import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.CodeViewer;
import com.telnorix.gui.EFileChooser;
import com.telnorix.gui.GenericAction;
import com.telnorix.gui.GenericInternalFrame;
import com.telnorix.gui.GenericMenu;
import com.telnorix.gui.SwingPrinter;
import com.telnorix.tools.tpool.ThreadPool;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.beans.PropertyVetoException;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.text.BreakIterator;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/** This is a simple  Web viewer implemented as JInternalFrame so  that
 * it can be added to  a desktop manager such as  CryptMain. The viewer
 * uses  JEditorPane  to display  a  web page.  The  viewer is  limited
 * because   it  lacks   navigation  buttons   such  as   REFRESH   and
 * GO_HOME. Thus,  it is suitable to  display static web pages,  such as
 * license and about boxes.
 */
public class HtmlViewer extends GenericInternalFrame implements Printable
{
    /**
     * Character limit used by makeLines: a line is closed once the next segment would bring it to
     * 70 characters or more.
     */
    public static final int LINE_WIDTH = 70;
    /**
     * Menu bar holding the File menu; it keeps the viewer so that the menu can hand it to each
     * action.
     */
    public static class MainMenu
	extends JMenuBar
    {
	/**
	 * Label and mnemonic come from ConfigManager keys; items are Save, Print and Close with
	 * separators between them.
	 */
	static class FileMenu
	    extends GenericMenu
	{
	    FileMenu(MainMenu menu)
	    {
		super(ConfigManager.getInstance().getString("plexcrypt.gui.file"));
		this.menu = menu;
		setMnemonic(ConfigManager.getInstance().getChar("plexcrypt.gui.fileMnemonic"));
		add(new SaveAction(menu.viewer));
                addSeparator();
		add(new PrintAction(menu.viewer));
                addSeparator();
		add(new CloseAction(menu.viewer));
	    }
	    private final MainMenu menu;
	}

	public MainMenu(HtmlViewer viewer)
	{
	    this.viewer = viewer;
	    this.setBorder(new BevelBorder(BevelBorder.RAISED));		
	    this.add(new FileMenu(this));
	}

	private final HtmlViewer viewer;	
    }

    
    /**
     * Menu action that saves the viewer's text; any Throwable is reported as an error event
     * instead of reaching the event thread.
     */
    public static class SaveAction
	extends GenericAction
    {
	public SaveAction(HtmlViewer viewer)
	{
	    this.viewer = viewer;
            setName(ConfigManager.getInstance().getString("plexcrypt.gui.save"));
	    setCommand("save");
	    setToolTipText(ConfigManager.getInstance().getString("plexcrypt.gui.saveDesc"));
	    setMnemonic(ConfigManager.getInstance().getChar("plexcrypt.gui.saveMnemonic"));
	}
	
	public void actionPerformed(ActionEvent e)
	{
	    try {
                this.viewer.save();
	    } catch(Throwable ex) {
		DispatcherSupport.getInstance().fireErrorEvent(getClass().getName() + ".actionPerformed failed", ex);
	    }
	}
	
	private final HtmlViewer viewer;
    }

    /**
     * Menu action that calls the viewer's no-argument print(), which passes the pane to
     * SwingPrinter rather than using this class's Printable method.
     */
    public static class PrintAction
	extends GenericAction
    {
	public PrintAction(HtmlViewer viewer)
	{
	    this.viewer = viewer;
            setName(ConfigManager.getInstance().getString("plexcrypt.gui.print"));
	    setCommand("print");
	    setToolTipText(ConfigManager.getInstance().getString("plexcrypt.gui.printDesc"));
	    setMnemonic(ConfigManager.getInstance().getChar("plexcrypt.gui.printMnemonic"));
	}
	
	public void actionPerformed(ActionEvent e)
	{
	    try {
                this.viewer.print();
	    } catch(Throwable ex) {
		DispatcherSupport.getInstance().fireErrorEvent(getClass().getName() + ".actionPerformed failed", ex);
	    }
	}
	private final HtmlViewer viewer;		
    }

    /**
     * Menu action that closes the viewer; failures are reported as error events.
     */
    public static class CloseAction
	extends GenericAction
    {
	public CloseAction(HtmlViewer viewer)
	{
	    this.viewer = viewer;
            setName(ConfigManager.getInstance().getString("plexcrypt.gui.close"));
	    setCommand("close");
	    setToolTipText(ConfigManager.getInstance().getString("plexcrypt.gui.closeDesc"));
	    setMnemonic(ConfigManager.getInstance().getChar("plexcrypt.gui.closeMnemonic"));
	}
	
	public void actionPerformed(ActionEvent e)
	{
	    try {
                this.viewer.close();
	    } catch(Throwable ex) {
		DispatcherSupport.getInstance().fireErrorEvent(getClass().getName() + ".actionPerformed failed", ex);
	    }
	}
	private final HtmlViewer viewer;	
    }

    // ----------------------------------------------------------------------
    // PUBLIC METHODS
    // ----------------------------------------------------------------------
    public HtmlViewer(String title) {
	// The frame can be resized, closed and maximized, but not iconified.
	super(title, true /* resizable */, true /*closeable*/,
	      true /*maximizable*/, false /*iconifiable*/);
        // add frame listener
        this.addInternalFrameListener(new InternalFrameListener () {
                // The following methods are from the InternalFrameListener.
                public void internalFrameActivated(InternalFrameEvent e)
                {
                }
                public void internalFrameDeactivated(InternalFrameEvent e)
                {
                }
                public void internalFrameOpened(InternalFrameEvent e)
                {
                }
                public void internalFrameClosing(InternalFrameEvent e)
                {
                }
                // Closing from the title bar ends here and runs close() to unhook the pane; when
                // close() itself caused the close, htmlPane is already null and this second call
                // returns at once.
                public void internalFrameClosed(InternalFrameEvent e)
                {
                    close();
                }
                public void internalFrameIconified(InternalFrameEvent e)
                {
                }
                public void internalFrameDeiconified(InternalFrameEvent e)
                {
                }
            });

        // The frame is made visible before its content is built, so the content appears in a frame
        // already showing.
        setRequestFocusEnabled(true);
        setVisible(true);

	// The pane must stay read-only, since JEditorPane fires hyperlink events only when it is not
	// editable.
	htmlPane = new JEditorPane();
        htmlPane.setEditable(false);
        JScrollPane htmlView = new JScrollPane(htmlPane);        
        // The scroll view asks for 500 by 400 inside a 600 by 400 frame, with a 5-pixel empty
        // margin.
        htmlView.setPreferredSize(new Dimension(500, 400));
        htmlView.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setSize(new Dimension(600, 400));
        // INSTALL LISTENER
        linkListener = new HyperlinkListener() {
                public void hyperlinkUpdate(HyperlinkEvent e) {
                    // Only clicks act on a link; entering and leaving a link are ignored.
                    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                        // A link inside an HTML frameset is handed to the document, which loads
                        // the target frame itself.
                        if (e instanceof HTMLFrameHyperlinkEvent) {
                            ((HTMLDocument)htmlPane.getDocument()).
                                processHTMLFrameHyperlinkEvent(
                                                               (HTMLFrameHyperlinkEvent)e);
                        } else {
                            // Other links are loaded on a thread from the default pool, and a
                            // failed load is reported as an error event rather than thrown.
                            ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
                                    public void run() {
                                        try {
                                            htmlPane.setPage(e.getURL());
                                        } catch (Throwable t) {
                                            DispatcherSupport.getInstance().fireErrorEvent("HtmlViewer: Error displaying page", t);
                                        }
                                    }
                                });
                        }
                    }
                }
            };
	// The listener is kept in a field so that close() can remove this same instance.
	htmlPane.addHyperlinkListener(linkListener);
        Container c = getContentPane();
        c.setLayout(new BorderLayout());
        c.add(htmlView, BorderLayout.CENTER);
        // The menu is built last; its actions hold this viewer.
        setJMenuBar(new MainMenu(this));
    }

    /**
     * Writes the pane's current text to a file the user picks; for HTML content getText returns
     * the markup. Does nothing after close().
     */
    public synchronized void save() {
	if(this.htmlPane == null) return;
	try {
            // The chooser is given a ConfigManager key and the main window; its use of them is not
            // shown here.
            EFileChooser chooser = new EFileChooser("plexcrypt.shortcuts",
                                                    CryptMain.getInstance());

            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            int returnVal = chooser.showSaveDialog(this);
            // Cancel or a dialog error returns without writing anything.
            if(returnVal != JFileChooser.APPROVE_OPTION) {
                return;
            }
	    File f = chooser.getSelectedFile();
	    if(f == null) return;
	    OutputStream os = 
		new BufferedOutputStream(new FileOutputStream(f));
	    try {
		// The text is encoded with the platform's default charset.
		os.write(this.htmlPane.getText().getBytes());
	    } finally {
		// The stream is closed even when the write fails; that failure then reaches the outer
		// catch and is reported.
		os.close();
	    }
	} catch(Throwable ex) {
	    DispatcherSupport.getInstance().fireErrorEvent("HtmlViewer: Failed to save", ex);
	}
    }

    /**
     * Prints the whole pane through SwingPrinter with an empty title; failures are reported, not
     * thrown.
     */
    public synchronized void print()
    {
	if(this.htmlPane == null) return;	
	try {
            SwingPrinter ps = new SwingPrinter("", 	this.htmlPane);
	    ps.print();
	} catch(Throwable ex) {
	    DispatcherSupport.getInstance().fireErrorEvent("HtmlViewer: Failed to print", ex);
	}
    }

    /**
     * Synchronized, and the null check makes only the first call do any work.
     */
    public synchronized void close()
    {
	if(this.htmlPane == null) return;
	// uninstall listener
	htmlPane.removeHyperlinkListener(linkListener);
	// The pane is cleared before setClosed, so the internalFrameClosed callback's call to close()
	// stops at the null check.
	this.htmlPane = null;
	try {
	    // A vetoing listener makes setClosed throw; the veto is reported, while the hyperlink
	    // listener is already gone and the pane already null.
	    setClosed(true);
	} catch(PropertyVetoException ex) {
	    DispatcherSupport.getInstance().fireErrorEvent("HtmlViewer: Failed to close ", ex);
	}
    }

    /**
     * A null type becomes text/plain. The kit is looked up by the lower-cased type and the content
     * type is set as given, so "Text/HTML" still selects the HTML kit.
     */
    public void setMimeType(String mimeType) {
        if(mimeType == null) {
            mimeType = "text/plain";
        }
        htmlPane.setEditorKit(htmlPane.getEditorKitForContentType(mimeType.toLowerCase()));
        htmlPane.setContentType(mimeType);
    }
    /**
     * The pane reads with its current editor kit, so setMimeType should be called first to get the
     * right parser. The stream is closed only when read succeeds.
     */
    public void setInputStreamContent(InputStream is) throws IOException {
        htmlPane.read(is, null);
        is.close();
    }
    public void setPage(String urlSpec) throws IOException {
        htmlPane.setPage(urlSpec);
    }
    public void setPage(URL url) throws IOException {
        htmlPane.setPage(url);
    }
    public void setTextContent(String msg) {
        htmlPane.setText(msg);
    }

    /**
     * Returns null once close() has run.
     */
    public JEditorPane getViewerPane() {
        return htmlPane;
    }
    
    /**
     * Reads a resource found relative to this class line by line, passes each line through
     * CodeViewer.syntaxHighlight, and wraps the result in html and pre tags. getResource returns
     * null for a name it cannot find, so openStream then throws NullPointerException.
     */
    protected String loadAsHtml(String resourceName) throws IOException {
        CodeViewer cv = new CodeViewer();
        InputStream is = this.getClass().getResource(resourceName).openStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuffer sb = new StringBuffer(1024);
        String line = null;
        try {
            while((line=reader.readLine()) != null) {
                // Each line gets a newline back, since readLine strips it and the pre block needs
                // it to keep the line breaks.
                sb.append(cv.syntaxHighlight(line) + "\n");
            }
        } finally {
            reader.close();
        }
        return "<html><pre>" + sb.toString() + "</pre></html>";
    }

    // ----------------------------------------------------------------------
    // PRINTABLE INTERFACE
    // ----------------------------------------------------------------------
    /**
     * Print the given page as a plain text.
     *
     * @param g A Graphics context on which to draw. 
     * This is really a java.awt.Graphics2D, which has more features.
     *
     * @param pf A description of the page dimensions
     * @param nPage The page number to be formatted. Pages are numbered 
     * starting from zero.
     */
    public int print(Graphics g, PageFormat pf, int nPage) 
    {
	// The finally block disposes the Graphics handed in by the print system after each page.
	try {
	    Graphics2D g2 = (Graphics2D)g;
	    // The origin is moved to the printable area's corner, so drawing at x 0 starts inside the
	    // margins.
	    g2.translate(pf.getImageableX(), pf.getImageableY());
	    FontMetrics fm = g2.getFontMetrics(g2.getFont());
	    // Lines per page is the printable height over the font height, minus 5; a 648-point height
	    // with a 12-point font gives 54 - 5 = 49. With 120 lines, page 3 starts at 147 and gets
	    // NO_SUCH_PAGE.
	    int linesPerPage =
		(int)(pf.getImageableHeight()/fm.getHeight()) - 5;
	    
	    // Break the text into lines
	    if (nPage == 0)
		makeLines();

	    // If the requested page is beyond the end of our lines, return
	    if (nPage * linesPerPage >= this.lines.length)
		return (Printable.NO_SUCH_PAGE);
	    
	    // Otherwise, start a page of output
	    int x = 0, y = 0;
	    // The first row holds the frame's title, drawn with its baseline one font height down.
	    y += fm.getHeight();
	    g2.drawString(this.title, x, y - fm.getDescent());
	    
	    // And output linesPerPage lines of text on this page
	    for (int i = 0;		 i < linesPerPage; i++)
	    {
		// y moves down a row before each line, and each string is drawn at its baseline, font
		// height minus descent.
		y += fm.getHeight();
		if (i + nPage * linesPerPage >= this.lines.length)
		    break;
		g2.drawString(this.lines[i + nPage * linesPerPage], x, y - fm.getDescent());
	    }
	    
	    // Return PAGE_EXISTS to indicate success
	    return (Printable.PAGE_EXISTS);
	} finally {
	    g.dispose();
	}
    }

    // Here's an internal method to break the document text into narrow lines
    protected void makeLines() {
	// The text of the document.
	String textOfDocument = this.htmlPane.getText();

	// We use a BreakIterator to delimit the words
	BreakIterator boundary = BreakIterator.getWordInstance();
	// The word iterator splits the text into words, spaces and punctuation, each as its own
	// segment.
	boundary.setText(textOfDocument);
	
	StringBuffer currentLine = new StringBuffer();
	ArrayList nextLines = new ArrayList();
	int start = boundary.first();
	int end = boundary.next();
	while (end != BreakIterator.DONE) {
	    // The current line is flushed when its length plus the next segment reaches LINE_WIDTH; 66
	    // characters plus a 5-character word gives 71, so the word starts a new line.
	    if (currentLine.length() + (end - start) >= LINE_WIDTH) {
            nextLines.add(currentLine.toString());
            currentLine.setLength(0);
	    }
	    // Every segment, whitespace ones included, is followed by an added space, and that space
	    // counts toward the line length.
	    currentLine.append(textOfDocument.substring(start, end) + ' ');
	    start = end;
	    end = boundary.next();
	}
	// keep the last, partially filled line
	if (currentLine.length() > 0) {
	    nextLines.add(currentLine.toString());
	}
	// The array is read by print(g, pf, nPage); it is rebuilt only for page 0, so the later pages
	// of a print job use the same lines.
	lines = new String[nextLines.size()];
	for(int i=0; i < nextLines.size(); i++) {
	    lines[i] = (String)nextLines.get(i);
	}
    }
    /**
     * Wrapped text for printing; null until page 0 has been printed.
     */
    protected String[] lines;

    /**
     * Null after close(); the setter methods use it without checking.
     */
    protected JEditorPane htmlPane;
    protected HyperlinkListener linkListener;
}
