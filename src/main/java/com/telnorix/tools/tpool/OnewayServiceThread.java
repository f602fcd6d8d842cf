package com.telnorix.tools.tpool;

/**
 * OnewayServiceThread is a Runnable that is used to
 * allocate a specific OnewayService.
 * 
 */
public class OnewayServiceThread implements Runnable {

    /* the service to call */
    private OnewayService service;
    /* the argument passed in from allocateOnewayService */
    private Object argument = null;

    /** 
     * Constructor that takes a Service
     * @param service the oneway service to call
     */
    public OnewayServiceThread(OnewayService service) {
        this.service = service;
    }

    /** 
     * Constructor that takes a Service and an Object
     * @param service the oneway service to call
     * @param arg an argument passed into the oneway service
     */
    public OnewayServiceThread(OnewayService service, Object arg) {
        this.argument = arg;
        this.service = service;
    }

    /**
     * Call the service method, with the argument
     */
    public void run() {
        // Nothing is returned to the caller. An exception thrown by the service propagates out of
        // run(). When the pool runs it, WorkerThread catches and prints it.
        service.service(argument);
    }
}
