package com.telnorix.util;

/**
 * This exception is thrown when an object called from TimedExec has not
 * completed before the timeout.
 */

public class TimeoutException extends RuntimeException
{
  /**
   * Unchecked, so proxied interface methods can throw it without it being wrapped.
   */
  public TimeoutException ()
  {
    super ();
  }
  public TimeoutException (String msg)
  {
    super (msg);
  }
}
