package com.telnorix.tools.tpool;

/**
 * ThreadPoolMonitor monitors ThreadPool and kills excessive idle threads. The
 * role is to delete the excessive idle threads
 * 
 */
class ThreadPoolMonitor extends Thread {
    private ThreadPool threadPool;

    /**
     * Constructor that initializes parameters as a low priority daemon thread.
     */
    ThreadPoolMonitor(ThreadPool threadPool) {
        super(threadPool.getThreadGroup(), "ThreadPoolMonitor");
        this.threadPool = threadPool;
        // Daemon status keeps the monitor from holding the JVM open. Low priority keeps it behind
        // the workers.
        this.setDaemon(true);
        this.setPriority(Thread.MIN_PRIORITY);
    }

    /**
     * Run method that checks if the total number of idle threads is too high.
     */
    public void run() {
        // The loop stops only when shutdown is set by destroy.
        while (!threadPool.isShutdown()) {
            try {
                // For example, 40 free workers with maxIdleThreads 33 delete 7. A negative result
                // deletes nothing.
                int nidle =
                    threadPool.getFreeThreadCount()
                        - threadPool.getMaxIdleThreads();
                // delete the excess idle threads
                if (nidle > 0) {
                    threadPool.delThreads(nidle);
                }
                try {
                    Thread.sleep(10000L); // sleep for ten seconds
                } catch (InterruptedException ex) {
                }
            } catch (Throwable t) {
                // Catching Throwable keeps the monitor alive after a failed pass.
                t.printStackTrace(System.out);
            }
        }
    }
}
