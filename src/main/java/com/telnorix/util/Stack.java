package com.telnorix.util;

import java.util.NoSuchElementException;
import java.util.Vector;

/** Thread-safe stack mechanism */
@SuppressWarnings("serial")
public class Stack extends Vector {

    /** * Constructs an empty vector so that its internal data array has size
     * <tt>10</tt> and its standard capacity increment is zero. * */
    public Stack() {
        // A Vector subclass, so inherited methods such as add or insertElementAt change it without
        // sending the notifications below.
        super();
    }

    /** * Constructs a vector with the specified capacity and capacity increment.
     * * * @param initialCapacity the initial capacity of the vector. * @param
     * capacityIncrement the amount by which to increase the capacity
     * * when the vector gets expanded automatically. * */
    public Stack(int initialCapacity, int capacityIncrement) {
        super(initialCapacity, capacityIncrement);
    }

    /** * Constructs a vector with the specified initial capacity and with its *
     * capacity increment equal to zero. * * * @param initialCapacity the
     * initial capacity of the vector. * */
    public Stack(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * Lets popWait(LockedCondition) re-check its condition, which is otherwise read only after a
     * notify.
     */
    public synchronized void wakeup() {
        notifyAll();
    }

    /**
     * Pushes a non-null object and wakes up waiters when the stack stops
     * being empty.
     */
    public synchronized void push(final Object object) {
        if (object == null)
            return;
        addElement(object);
        // Waiters for a non-empty stack sleep only while it is empty, so only the 0 to 1 step
        // needs a notify.
        if (size() == 1)
            notifyAll();
    }

    /**
     * Takes from the end (LIFO) and notifies waitUntilEmpty when the last element leaves.
     */
    public synchronized Object pop() throws NoSuchElementException {
        if (size() > 0) {
            Object ret = lastElement();
            removeElementAt(size() - 1);
            if (size() == 0) {
                notifyAll();
            }
            return ret;
        } else {
            throw new NoSuchElementException();
        }
    }

    /**
     * Removes the first element equal to object. Returns null rather than throwing when it is
     * absent.
     */
    public synchronized Object pop(Object object)
            throws NoSuchElementException {
        int pos = indexOf(object);
        if (pos == -1)
            return null;

        if (size() > 0 && pos < size()) {
            Object ret = elementAt(pos);
            removeElementAt(pos);
            if (size() == 0) {
                notifyAll();
            }
            return ret;
        } else {
            throw new NoSuchElementException();
        }
    }

    /**
     * Interrupts are swallowed and clear the thread's interrupt status, so only emptying the stack
     * ends this wait.
     */
    public synchronized void waitUntilEmpty() {
        while (size() != 0) {
            try {
                wait();
            } catch (InterruptedException ie) {
            }
        }
    }

    public synchronized void waitUntilNotEmpty() {
        while (size() <= 0) {
            try {
                wait();
            } catch (InterruptedException ie) {
            }
        }
    }

    /**
     * Throws instead of waiting once lockboolean.get() is true. The flag is checked only on
     * wakeup, so whoever sets it must call wakeup().
     */
    public synchronized Object popWait(LockedCondition lockboolean)
            throws NoSuchElementException {
        Object ret;
        while (true) {
            ret = null;
            try {
                // push never stores null, so a null result here always means the stack was empty.
                ret = pop();
            } catch (Exception e) {
            }
            if (ret == null) {
                if (lockboolean.get()) {
                    throw new NoSuchElementException();
                }
                try {
                    wait();
                } catch (InterruptedException ie) {
                }
            } else {
                return ret;
            }
        }
    }

    /**
     * Blocks until an element arrives; interrupts do not end the wait.
     */
    public synchronized Object popWait() throws NoSuchElementException {
        Object ret;
        while (true) {
            ret = null;
            try {
                ret = pop();
            } catch (Exception e) {
            }
            if (ret == null) {
                try {
                    wait();
                } catch (InterruptedException ie) {
                }
            } else {
                return ret;
            }
        }
    }
}
