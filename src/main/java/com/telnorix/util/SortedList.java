/*
 * Keeps objects ordered by a Comparator by inserting each one at its binary-search position in a
 * synchronized LinkedList, and every instance method holds the SortedList's own lock. Lookup and
 * removal by object use Collections.binarySearch, so they match when compare returns 0, not by
 * equals. iterator() walks a snapshot copy, while listIterator() hands out the live list.
 */
package com.telnorix.util;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public class SortedList implements Cloneable 
{
	/**
	 * A null comparator makes Collections.binarySearch fall back to the elements' natural
	 * ordering.
	 */
	private Comparator comparator;
	private List       list;   // should be thread-safe.

	public SortedList( Comparator comp ) 
	{
		this.comparator = comp;
		list = Collections.synchronizedList( new LinkedList() );
	}


	/**
	 * Each element goes through add, so the result is sorted by comp whatever order the collection
	 * has.
	 */
	public static SortedList copy( Collection collection, Comparator comp ) 
	{
		SortedList list = new SortedList( comp );
		for( Iterator it = collection.iterator(); it.hasNext(); ) {
			list.add( it.next() );
		}
		return list;
	}

	public static SortedList copy( SortedList other ) {
		return copy( other, other.comparator );
	}

	// copy this list with a different comparator
	public static SortedList copy( SortedList other, Comparator comp ) 
	{
		// Reads other through its snapshot iterator, so other may change meanwhile without
		// disturbing the copy.
		SortedList list = new SortedList( comp );
		for( Iterator it = other.iterator(); it.hasNext(); ) {
			Object obj = it.next();
			list.add( obj );
		}
		return list;
	}
	public synchronized SortedList copy( Comparator comp ) {
		SortedList list = new SortedList( comp );
		for( Iterator it = iterator(); it.hasNext(); ) {
			Object obj = it.next();
			list.add( obj );
		}
		return list;
	}

	public synchronized void add( Object object ) {
		// A hit puts the new object at the equal element's index, so duplicates are kept. A miss
		// returns -(insertion point) - 1, which is turned back here: with [a, c] and b,
		// binarySearch gives -2, so the index is 1 and the list becomes [a, b, c].
		int index = Collections.binarySearch( list, object, comparator );
		if( index < 0 )
			index = -index - 1;
		if( index < 0 ) index = 0;
		list.add( index, object );
	}
	public synchronized void add( java.util.Collection col ) {
		for( Iterator it = col.iterator(); it.hasNext(); ) {
			add( it.next() );
		}
	}

	public synchronized void clear() {
		list.clear();
	}

	public synchronized boolean contains( Object object ) {
		// uses binarysearch for better performance
		int index = Collections.binarySearch( list, object, comparator );
		if( index < 0 ) return false;
		return true;
	} 

	public synchronized Object get( int index ) {
		return list.get( index );
	}
	public synchronized Object getFirst() {
		if( list.size() == 0 ) throw new NoSuchElementException();
		return list.get( 0 );
	}
	public synchronized Object getLast() {
		if( list.size() == 0 ) throw new NoSuchElementException();
		return list.get( list.size()-1 );
	}

	// uses binarysearch for better performance
	public synchronized int indexOf( Object obj ) {
		// When several elements compare equal, which one binarySearch finds is not fixed.
		int index = Collections.binarySearch( list, obj, comparator );
		if( index < 0 ) index = -1;
		return index;
	}

	// iterator for a copy of the elements, so that other threads may change
	// the list meanwhile; its remove() removes the element from this list
	public synchronized Iterator iterator() {
		// The copy is taken under the lock. The iterator's remove() takes the lock again and uses
		// List.remove(Object), which matches by equals rather than by the comparator.
		final Iterator it = new ArrayList( list ).iterator();
		return new Iterator() {
			Object last;
			public boolean hasNext() { return it.hasNext(); }
			public Object next() { return last = it.next(); }
			public void remove() {
				synchronized( SortedList.this ) { list.remove( last ); }
			}
		};
	}

	/**
	 * The lock is released once this returns, so iterating the result is not covered by it; print
	 * iterates while it still holds the lock.
	 */
	public synchronized ListIterator listIterator( int index ) {
		return list.listIterator( index );
	}


	public synchronized boolean remove( Object obj ) {
		int index = Collections.binarySearch( list, obj, comparator );
		if( index >= 0 && index < list.size() ) {
			list.remove( index );
			return true;
		} else {
			return false;
		}

	}
	/**
	 * Negative indexes throw IllegalArgumentException; indexes past the end fail in the list
	 * itself.
	 */
	public synchronized Object remove( int idx ) {
		if( idx < 0 )
			throw new IllegalArgumentException("SortedList.remove got negative index");
		return list.remove( idx );
	}

	public synchronized Object removeFirst() {
		if( list.size() == 0 ) throw new NoSuchElementException();
		return list.remove( 0 );
	}
	public synchronized Object removeLast() {
		if( list.size() == 0 ) throw new NoSuchElementException();
		return list.remove( list.size() - 1 );
	}



	public synchronized int size() {
		return list.size();
	}


	public synchronized void print( PrintStream out ) {
		ListIterator liter = listIterator( 0 );
		while( liter.hasNext() ) {
			out.print( liter.next() + ", " );
		}
		out.println();
	}

	public synchronized Object[] toArray() {
		return list.toArray();
	}


	/**
	 * Adds a string with a String comparator and prints a line when contains finds it.
	 */
	public static void main( String[] as ) {

	
		Comparator comparator = new Comparator() {
			public int compare(Object lhs, Object rhs) throws ClassCastException {
				String l = (String) lhs;
				String r = (String) rhs;
				return l.compareTo(r);
			}
		};
	
		SortedList list = new SortedList(comparator);
		list.add("TEST");
		if(list.contains("TEST")) {
			System.out.println("YESSSSSSSSSS_OTHER");
		}
	}


}
