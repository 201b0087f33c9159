package com.torrerio.smb;

/**
 * Class for parsing SMBMessage
 */
public class TDecoder {

	/**
	 * @param strMsg
	 *            "strMsg" received from RabbitMQ
	 * @return SMBMessage Corresponding "strMsg"
	 */
	public static SMBMessage Parsing(String strMsg) {
		SMBMessage smbMsg = null;
		if (strMsg != null) {
			smbMsg = new SMBMessage();

			// Ready for parse Message
			smbMsg.strSender = GetTag(strMsg, "~");

			smbMsg.strLocation = GetTag(strMsg, "&");

			smbMsg.strCommand = GetTag(strMsg, "^");

			smbMsg.strSms = ParsingText(strMsg);

			// Parsing Location Information
			smbMsg.Location = ParsingLocation(smbMsg.strLocation);
		}
		return smbMsg;
	}

	/**
	 * Parse a Segment datas for Message
	 * 
	 * @param strMsg
	 *            "strMsg" received from RabbitMQ
	 * @param strTagKey
	 *            Mark of a piece of Data in Message
	 * @return A Segment Information From "strMsg" By "strTagKey"
	 */
	static String GetTag(String strMsg, String strTagKey) {
		// Returns the text between the first two occurrences of the key. Example: "~bob~hi" with
		// "~" gives "bob". "~~" or a single marker gives null.
		int nPos0 = strMsg.indexOf(strTagKey);
		if (nPos0 >= 0) {
			nPos0++;
			int nPos1 = strMsg.indexOf(strTagKey, nPos0);
			if (nPos1 > nPos0) {
				return strMsg.substring(nPos0, nPos1);
			}
		}
		return null;
	}

	/**
	 * Parse a Segment datas for Location Information
	 * 
	 * @param strLocMsg
	 *            Selected datas from "strMsg" received from RabbitMQ
	 * @return Location Information From "strMsg"
	 */
	static SMBLocation ParsingLocation(String strLocMsg) {
		SMBLocation smbLoc = null;
		if (strLocMsg != null) {

			// Part Parse Position Information
			String[] strLoc = strLocMsg.split(",");
			// x and y are required. Later fields are optional and filled in order.
			if (strLoc != null && strLoc.length > 1) {
				try {
					smbLoc = new SMBLocation();
					// A field that fails to parse stops parsing but keeps the fields already set.
					// Example: "1,2,abc" gives x 1, y 2, z 0.0.
					smbLoc.x = Double.valueOf(strLoc[0]);
					smbLoc.y = Double.valueOf(strLoc[1]);
					if (strLoc.length > 2) {
						smbLoc.z = Double.valueOf(strLoc[2]);
						if (strLoc.length > 3) {
							smbLoc.speed = Double.valueOf(strLoc[3]);
							if (strLoc.length > 4) {
								smbLoc.azimuth = Double.valueOf(strLoc[4]);
								if (strLoc.length > 5) {
									smbLoc.nOption = Integer
											.valueOf(strLoc[5]);
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}

		return smbLoc;
	}

	/**
	 * Parse text,the text follows the last of ~^#&
	 * 
	 * @param strMsg
	 * @return Text Information From "strMsg"
	 */
	static String ParsingText(String strMsg) {
		// The text is whatever follows the last ~, ^, # or &. Example: "~bob~hello" gives "hello".
		// With none of these markers, the whole message is returned.
		int nPos1 = strMsg.lastIndexOf("~");
		int nPos2 = strMsg.lastIndexOf("^");
		int nPos3 = strMsg.lastIndexOf("#");
		int nPos4 = strMsg.lastIndexOf("&");

		if (nPos1 < nPos2) {
			nPos1 = nPos2;
		}

		if (nPos1 < nPos3) {
			nPos1 = nPos3;
		}

		if (nPos1 < nPos4) {
			nPos1 = nPos4;
		}

		if (nPos1 >= 0) {
			return strMsg.substring(nPos1 + 1);
		}

		return strMsg;
	}
}
