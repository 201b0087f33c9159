/*
 * Checks TDecoder on hand-written messages: the sender sits between '~', a command between '^',
 * location fields between '&', and an optional "smb0#exchange#" prefix.
 */
package com.torrerio.smb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TDecoderTest {

	@Test
	public void testGetTag() {
		assertEquals("bob", TDecoder.GetTag("~bob~hi", "~"));
		assertEquals("1,2", TDecoder.GetTag("~a~&1,2&", "&"));
		// An empty tag gives null, not "".
		assertNull(TDecoder.GetTag("~~hi", "~"));
		assertNull(TDecoder.GetTag("~bob", "~"));
		assertNull(TDecoder.GetTag("hi", "^"));
	}

	@Test
	public void testParsingLocation() {
		SMBLocation loc = TDecoder.ParsingLocation("1.5,2.5,3,4,5,6");
		assertEquals(1.5, loc.x, 0);
		assertEquals(2.5, loc.y, 0);
		assertEquals(3, loc.z, 0);
		assertEquals(4, loc.speed, 0);
		assertEquals(5, loc.azimuth, 0);
		assertEquals(6, loc.nOption);

		// A field that fails to parse keeps the fields before it.
		loc = TDecoder.ParsingLocation("1,2,abc,4");
		assertEquals(1, loc.x, 0);
		assertEquals(2, loc.y, 0);
		assertEquals(0, loc.z, 0);
		assertEquals(0, loc.speed, 0);
		assertEquals(-1, loc.nOption);

		// Fewer than two fields gives null.
		assertNull(TDecoder.ParsingLocation("1"));
		assertNull(TDecoder.ParsingLocation(null));
	}

	@Test
	public void testParsingText() {
		assertEquals("hello", TDecoder.ParsingText("~bob~hello"));
		assertEquals("hi", TDecoder.ParsingText("smb0#ex#~a~hi"));
		assertEquals("plain", TDecoder.ParsingText("plain"));
		// A command or location message has no text, so the result is "", not null.
		assertEquals("", TDecoder.ParsingText("~a~^stop^"));
		assertEquals("", TDecoder.ParsingText("~a~&1,2&"));
		assertNull(TDecoder.Parsing(null));
	}
}
