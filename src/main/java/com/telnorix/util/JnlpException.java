/*
 * Exception that carries one extra linked exception in its own field, apart from the standard
 * cause, set at construction or later through setNextException. Each printStackTrace overload and
 * toString outputs this exception first and then the linked one.
 */
package com.telnorix.util;

import java.io.PrintStream;
import java.io.PrintWriter;

public class JnlpException extends Exception {
    /**
     * Null until set; while it is null, every override behaves like plain Exception.
     */
    private Exception exception;

    public JnlpException() {
        super();
    }

    public JnlpException(String message) {
        super(message);
    }

    public JnlpException(String message, Exception e) {
        super(message);
        exception = e;
    }

    public void setNextException(Exception e) {
        exception = e;
    }

    public Exception getNextException() {
        return exception;
    }

    public void printStackTrace() {
        if (exception == null) {
            super.printStackTrace();
        } else {
            super.printStackTrace();
            exception.printStackTrace();
        }
    }

    public void printStackTrace(PrintStream s) {
        if (exception == null) {
            super.printStackTrace(s);
        } else {
            super.printStackTrace(s);
            exception.printStackTrace(s);
        }
    }

    public void printStackTrace(PrintWriter s) {
        if (exception == null) {
            super.printStackTrace(s);
        } else {
            super.printStackTrace(s);
            exception.printStackTrace(s);
        }
    }

    /**
     * With a linked exception, the result is this exception's text, a newline, then the linked
     * exception's text.
     */
    public String toString() {
        if (exception == null)
            return super.toString();
        else
            return super.toString() + "\n" + exception.toString();
    }
}
