package com.telnorix.util;

import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * FIFO queue on a Vector; all methods lock the queue itself, and waiting threads are released with
 * notifyAll.
 */
public class Queue extends Vector
{

    public Queue()
    {
        super();
    }

    /**
     * Construct a vector with the given capacity and initial increment.
     * 
     * @param initialCapacity
     *            the initial length of the internal array
     * @param capacityIncrement
     *            the amount to increase the size of the vector by when full
     */

    public Queue(int initialCapacity, int capacityIncrement)
    {
        super(initialCapacity, capacityIncrement);
    }

    /**
     * Construct a vector with the given initial capacity and a capacity increment of zero.
     * 
     * @param initialCapacity
     *            the initial size of the Vector
     */

    public Queue(int initialCapacity)
    {
        super(initialCapacity);
    }

    /**
     * Waits until the queue is empty.
     */

    public synchronized void waitUntilEmpty()
    {
        // Relies on the deQueue methods calling notifyAll when the size reaches zero; plain Vector
        // removals do not notify, so wakeup() is needed after those.
        while (size() != 0)
        {
            try
            {
                // Interrupts are swallowed and the thread keeps waiting.
                wait();
            }
            catch (InterruptedException ex)
            {
                // ignore
            }
        }
    }

    /**
     * Waits until the queue contains at least one element.
     */

    public synchronized void waitUntilNotEmpty()
    {
        while (size() <= 0)
        {
            try
            {
                wait();
            }
            catch (InterruptedException ex)
            {
                // ignore
            }
        }
    }

    /**
     * Wakes up any waiting threads.
     */

    public synchronized void wakeup()
    {
        notifyAll();
    }

    /**
     * Queues an element and releases threads waiting on an empty queue. Will not allow null
     * elements into queue.
     * 
     * @param elt
     *            The element to queue up
     */

    public synchronized void enQueue(Object elt)
    {
        // Nulls are refused so a null from deQueue inside deQueueWait can only mean nothing was
        // taken.
        if (elt == null)
            return;

        addElement(elt);

        // Notifies only on the change from empty to one element; adding to a non-empty queue wakes
        // no one.
        if (size() == 1)
            notifyAll();
    }

    /**
     * Returns (but doesn't remove) the top element
     * 
     * @return The next queue element
     * @exception NoSuchElementException
     *                When queue is empty
     */

    public synchronized Object getTopElement() throws NoSuchElementException
    {
        if (size() > 0)
        {
            Object retval = elementAt(0);

            if (size() == 0)
                notifyAll();

            return retval;
        }

        throw new NoSuchElementException();
    }

    /**
     * Removes the top element from the queue and returns it. If queue is empty then an exception is
     * thrown.
     * 
     * @return Top element of the queue
     * @exception NoSuchElementException
     *                When queue is empty
     */

    public synchronized Object deQueue() throws NoSuchElementException
    {
        if (size() > 0)
        {
            Object retval = elementAt(0);

            removeElementAt(0);

            if (size() == 0)
                notifyAll();

            return retval;
        }

        throw new NoSuchElementException();
    }

    /**
     * Removes the given object from wherever it is in the queue. If null returned then the object
     * wasn't found.
     * 
     * @return Element removed or null
     */

    public synchronized Object deQueue(Object retObject)
            throws NoSuchElementException
    {
        // Matches by equals and removes only the first equal element.
        int retIdx = indexOf(retObject);

        if (retIdx == -1)
            return null;
        else
        {

            if (size() > 0 && retIdx < size())
            {
                Object retval = elementAt(retIdx);

                removeElementAt(retIdx);

                if (size() == 0)
                    notifyAll();

                return retval;
            }

            throw new NoSuchElementException();
        }
    }

    // Waits for an element; throws NoSuchElementException once the condition is set and the queue is empty

    public synchronized Object deQueueWait(LockedCondition cond)
            throws NoSuchElementException
    {
        // The condition is checked only when the queue is empty, so queued elements are still
        // handed out after it is set. Setting it should be followed by wakeup(), since nothing
        // else wakes a waiter on an empty queue.
        while (true)
        {
            Object retObject = null;

            try
            {
                // NoSuchElementException thrown
                retObject = deQueue();
            }
            catch (Exception ex)
            {
                // Ignore
            }

            if (retObject != null)
                return retObject;
            else if (cond.get() == true)
                throw new NoSuchElementException();
            else
            {
                try
                {
                    // Interrupts are swallowed; only the condition ends the wait without an
                    // element.
                    wait();
                }
                catch (InterruptedException ex)
                {
                }
            }
        }
    }

    /**
     * Used by worker threads to wait for an object to be dequeued. Throws NoSuchElementException only
     * when the waiting thread is interrupted, and keeps its interrupt flag set.
     * 
     * @return Object deqeueued
     */

    public synchronized Object deQueueWait() throws NoSuchElementException
    {
        while (true)
        {
            Object retObject = null;

            try
            {
                // NoSuchElementException thrown
                retObject = deQueue();
            }
            catch (Exception ex)
            {
                // Ignore
            }

            if (retObject != null)
                return retObject;
            else
            {
                try
                {
                    wait();
                }
                catch (InterruptedException ex)
                {
                    // Restores the interrupt flag that catching InterruptedException cleared, so
                    // the caller can still see it.
                    Thread.currentThread().interrupt();
                    throw new NoSuchElementException();
                }
            }
        }
    }
}
