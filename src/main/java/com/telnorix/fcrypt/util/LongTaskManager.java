/*
 * Tracks nested long-running operations on a stack, firing START and END long-task events through
 * DispatcherSupport for each begin and end, and lets other threads block until no task is open.
 * getInstance lazily creates one shared manager: the debug subclass, which also drives DebugTimer,
 * when the configuration says debug, and the basic one otherwise. Each end pops the most recently
 * begun entry, so begin and end calls must pair up in nested order. Stack access is synchronized
 * on the manager, and the notifyAll in end wakes threads in waitUntilCompleted.
 */
package com.telnorix.fcrypt.util;

import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.event.LongTaskEvent;
import com.telnorix.util.DebugTimer;
import com.telnorix.util.Stack;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Vector;

public class LongTaskManager {
    public interface LongTaskManagerI {
        void begin(Component target, String msg, int estimatedTime);
        void begin(ActionEvent evt, String msg, int estimatedTime);
        void end();
        void print(String msg);
        TaskEntry[] getTasks();
        int getTaskCount();
        void waitUntilCompleted();
    }
    /**
     * One open task. Equality needs the same component and the same message String instance, not
     * just equal text, and hashCode mixes the message with the component when one is present.
     */
    public static class TaskEntry {
        Component component;
        String message;
        int estimatedTime;
        boolean startedPBD;
        TaskEntry(Component component, String msg, int estimatedTime) {
            this.component = component;
            this.message = msg;
            this.estimatedTime = estimatedTime;
        }
        /**
         * Hook that end runs just before the END event; it does nothing here.
         */
        void done() {
        }
        public Component getComponent() {
            return component;
        }
        public String getMessage() {
            return message;
        }
        public int getEstimatedTime() {
            return estimatedTime;
        }
        public String toString() {
            return message + ":" + estimatedTime;
        }
        public boolean equals(Object o) {
            TaskEntry te = (TaskEntry) o;
            return (component == te.component) && (message == te.message);
        }
        public int hashCode() {
            int h = message.hashCode();
            if (component != null) {
                h = h ^ component.hashCode();
            }
            return h;
        }
    }
    private static LongTaskManagerI  instance;

    /**
     * The next getInstance builds a new manager and re-reads the debug setting; tasks still open
     * on the old manager are not carried over.
     */
    public static synchronized void reset() {
        instance = null;
    }

    public synchronized static LongTaskManagerI getInstance() {
        if (instance == null) {
            if (ConfigManager.getInstance().isDebug()) {
                instance = new LongTaskManagerImpl();
            } else {
                instance = new BasicLongTaskManager();
            }
        }
        return instance;
    }
    public static class BasicLongTaskManager implements LongTaskManagerI {
        protected Stack stack = new Stack();
        protected Vector listeners;

		/**
		 * A non-null event's source must be a Component, or the cast throws ClassCastException; a
		 * null event gives a null component. The call to begin(Component) is virtual, so the debug
		 * subclass's override runs too.
		 */
		public synchronized void begin(ActionEvent evt, String msg, int estimatedTime) {
            Component component = null;
            if (evt != null) {
                component = (Component) evt.getSource();
            }
            begin(component, msg, estimatedTime);
        }
        public synchronized void begin(Component component, String msg, int estimatedTime) {
            TaskEntry te = new TaskEntry(component, msg, estimatedTime);
            stack.push(te);
            DispatcherSupport.getInstance().fireLongTaskEvent(LongTaskEvent.START, te);
        }
        public synchronized void end() {
            // Any failure while popping or firing is caught and printed with the current stack
            // size instead of being thrown.
            try {
                TaskEntry te = (TaskEntry) stack.pop();
                te.done();
                DispatcherSupport.getInstance().fireLongTaskEvent(LongTaskEvent.END, te);
            } catch (Throwable t) {
                System.out.println("LongTaskManager.end failed size " + stack.size() + ": " + t);
            } finally {
                // Runs even when end failed, so waiting threads always wake and re-check the stack
                // size.
                notifyAll();
            }
        }
		public synchronized void print(String msg) {
        }
		public synchronized TaskEntry[] getTasks() {
            TaskEntry[] tasks = new TaskEntry[stack.size()];
            int index = 0;
            for (Iterator it = stack.iterator(); it.hasNext();) {
            	TaskEntry entry = (TaskEntry) it.next();
                tasks[index++] = entry;
            }
            return tasks;
        }
		public synchronized int getTaskCount() {
            return stack.size();
        }
        /**
         * Re-checks the size after every wake-up, because notifyAll also fires after failed ends;
         * wait releases the monitor so end can run meanwhile. An interrupt restores the thread's
         * flag and returns early, possibly with tasks still open.
         */
        public synchronized void waitUntilCompleted() {
            while (stack.size() > 0) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
    public final static int LONG_TIME = 5;

    public static class LongTaskManagerImpl extends BasicLongTaskManager {
        /**
         * Private, so only code inside LongTaskManager, here getInstance, can create this debug
         * variant.
         */
        private LongTaskManagerImpl() {
        }
        public void begin(ActionEvent evt, String msg, int estimatedTime) {
            begin(evt != null ? (Component) evt.getSource() : null, msg, estimatedTime);
        }
        public synchronized void begin(Component component, String msg, int estimatedTime) {
            super.begin(component, msg, estimatedTime);
            // The DebugTimer entry is pushed after the task and popped after it in end, so the
            // timer's nesting follows the task stack; since super.end catches its own failures,
            // the pop still happens.
            DebugTimer.getInstance().push(msg);
        }
        public synchronized void end() {
            super.end();
            DebugTimer.getInstance().pop();
        }
        public void print(String msg) {
            DebugTimer.getInstance().print(msg);
        }
        public TaskEntry[] getTasks() {
            return super.getTasks();
        }
        public int getTaskCount() {
            return super.getTaskCount();
        }
        public void waitUntilCompleted() {
            super.waitUntilCompleted();
        }
    }
}
