package com.telnorix.tools.tpool;

/**
 * OnewayService defines a method to carry out work. Users
 * implement this method and call ThreadPool to provide
 * a threaded service
 * 
 */
public interface OnewayService {
    /**
     * This method must be implemented by the user
     * @param arg  the argument passed in from
     * the call to ThreadPool
     * 
     */
    void service(Object arg);
}
