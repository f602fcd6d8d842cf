package com.telnorix.tools.tpool;

/**
 * Service defines a method to carry out work. Users
 * must implement this interface and call ThreadPool to provide
 * a threaded service
 * 
 */
public interface Service {

    /**
     * This method must be implemented by the user
     * @param arg  the argument passed in from
     * the call to ThreadPool
     * @return Object the returned value
     */
    Object service(Object arg);
}
