package com.telnorix.fcrypt.util;

/**
 * Holds whether the user asked to stop a long task.
 */
public class TaskAborter {
    /**
     * Read and written only under this object's lock, so a worker thread sees a stop request.
     */
    private boolean abort;

    public synchronized void reset() {
        abort = false;
    }

    public synchronized void setAbort(boolean abort) {
        this.abort = abort;
    }

    public synchronized boolean isAbort() {
        return abort;
    }
}
