/*
 * Prints nested, indented BEGIN/END timing lines to standard output, each stamped with the time of
 * day, the thread group and thread name, and the JVM's free and total memory. Callers get a
 * DebugTimerI from getInstance. When the debug flag is on this is a real DebugTimerImpl; otherwise
 * it is a do-nothing NullDebugTimer. Each push must be matched by a pop on the same thread.
 * DebugTimerImpl keeps a stack of Entry start times per thread and an indent count per thread
 * name. Push records the start and deepens the indent, and pop undoes both and prints the elapsed
 * time.
 */
package com.telnorix.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class DebugTimer {
    /**
     * Contract shared by the real and no-op timers, so callers can leave their push/pop calls in
     * place while timing is off.
     */
    public interface DebugTimerI {
        public void push(String name);

        public void pop();

        public void print(String message);
    }

    public final static int MILLIS_IN_SECOND = 1000;

    public final static int MILLIS_IN_MINUTE = 60 * MILLIS_IN_SECOND;

    public final static int MILLIS_IN_HOUR = 60 * MILLIS_IN_MINUTE;

    /**
     * One day is 86,400,000 ms, which still fits in an int.
     */
    public final static int MILLIS_IN_DAY = 24 * MILLIS_IN_HOUR;

    /**
     * Start record for one push: the label and the wall-clock time in ms, which pop subtracts from
     * the current time to get the duration.
     */
    public static class Entry {
        String message;

        long time;

        public Entry(String message) {
            this.message = message;
            time = System.currentTimeMillis();
        }
    }

    /**
     * Returned when debugging is off; every method is empty, so a timing call costs only the call
     * itself.
     */
    public static class NullDebugTimer implements DebugTimerI {
        public final void push(String name) {
        }

        public final void pop() {
        }

        public final void print(String message) {
        }
    }

    public static class DebugTimerImpl implements DebugTimerI {
        /**
         * The BEGIN line is printed before the indent is raised, so it sits at the caller's level
         * and everything printed until the matching pop sits one space deeper.
         */
        public synchronized void push(String name) {
            ((Stack) stack.get()).push(new Entry(name));
            print(name + " BEGIN [" + memoryStats() + "]");
            incIndent();
        }

        public synchronized void pop() {
            try {
                // The indent is lowered before printing so the END line lines up with its BEGIN
                // line.
                decIndent();
                Entry entry = (Entry) ((Stack) stack.get()).pop();
                // An entry started at 1,000 ms and popped at 3,500 ms reports 2,500 ms, formatted
                // by DateUtil.toElapsedString.
                long time = System.currentTimeMillis() - entry.time;
                print(entry.message + " END [" + memoryStats() + "] ("
                        + DateUtil.toElapsedString(time) + ")");
            } catch (Throwable t) {
                System.out.println("DebugTimer.pop failed size "
                        + ((Stack) stack.get()).size() + " : " + t);
            }
        }

        /**
         * Builds the prefix from one space per indent level, the hh:mm:ss time (12-hour clock) and
         * "(group:thread)", then flushes so the line appears at once.
         */
        public final void print(String message) {
            StringBuffer indent = new StringBuffer();
            int ind = getIndent();
            for (int i = 0; i < ind; i++) {
                indent.append(' ');
            }
            indent.append(formatter.format(new Date()));
            indent.append(" (" + Thread.currentThread().getThreadGroup().getName() + ":"
                    + Thread.currentThread().getName() + ")");
            System.out.println(indent.toString() + message);
            System.out.flush();
        }

        /**
         * Stores 0 for a thread name on first use; threads that share a name share one indent
         * count.
         */
        public final int getIndent() {
            Integer indent = null;
            synchronized (indents) {
                String key = Thread.currentThread().getName();
                indent = (Integer) indents.get(key);
                if (indent == null) {
                    indent = new Integer(0);
                    indents.put(key, indent);
                }
            }
            return indent;
        }

        /**
         * Both incIndent and decIndent return the value from before the change and treat a missing
         * entry as 0, so a first decIndent stores -1.
         */
        public final int incIndent() {
            Integer indent = null;
            synchronized (indents) {
                String key = Thread.currentThread().getName();
                indent = (Integer) indents.get(key);
                if (indent == null)
                    indent = new Integer(0);
                Integer next = new Integer(indent + 1);
                indents.put(key, next);
            }
            return indent;
        }

        public final int decIndent() {
            Integer indent = null;
            synchronized (indents) {
                String key = Thread.currentThread().getName();
                indent = (Integer) indents.get(key);
                if (indent == null)
                    indent = new Integer(0);
                Integer next = new Integer(indent - 1);
                indents.put(key, next);
            }
            return indent;
        }

        /**
         * Private, so instances come only from DebugTimer's getInstance, setDebug and
         * getImplInstance.
         */
        private DebugTimerImpl() {
        }

        /**
         * Indent counts keyed by thread name; every access synchronizes on this table.
         */
        Hashtable indents = new Hashtable();

        // one stack per thread, as the indents are
        private ThreadLocal stack = new ThreadLocal() {
            protected Object initialValue() {
                return new Stack();
            }
        };
    }

    /**
     * Drops the cached timer so the next getInstance chooses again from the current debug flag.
     */
    public static synchronized void reset() {
        instance = null;
    }

    /**
     * Swaps an already created timer to the other kind; if none exists yet, only the flag changes
     * and getInstance applies it later. A newly made DebugTimerImpl starts with no open entries or
     * indents.
     */
    public static void setDebug(boolean debug) {
        if (debug) {
            if (instance instanceof NullDebugTimer) {
                instance = new DebugTimerImpl();
            }
        } else {
            if (instance instanceof DebugTimerImpl) {
                instance = new NullDebugTimer();
            }
        }
        DebugTimer.debug = debug;
    }

    /**
     * Heap in kilobytes, e.g. 2,048,000 bytes free of 8,192,000 gives "2000K/8000K".
     */
    private static String memoryStats() {
        return (Runtime.getRuntime().freeMemory() / 1024) + "K" + "/"
                + (Runtime.getRuntime().totalMemory() / 1024) + "K";
    }

    public static synchronized DebugTimerI getInstance() {
        if (instance == null) {
            if (debug) {
                instance = new DebugTimerImpl();
            } else {
                instance = new NullDebugTimer();
            }
        }
        return instance;
    }

    /**
     * A separate cached DebugTimerImpl that ignores the debug flag and shares nothing with
     * instance.
     */
    public static synchronized DebugTimerI getImplInstance() {
        if (implInstance == null) {
            implInstance = new DebugTimerImpl();
        }
        return implInstance;
    }

    /**
     * Only the exact value "true" of the debug system property turns timing on; if the property is
     * absent it defaults to "false".
     */
    private static boolean debug = "true".equals(System
            .getProperty("debug", "false"));

    private static DebugTimerI instance;

    private static DebugTimerImpl implInstance;

    private final static SimpleDateFormat formatter = new SimpleDateFormat(
            "hh:mm:ss");
}
