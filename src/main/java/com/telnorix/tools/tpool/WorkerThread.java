package com.telnorix.tools.tpool;

/**
 * WorkerThread is a threaded object that contains a Thread and a Runnable.
 * Users do not pass in a thread object. WorkerThread can be assigned Runnable
 * object to execute.
 * 
 * 
 */
class WorkerThread extends Thread {
    // The name of the worker thread
    protected String _name;
    protected ThreadPool _threadPool;

    // A boolean denoting information on the status of the thread.
    protected boolean _active;
    protected Runnable _runnable;
    protected int _priority;
    protected boolean _die;

    /**
     * Only gives package level access to the worker thread, keeps worker
     * threads from being accessed by outside threads.
     */
    WorkerThread(ThreadPool threadPool, String name) {
        super(threadPool.getThreadGroup(), name);
        // This is kept so the id name can be restored when activate gets a null or empty name.
        _name = name;
        _threadPool = threadPool;

        _active = false;
    }

    /**
     * Return the boolean value representing the status of the thread.
     */
    public synchronized boolean isActive() {
        return _active;
    }

    public synchronized void activate(String name, Runnable runnable,
        int priority) {
        // A worker carries one job at a time.
        if (_active) {
            throw new IllegalArgumentException("WorkerThread is already allocated");
        }
        if (name == null || name.length() <= 0) {
            // use default name
            this.setName(_name);
        } else {
            this.setName(name);
        }
        // _active is set by the worker's own thread in run, not here, so isActive stays false
        // until run picks up the job.
        this._runnable = runnable;
        this._priority = priority;
        // This wakes the idle wait in run.
        notify();
    }

    public void run() {
        while (!_die) {
            // Shutdown is checked each round, so a worker leaves after its current job once the
            // pool is shut down.
            if (_threadPool.isShutdown()) {
                return;
            }
            synchronized (this) {
                while (_runnable == null) {
                    try {
                        wait();
                    } catch (InterruptedException ex) {
                    }
                    // After any wakeup, die or shutdown ends the thread even with no job assigned.
                    if (_die || _threadPool.isShutdown()) {
                        return;
                    }
                }
                _active = true;
            }
            try {
                // _priority is reset to 0 after each job, and this check leaves the priority
                // unchanged if no valid value was set.
                if (_priority >= Thread.MIN_PRIORITY
                    && _priority <= Thread.MAX_PRIORITY) {
                    super.setPriority(_priority);
                }
                _runnable.run();
            } catch (Throwable t) {
                t.printStackTrace(System.out);
            } finally {
                _runnable = null;
                _active = false;
                _priority = 0;
                // This returns the worker to the pool's queue and decrements numAllocated. The
                // thread then loops to wait for its next job.
                _threadPool.deallocateThread(this);
            }
        }
    }

    public synchronized void die() {
        _die = true;
        // This wakes an idle worker so run sees _die and returns.
        notify();
    }

    public String toString() {
        return "WorkerThread(" + super.toString() + ", active " + _active
            + ",priority "
            + _priority + ":@" + this.hashCode() + ")";
    }
}
