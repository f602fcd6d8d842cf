package com.telnorix.tools.tpool;

import com.telnorix.util.LockedCondition;
import com.telnorix.util.Queue;

import java.util.NoSuchElementException;

/**
 * Thread Pool manages a number of threads that are available to be allocated
 * by the user. The pool is initially filled with initialCapacity threads and
 * creates more on demand, up to maxCapacity. A monitor thread wakes up every
 * 10 seconds to delete idle threads beyond maxIdleThreads.
 * 
 */
public class ThreadPool extends Queue {

    protected int initialCapacity;
    protected int creationRate;
    protected int maxCapacity;
    protected int maxIdleThreads;

    protected ThreadGroup threadGroup;
    public static final ThreadGroup DEFAULT_THREAD_GROUP =
        new ThreadGroup("TPool");
    protected boolean shutdown;
    protected LockedCondition queueLock;

    // Default, global Thread Pool
    protected static ThreadPool defaultThreadPool = null;

    protected ThreadPoolMonitor monitor;

    // The id for the next thread in the pool
    protected int nextThreadId;

    // The number of threads allocated at any given time.
    protected int numAllocated;

    // Default maximum number of threads.
    static final public int MAX_THREADS = 128;

    public ThreadPool() {
        this(DEFAULT_THREAD_GROUP, 1, 1, MAX_THREADS, true);
    }

    public ThreadPool(boolean startThreads) {
        this(DEFAULT_THREAD_GROUP, 1, 1, MAX_THREADS, startThreads);
    }

    public ThreadPool(ThreadGroup group) {
        this(group, 1, 1, MAX_THREADS, true);
    }

    public ThreadPool(ThreadGroup group, boolean startThreads) {
        this(group, 1, 1, MAX_THREADS, startThreads);
    }

    public ThreadPool(int maxThreads) {
        this(DEFAULT_THREAD_GROUP, 1, 1, maxThreads, true);
    }

    public ThreadPool(ThreadGroup group, int maxThreads) {
        this(group, 1, 1, maxThreads, true);
    }

    public ThreadPool(ThreadGroup group, int initCapacity,
        int creationRate, int maxCapacity) {
        this(group, initCapacity, creationRate, maxCapacity, true);
    }

    /** 
     * Constructor that initializes data members, creates initCapacity worker
     * threads and starts the monitor.
     * @param threadGroup the thread group for the created threads
     * @param initCapacity the initial number of workers in the pool
     * @param creationRate the number of workers created on demand
     * when no worker is available. The maximum amount created is maxCapacity
     * @param maxCapacity maximum number of workers created in the pool
     * @param startThreads is true if the threads are to be started
     */
    public ThreadPool(ThreadGroup threadGroup, int initCapacity,
        int creationRate, int maxCapacity, boolean startThreads) {
        // The queue holds only idle workers. Allocated workers leave it and are counted in
        // numAllocated.
        super(initCapacity);
        this.initialCapacity = initCapacity;
        this.creationRate = creationRate;
        this.maxCapacity = maxCapacity;
        // maxCapacity is never below initCapacity. For example, init 10 and max 4 give a
        // maxCapacity of 10.
        if (this.maxCapacity < initCapacity) {
            this.maxCapacity = initCapacity;
        }
        this.threadGroup = threadGroup;
        // Set the max idle threads to a quarter of maxCapacity
        maxIdleThreads = (this.maxCapacity / 4) + 1;
        queueLock = new LockedCondition();
        setCloseQueue(false); // open the queue
        setShutdown(false); // not in shutdown mode
        // With startThreads false the workers are queued but not started.
        addThreads(initCapacity, startThreads);
        monitor = new ThreadPoolMonitor(this);
        monitor.start();
    }

    /**
     * Allocate a thread with a Runnable.
     */
    public Thread allocateThread(Runnable runnable) {
        return allocateThread(runnable, "", Thread.NORM_PRIORITY);
    }

    /**
     * Allocate a thread with Runnable and a String for the name.
     */
    public Thread allocateThread(Runnable runnable, String threadName) {
        return allocateThread(runnable, threadName, Thread.NORM_PRIORITY);
    }

    /**
     * Allocate a thread with a Runnable, name, and a prority.
     */
    public synchronized Thread allocateThread(Runnable runnable,
        String threadName, int priority) {
        if (runnable == null) {
            throw new IllegalArgumentException("null Runnable passed in "
                + "allocateThread");
        }
        if (threadName == null) {
            threadName = "";
        }
        if (priority < Thread.MIN_PRIORITY || priority > Thread.MAX_PRIORITY) {
            throw new IllegalArgumentException("illegal priority passed in "
                + "allocateThread");
        }
        // This becomes true once the queue is closed, before shutdown is set, so destroy refuses
        // new work during its wait.
        if (isShutdownInProgress()) {
            return null;
        } else if (size() == 0 && getTotalThreadCount() < getMaxCapacity()) {
            addThreads(creationRate, true);
        }
        try {
            // When deQueueWait throws NoSuchElementException, the caller gets null instead of a
            // thread.
            WorkerThread thread = (WorkerThread) deQueueWait(queueLock);
            thread.activate(threadName, runnable, priority);
            // The worker has left the queue, so it is counted here until deallocateThread moves it
            // back.
            numAllocated++;
            notify();
            return thread;
        } catch (NoSuchElementException ex) {
            // Return null if no more threads in queue
            return null;
        }
    }

    /**
     * Allocate a thread with a ServiceThread.
     * @param service the service to call
     * @return a ServiceThread or null if no one is available
     */
    public ServiceThread allocateService(Service service,
        Object argument) {
        return allocateService(service, argument, "", Thread.NORM_PRIORITY);
    }

    /**
     * Allocate a thread with a ServiceThread and a String for the name.
     * @param service the service to call
     * @param threadName the name for the created thread
     * @return a ServiceThread or null if no one is available
     */
    public ServiceThread allocateService(Service service,
        Object argument, String threadName) {
        return allocateService(service, argument, threadName,
            Thread.NORM_PRIORITY);
    }

    /**
     * Allocate a thread with a ServiceThread, name, and a prority.
     * @param service the service to call
     * @param threadName the name for the created thread
     * @param priority the priority to use when running the ServiceThread
     * @return a ServiceThread or null if no one is available
     */
    public ServiceThread allocateService(Service service,
        Object argument, String threadName, int priority) {
        // Create the new ServiceThread
        ServiceThread serviceThread = new ServiceThread(service, argument);
        // Allocate the thread, and if allocated send this thread back
        if (allocateThread(serviceThread, threadName, priority) != null) {
            return serviceThread;
        } else {
            return null;
        }
    }

    /**
     * Allocate a thread with a OnewayServiceThread.
     * @param service the Oneway service to call
     * @return an OnewayServiceThread or null if no one is available
     */
    public OnewayServiceThread allocateOnewayService(
        OnewayService service, Object argument) {
        return allocateOnewayService(service, argument, "",
            Thread.NORM_PRIORITY);
    }

    /**
     * Allocate a thread with a Oneway ServiceThread and a String for the name.
     * @param service the OnewayService to call
     * @param threadName the name for the created thread
     * @return an OnewayServiceThread or null if no one is available
     */
    public OnewayServiceThread allocateOnewayService(
        OnewayService service, Object argument, String threadName) {
        return allocateOnewayService(service, argument, threadName,
            Thread.NORM_PRIORITY);
    }

    /**
     * Allocate a thread with a Oneway ServiceThread, name, and a prority.
     * @param service the OnewayService to call
     * @param threadName the name for the created thread
     * @param priority the priority to use when running the 
     * OnewayServiceThread
     * @return an OnewayServiceThread or null if no one is available
     */
    public OnewayServiceThread allocateOnewayService(
        OnewayService service, Object argument, String threadName,
        int priority) {
        // Create the new OnewayServiceThread
        OnewayServiceThread serviceThread =
            new OnewayServiceThread(service, argument);
        // Allocate the thread, and if allocated send this thread back
        if (allocateThread(serviceThread, threadName, priority) != null) {
            return serviceThread;
        } else {
            return null;
        }
    }

    public int getCreationRate() {
        return creationRate;
    }

    public synchronized int getFreeThreadCount() {
        // This is total minus busy. Busy includes queued workers that still report active.
        return getTotalThreadCount() - getBusyThreads();
    }

    public int getMaxIdleThreads() {
        return maxIdleThreads;
    }

    public synchronized int getTotalThreadCount() {
        return size() + numAllocated;
    }

    public synchronized int getBusyThreads() {
        // allocated workers have left the queue
        int cnt = numAllocated;
        try {
            for (int i = 0; i < size(); i++) {
                WorkerThread thread = (WorkerThread) elementAt(i);

                if (thread.isActive()) {
                    cnt++;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace(System.out);
            // This returns -1 if walking the queue throws.
            return -1;
        }
        return cnt;
    }

    public synchronized void setMaxIdleThreads(int val) {
        if (val < 0) {
            throw new IllegalArgumentException("max threads cannot be negative "
                + val);
        }
        maxIdleThreads = val;
    }

    public synchronized boolean destroy(boolean bWaitUntilFinished) {

        if (isShutdownInProgress()) {
            // This returns false if the queue is already closed or the pool is shut down.
            return false;
        }
        // close the queue to disable more threads from being allocated
        setCloseQueue(true);

        // wait till all "active" threads are guaranteed to be done
        if (bWaitUntilFinished) {
            // wait() inside releases this pool's lock, so finishing workers can enter
            // deallocateThread and decrement numAllocated.
            waitUntilFinished();
        }
        // kill all of the idle threads
        delThreads(size());
        // Setting shutdown ends the monitor loop and lets workers that wake or loop return.
        setShutdown(true);
        return true;
    }

    public synchronized int getMaxCapacity() {
        return maxCapacity;
    }

    public synchronized void setMaxCapacity(int val) {
        if (val <= 0) {
            throw new IllegalArgumentException("Illegal capacity " + val);
        }
        maxCapacity = val;
    }

    public synchronized void setCreationRate(int val) {
        creationRate = val;
    }

    public ThreadGroup getThreadGroup() {
        return threadGroup;
    }

    public synchronized boolean isShutdownInProgress() {
        return queueLock.get() || shutdown;
    }

    public synchronized boolean isShutdown() {
        return shutdown;
    }

    public static synchronized ThreadPool getDefaultThreadPool() {
        if (defaultThreadPool == null) {
            // The default pool is created lazily, once, under the class lock.
            defaultThreadPool = new ThreadPool(DEFAULT_THREAD_GROUP);
        }
        return defaultThreadPool;
    }

    /***************************************************************************
     * Protected members
    **************************************************************************/

    protected synchronized void setCloseQueue(boolean val) {
        queueLock.set(val);
    }

    protected void setShutdown(boolean val) {
        shutdown = val;
    }

    protected synchronized void addThreads(int threadsToCreate,
        boolean startThreads) {
        // Idle queued workers are not subtracted. For example, with max 128, 126 allocated and
        // rate 5, two threads are created.
        int availCapacity = maxCapacity - numAllocated;

        if (availCapacity > threadsToCreate) {
            // we can create the ideal number of threads
            availCapacity = threadsToCreate;
        }

        if (availCapacity <= 0) {
            return;
        }
        try {
            for (int i = 0; i < availCapacity; i++) {
                Thread thread =
                    new WorkerThread(this, Integer.toString(nextThreadId));

                enQueue(thread);

                if (startThreads) {
                    thread.start();
                }
                // Thread names are consecutive ids starting at "0", never reused.
                nextThreadId++;
            }
        } catch (Throwable t) {
            // An exception stops creation partway. Threads already queued stay.
            t.printStackTrace(System.out);
        }
    }

    protected synchronized void waitUntilFinished() {
        // This is woken by the notify in deallocateThread.
        while (numAllocated > 0) {
            try {
                wait();
            } catch (InterruptedException ex) {
            }
        }
    }

    protected synchronized void deallocateThread(WorkerThread workerThread) {
        // The worker goes back to the queue, so it is idle and can be allocated again.
        numAllocated--;
        enQueue(workerThread);
        // This wakes one thread waiting on the pool, such as waitUntilFinished.
        notify();
    }

    /**
     * Allow to kill worker threads here
     */
    public synchronized boolean delThreads(int threadsToDel) {
        WorkerThread thread;

        // If the queue runs short, the NoSuchElementException is ignored, so fewer than
        // threadsToDel may die. The method always returns true.
        for (int i = 0; i < threadsToDel; i++) {
            try {
                thread = (WorkerThread) deQueue();
                thread.die();
            } catch (NoSuchElementException ex) {
            }
        }
        return true;
    }
}
