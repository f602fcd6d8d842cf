/*
 * Sorts three MX records with MxHelper.MxCmp and checks that the lowest preference comes first.
 */
package com.telnorix.mail;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.xbill.DNS.DClass;
import org.xbill.DNS.MXRecord;
import org.xbill.DNS.Name;

/** The order in which MxHelper.lookup hands out the MX hosts. */
public class MxHelperTest {
	static MXRecord mx(int preference, String host) {
		return new MXRecord(new Name("relay.example."), DClass.IN, 3600,
				preference, new Name(host));
	}

	@Test
	public void mxHostsComeInOrderOfPreferenceLowestFirst() {
		ArrayList records = new ArrayList();
		// Added out of order (30, 10, 20), so keeping insertion order or sorting descending fails;
		// after sorting, index i must hold the host numbered i + 1.
		records.add(mx(30, "mx3.relay.example."));
		records.add(mx(10, "mx1.relay.example."));
		records.add(mx(20, "mx2.relay.example."));
		Collections.sort(records, new MxHelper.MxCmp());
		for (int i = 0; i < 3; i++) {
			assertEquals("mx" + (i + 1) + ".relay.example.",
					((MXRecord) records.get(i)).getTarget().toString());
		}
	}
}
