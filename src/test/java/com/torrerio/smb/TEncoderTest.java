/*
 * Checks TEncoder output: the short "~sender~" form, the "smb0#exchange#" prefix once a non-empty
 * target exchange is set, and the fixed decimal places of the location fields.
 */
package com.torrerio.smb;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class TEncoderTest {

	@Test
	public void testShortForm() {
		TEncoder encoder = new TEncoder();
		encoder.setSender("a");
		assertEquals("~a~hi", encoder.Encode("hi"));
		assertEquals("~a~^stop^", encoder.EncodeCommand("stop"));
		// An empty target exchange keeps the short form.
		encoder.setTargetExchange("");
		assertEquals("~a~hi", encoder.Encode("hi"));
	}

	@Test
	public void testTargetExchange() {
		TEncoder encoder = new TEncoder();
		encoder.setSender("a");
		encoder.setTargetExchange("b");
		assertEquals("smb0#b#~a~hi", encoder.Encode("hi"));
		assertEquals("smb0#b#~a~^stop^", encoder.EncodeCommand("stop"));
		assertEquals("smb0#b#~a~&1.00000,2.00000,3.00,4.0,5.0,6&",
				encoder.Encode(1, 2, 3, 4, 5, 6));
	}

	@Test
	public void testLocationNumberFormat() {
		TEncoder encoder = new TEncoder();
		encoder.setSender("a");
		// x and y are rounded to 5 places, z to 2, and speed and azimuth to 1: 1.123456 becomes
		// 1.12346 and 5.06 becomes 5.1.
		assertEquals("~a~&1.12346,-2.50000,3.46,4.0,5.1,0&",
				encoder.Encode(1.123456, -2.5, 3.456, 4.04, 5.06, 0));
		// The decoder reads '.' decimals, whatever the default locale.
		Locale locale = Locale.getDefault();
		// A German locale writes ',' as the decimal mark, which would clash with the field
		// separator.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("~a~&1.50000,2.00000,3.00,4.0,5.0,6&", encoder.Encode(1.5, 2, 3, 4, 5, 6));
		} finally {
			Locale.setDefault(locale);
		}
	}
}
