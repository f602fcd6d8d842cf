/*
 * Runs main in a separate JVM through JavaProcess. main builds an AbstractManager marked dirty
 * whose save always throws, then finds the thread whose stack holds AbstractManager$SaverThread
 * and interrupts it. After a second it prints the count of save calls. The test expects the
 * IOException in the output and exactly one save.
 */
package com.telnorix.fcrypt;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.junit.Test;

public class AbstractManagerTest {
	static int saves;

	/** A manager whose save fails; its saver is woken from its first wait. */
	public static void main(String[] args) throws Exception {
		new AbstractManager() {
			{
				dirty = true;
			}

			public void save() throws Exception {
				saves++;
				throw new IOException("disk full");
			}
		};
		Thread saver = null;
		// Looks up to 50 times, 100 ms apart, for a thread running inside the saver class.
		for (int i = 0; i < 50 && saver == null; i++) {
			Thread.sleep(100);
			for (Iterator it = Thread.getAllStackTraces().entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				StackTraceElement[] stack = (StackTraceElement[]) entry.getValue();
				for (int j = 0; j < stack.length; j++) {
					if (stack[j].getClassName().endsWith("AbstractManager$SaverThread")) {
						saver = (Thread) entry.getKey();
					}
				}
			}
		}
		saver.interrupt();
		Thread.sleep(1000);
		System.out.println("saves " + saves);
		System.exit(0);
	}

	@Test
	public void aFailedSaveIsReportedAndTriedAgainAMinuteLater() throws Exception {
		String output = JavaProcess.main(new File("."), AbstractManagerTest.class.getName(),
				new String[0]).output;
		assertTrue(output, output.indexOf("java.io.IOException: disk full") != -1
				&& output.indexOf("\nsaves 1\n") != -1);
	}
}
