/*
 * Wraps an object in a dynamic proxy so that each call through the proxy runs on a new thread, and
 * the caller waits at most a set number of milliseconds. invoke creates an Invoker for the call,
 * starts a thread for it and blocks in waitUntilCompletedOrTimeout. Whichever of setReply,
 * setException or timedout runs first sets completed and fixes the outcome; getReply then returns
 * the value or throws the stored exception. On timeout the caller gets a TimeoutException, the
 * worker thread is interrupted, and any late result is dropped.
 */
package com.telnorix.util;

import com.telnorix.tools.tpool.ThreadPool;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;

/** 
 * Executes methods on objects and returns an exception if not completed in time.
 */
public class TimedExec implements InvocationHandler
{
  protected class Invoker implements Runnable
  {
    private long started;
    private Throwable exception;
    private Object proxy;
    private Method method;
    private Object []args;
    private Object reply;

    private boolean completed;
    private boolean cancel;
    private Thread thread;

    public Invoker (Object proxy,  Method method, Object args[])
    {
	  this.proxy = proxy;
      this.method = method;
      this.args = args;
      reset();
    }
	public void reset ()
	{
	  started = System.currentTimeMillis();
	  completed = false;
	  cancel = false;
	  reply = null;
	  exception = null;
	  thread = Thread.currentThread ();
	}

    public void cancel()
    {
      cancel = true;
    }

    public void run () 
    {
      try                  
      {
	  // Runs again on the worker thread, so thread now names the thread that timedout interrupts,
	  // and started is the moment the call began running.
	  reset ();

        // The call goes to the wrapped object, not to the proxy. Exceptions it throws arrive
        // wrapped in InvocationTargetException and are unwrapped below.
        Object reply = method.invoke (object, args);
        if (completed)
        {
		  // it's too late, so ignore
          return;
        }
        setReply (reply);
      }
      catch (InvocationTargetException ie)
      {
        setException (ie.getTargetException());
      }
      catch (IllegalAccessException ie)
      {
        System.out.println ("Security error invoking " +method+" on "+proxy.getClass().getName());
        setException (ie);
      }
      catch (Throwable t)
      {
        setException(t);
      }
    }

    /**
     * Waits once for up to timeout ms, and a timeout of 0 waits until notified. If completed is
     * still false after waking, for any reason, the call counts as timed out.
     */
    public synchronized void waitUntilCompletedOrTimeout()
	{
      try
      {
		// the call may already have finished before we got the lock
		if (!completed)
		  wait (timeout);
        if (!completed)
          timedout();
      }
      catch(InterruptedException ie)
      {
        timedout();
      }
	  catch(TimeoutException te)
	  {
	  }
	  catch(Throwable t)
	  {
		System.out.println ("TimedExec.waitUntilCompletedOrTimeout failed " + t);
	  }
    }
    /**
     * Ignored once completed is set, so only the first outcome counts.
     */
    public synchronized void setReply (Object reply)
    {
      if (completed)
	    return;
      this.reply = reply;
      this.completed = true;
      notifyAll();
    }
    public synchronized void setException (Throwable exception)
    {
      if (completed)
	    return;
      this.exception = exception;
      this.completed = true;
      notifyAll();
    }

    /**
     * Stores a TimeoutException with the limit and the elapsed ms, for example "Timed out (10000)
     * [10003]". It then interrupts the worker, which is otherwise left running.
     */
    public synchronized void timedout ()
    {
      if (completed)
	    return;

      long endTime = System.currentTimeMillis();
      long elapsed = (endTime - started);

      this.exception = new TimeoutException ("Timed out (" + 
                                        timeout  + ") [" + elapsed + "]");
	  completed = true;
      this.cancel ();
	  if (thread != null)
	    thread.interrupt ();
    }
    public synchronized Object getReply () throws Throwable
    {
      if (exception != null)
        throw exception;
      return reply;
    }

    public boolean isCompleted()
    {
      return completed;
    }
    public Throwable getException ()
    {
      return exception;
    }
  }

  protected static final SimpleDateFormat dateFormatter = new SimpleDateFormat ("hh:mm:ss");
  private Object object;
  private long timeout;

  public TimedExec (Object obj, long timeoutMillis)
  {
    this.object = obj;
    this.timeout = timeoutMillis;
  }
  public Object newInstance (Class [] interfaces)
  {
    return Proxy.newProxyInstance (object.getClass().getClassLoader(), interfaces, this);
  }
  /**
   * Because this is synchronized, calls through one TimedExec run one at a time, each on a fresh
   * Thread.
   */
  public synchronized Object invoke (Object proxy, Method method, Object args[]) throws Throwable
  {
    Invoker invoker = new Invoker (proxy, method, args);
    Thread thread = new Thread (invoker);

    thread.start ();
    invoker.waitUntilCompletedOrTimeout();

    return invoker.getReply ();
  }

  interface TestI {
    public void print (long delay);
  }
  
  static class TestImpl implements TestI {
	public void print (long delay) 
	{
	  try
	  {
		System.out.println("mx " + StringHelper.join(com.telnorix.util.DnsUtil.getMailExchanger("mail-test.example"), ","));
	  }
      catch(InterruptedException ie)
      {
      }
	  catch (Throwable t)
	  {
		t.printStackTrace ();
	  }
	}
  }

  public static void main (String []args)
  {
    try
    {
      TestI test = new TestImpl ();
      TimedExec timedExec = new TimedExec (test, 10000);
      // Calls print through the proxy 19 times, for delays 500 to 9500 ms, each under a 10000 ms
      // limit.
      TestI timedTest = (TestI)timedExec.newInstance ( new Class[] { TestI.class });
      for (long delay = 500; delay < 10000; delay += 500)
        timedTest.print (delay);
    }
    catch (Throwable t) 
    {
      System.out.println("Main exception: ");
      t.printStackTrace (System.out);
    }
	ThreadPool.getDefaultThreadPool().destroy(true);
  } 
}
