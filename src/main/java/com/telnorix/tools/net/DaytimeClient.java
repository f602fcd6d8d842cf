package com.telnorix.tools.net;

import com.telnorix.util.StringHelper;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

// A client for the Daytime service (port 13).
public class DaytimeClient {
	public static final String DEFAULT_HOST = "time-a.nist.gov"; // pick a host
																	// that is
																	// on, if
																	// this one
																	// is down

	public static final long MAX_OFFSET = 12 * 60 * 60 * 1000; // 12 hours
	public static final int PORT = 13;

	public static void main(String args[]) {
		try {
			System.out.println(new Date(currentDate()));
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Returns the system time unless the daytime server's time differs from it
	 * by at least MAX_OFFSET, in which case the server's time is returned.
	 */
	public static long realDate() {
		// The server's time is used only when it differs from the clock by 12 hours or more. Any
		// failure or non-positive result keeps the system time.
		long systemDate = System.currentTimeMillis();
		try {
			long machDate = DaytimeClient.currentDate();
			if (machDate <= 0) {
				return systemDate;
			}
			if (Math.abs(systemDate - machDate) < MAX_OFFSET) {
				return systemDate;
			}
			return machDate;
		} catch (Exception exc) {
			return systemDate;
		}
	}

	public static long currentDate() throws IOException {
		return time();
	}

	public static long time() throws IOException {
		return time(DEFAULT_HOST);
	}

	public static long time(String host) throws IOException {
		Socket socket = new Socket(host, PORT); // Using Java Socket connections
										// (TCP) here,
		// even though UDP might be a better protocol.
		String line = null;
		try {
			// Reads time out after 30 seconds. No connect timeout is set.
			socket.setSoTimeout(30000);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket
					.getInputStream()));
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
					socket.getOutputStream()));
			// Skips blank lines, because a daytime reply can start with an empty line.
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0) {
					break;
				}
			}
			in.close();
			out.close();
		} finally {
			socket.close();
		}
		if (line == null)
			throw new IOException("No time from " + host);
		return parse(line);
	}

	/** Reads the time of a NIST daytime line, which is UTC. */
	static long parse(String line) {
		// Fields are taken by position: data[1] is YY-MM-DD and data[2] is HH:MM:SS.
		String[] data = StringHelper.split(line);
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// clear() zeroes every field, milliseconds included, so only the parsed values count.
		c.clear();
		// 54452 11-05-13 02:41:06 50 0 0 957.6 UTC(NIST) *
		String[] date = StringHelper.split(data[1], "-");
		// For example, "11-05-13" becomes 2011-05-13. Two-digit years only cover 2000 to 2099.
		c.set(Calendar.YEAR, 2000 + Integer.parseInt(date[0]));
		// Calendar months start at zero.
		c.set(Calendar.MONTH, Integer.parseInt(date[1]) - 1);
		c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date[2]));
		// daylight saving flag; not applied
		data[3].equals("00");
		String[] time = StringHelper.split(data[2], ":");
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
		c.set(Calendar.MINUTE, Integer.parseInt(time[1]));
		c.set(Calendar.SECOND, Integer.parseInt(time[2]));
		return c.getTime().getTime();
	}
}
