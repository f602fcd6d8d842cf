/*
 * Writes timestamped lines, tagged with the calling thread's group and name, to a PrintStream that
 * it can also install as System.out and System.err. Each line is flushed at once. With console
 * mode on, each line is also echoed to standard output, unless standard output already is the log.
 */
package com.telnorix.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {    
    public Logger(String file) throws IOException {
        this(file, false, true);
    }
    
    /**
     * append false overwrites an existing file; the one-argument constructor uses that setting and
     * also redirects both standard streams.
     */
    public Logger(String file, boolean append, boolean redirectStdErr) throws IOException {
        this(new PrintStream(new FileOutputStream(file, append)), redirectStdErr);
    }
    
    public Logger(PrintStream logger, boolean redirectStdErr) throws IOException {
        this.logger = logger;
        if (redirectStdErr) {
            System.setOut(logger);
            System.setErr(logger);
        }
        // Records the redirect so that log does not echo a line onto the same stream it was just
        // written to.
        stdout = redirectStdErr;
    }

    /**
     * Closes logger.
     */
    public void close() {
        try {
            logger.close();
        } catch (Exception e) {
        }
    }

    /**
     * prints out the specified object.
     */
    public void log(Object message) {
        // A null message throws NullPointerException here.
        log(message.toString());
    }

    /**
     * prints out the specified string.
     */
    public synchronized void log(String message) {
        String timeStamp = formatter.format(new Date());
        logger.println(timeStamp + " [" + 
                Thread.currentThread().getThreadGroup().getName() + ":" + 
                Thread.currentThread().getName() + "] " + message);
        logger.flush();
        if (console && !stdout) {
            System.out.println(timeStamp + ' ' + message);
            System.out.flush();
        }
    }

    /**
     * prints out the stack trace.
     */
    public synchronized void log(Throwable t) {
        if (t != null) {
            t.printStackTrace(logger);
        }
    }

    /**
     * log error messages.
     */
    public synchronized void log(String message, Throwable t) {
        // Holding the lock across both calls keeps the message and its trace together when several
        // threads log at once; the inner synchronized calls re-enter the same lock.
        log(message);
        log(t);
    }

    /**
     * indicates if console logging is enabled
     */
    public boolean isConsole() {
        return console;
    }
    
    /**
     * enables or disables console logging
     */
    public void setConsole(boolean enableConsole) {
        console = enableConsole;
    }

    private boolean console = false;
    private boolean stdout;
    private PrintStream logger;
    private static final SimpleDateFormat formatter =
            new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
    
}
