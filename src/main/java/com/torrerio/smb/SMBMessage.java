package com.torrerio.smb;

/**
 * Message received from SMB Client,null items should be ignored
 */
public class SMBMessage {
	public String strLocation = null;
	public String strSender = null;
	public String strCommand = null;
	public String strSms = null;
	/**
	 * Null when strLocation is missing or has fewer than two comma-separated fields.
	 */
	public SMBLocation Location = null;
}
