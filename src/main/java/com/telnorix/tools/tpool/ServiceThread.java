package com.telnorix.tools.tpool;

/**
 * ServiceThread is a Runnable that is used to
 * allocate a specific Service.
 * 
 */
public class ServiceThread implements Runnable {

    /* the service to call */
    private Service service;
    /* the argument passed in from allocateService */
    private Object argument = null;
    /* true if the task has finished */
    private boolean isFinished;
    /* the result of the service */
    private Object result = null;

    /** 
     * Constructor that takes a Service
     * @param service the service to call
     */
    public ServiceThread(Service service) {
        this.service = service;
    }

    /** 
     * Constructor that takes a Service and an Object
     * @param service the service to call
     * @param arg an argument passed into the service
     */
    public ServiceThread(Service service, Object arg) {
        this.argument = arg;
        this.service = service;
    }

    /**
     * method that actually runs the service.
     * User must call getResult to get
     * the result of the method, since this is asynchronous
     */
    public void run() {
        synchronized (this) {
            // This resets the flag before the service starts, so a second run of the same object
            // makes getResult block again until that run completes.
            isFinished = false;
        }
        try {
            result = service.service(argument);
        } finally {
            // This is in finally so that waiters in getResult wake even when the service throws.
            // In that case result keeps its previous value, which is null on the first run.
            synchronized (this) {
                isFinished = true;
                notifyAll();
            }
        }
    }

    /**
     * method that check if the service has been called.
     * @return boolean is true if the service has been
     * called
     */
    public synchronized boolean isFinished() {
        return isFinished;
    }

    /**
     * method to retrieve the result of the service when the
     * service has finished
     * @return Object the opaque service result
     */
    public synchronized Object getResult() {
        // The loop guards against spurious wakeups. It returns at once if run already finished,
        // and it blocks if run has not started yet.
        while (!isFinished()) {
            try {
                wait();
            } catch (InterruptedException ex) {
            }
        }
        return result;
    }
}
