/*
 * Runs the mains of LruMap, SortedList and DateUtil through runMain and checks what they print,
 * and calls SortedList and DateUtil directly for further cases. LocalHostTest and SmtpUtilTest
 * reuse runMain. The calendars here use the default time zone, and so do the expected values.
 */
package com.telnorix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

import org.junit.Test;

/** The mains of LruMap, SortedList and DateUtil, and the rules they show. */
public class CollectionMainsTest {
	/** Runs the class's main and returns what it printed. */
	public static String runMain(Class mainClass, String[] args) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// Restoring the old stream in finally keeps System.out intact even when main throws; an
		// exception from main arrives wrapped in InvocationTargetException.
		System.setOut(new PrintStream(out, true));
		try {
			Method main = mainClass.getMethod("main", new Class[] { String[].class });
			main.invoke(null, new Object[] { args });
		} finally {
			System.setOut(old);
		}
		// Decoded with the platform default charset.
		return out.toString();
	}

	@Test
	public void lruMapMainKeepsTheTenNewestEntries() throws Exception {
		String out = runMain(LruMap.class, new String[0]);
		// Starts at the last dump of ten entries; keys 10 to 14 must be gone from it and 15 to 19
		// present, so the oldest were dropped.
		String second = out.substring(out.lastIndexOf("------- map.Size 10"));
		for (int i = 10; i < 15; i++) {
			assertTrue(second.indexOf("KEY " + i + ":") == -1);
		}
		for (int i = 15; i < 20; i++) {
			assertTrue(second.indexOf("KEY " + i + ":") != -1);
		}
		assertTrue(out.indexOf("30 ----- value 30") != -1);
		assertTrue(out.indexOf("32 ----- null, contains true") != -1);
	}

	@Test
	public void sortedListMainFindsWhatWasAdded() throws Exception {
		// trim() removes the line end, so the printed text must be exactly this string.
		assertEquals("YESSSSSSSSSS_OTHER", runMain(SortedList.class, new String[0]).trim());
	}

	@Test
	public void aSortedListIteratesWhileAnotherThreadAdds() throws Exception {
		final SortedList list = new SortedList(String.CASE_INSENSITIVE_ORDER);
		list.add("a");
		list.add("b");
		// The iterator is taken before the other thread adds "c"; join makes the add finish first,
		// yet iteration must still give the first two elements in order.
		Iterator it = list.iterator();
		Thread adder = new Thread() {
			public void run() {
				list.add("c");
			}
		};
		adder.start();
		adder.join();
		assertEquals("a", it.next());
		assertEquals("b", it.next());
		assertEquals(3, list.size());
	}

	@Test
	public void dateUtilMainSchedulesEachCase() throws Exception {
		String[] lines = StringHelper.split(runMain(DateUtil.class, new String[0]), "\r\n");
		assertEquals(16, lines.length);
		// The fourth line must be the time this call gives, formatted by Date.toString.
		assertEquals(new Date(DateUtil.getScheduled(10, 0, 1, 3, -11)).toString(), lines[3]);
		Calendar from = new GregorianCalendar(2026, Calendar.DECEMBER, 10, 10, 0);
		Calendar at = Calendar.getInstance();
		// From 10:00, a 20:00 schedule falls later the same day.
		at.setTimeInMillis(DateUtil.getScheduled(20, 0, -1, -1, -1, from.getTime()));
		assertEquals(10, at.get(Calendar.DAY_OF_MONTH));
		assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, at.get(Calendar.MINUTE));
		from.set(Calendar.HOUR_OF_DAY, 21);
		// From 21:00 the 20:00 slot has passed, so the result moves to the next day, the 11th.
		at.setTimeInMillis(DateUtil.getScheduled(20, 0, -1, -1, -1, from.getTime()));
		assertEquals(11, at.get(Calendar.DAY_OF_MONTH));
		assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
		// Midnight after 21:00 is also the next day, not the start of the same one.
		at.setTimeInMillis(DateUtil.getScheduled(0, 0, -1, -1, -1, from.getTime()));
		assertEquals(11, at.get(Calendar.DAY_OF_MONTH));
		assertEquals(0, at.get(Calendar.HOUR_OF_DAY));
	}

	@Test
	public void dateUtilKeepsTheDayAtTheEndOfAMonth() throws Exception {
		Calendar from = new GregorianCalendar(2026, Calendar.FEBRUARY, 10, 12, 0);
		Calendar at = Calendar.getInstance();
		// February has no 31st, so a day of month of 31 moves on to the 31st of March rather than
		// being clamped to February's last day.
		at.setTimeInMillis(DateUtil.getScheduled(9, 0, 31, -1, -1, from.getTime()));
		assertEquals("2026-03-31", new java.sql.Date(at.getTimeInMillis()).toString());
		from.set(Calendar.DAY_OF_MONTH, 25); // a Wednesday, to the next Monday
		at.setTimeInMillis(DateUtil.getScheduled(-1, -1, -1, -1, 1, from.getTime()));
		assertEquals("2026-03-02", new java.sql.Date(at.getTimeInMillis()).toString());
		from.set(Calendar.DAY_OF_MONTH, 31);
		from.set(Calendar.MONTH, Calendar.JANUARY);
		// Adding a month to the 31st of January gives the last day of February.
		at.setTimeInMillis(DateUtil.incrMonth(from.getTimeInMillis()));
		assertEquals("2026-02-28", new java.sql.Date(at.getTimeInMillis()).toString());
		// The text is read as yyyyMMdd; two months are checked, so a month read off by one fails.
		assertEquals("2026-01-15", DateUtil.stringToSQLDate("20260115").toString());
		assertEquals("2026-03-15", DateUtil.stringToSQLDate("20260315").toString());
	}
}
