package com.torrerio.smb;

/**
 * a Listener to get result from SMB Client
 */
public interface SMBCallback {
	/**
	 * Callback the status of SMB Client
	 * nStatus - 0: connecting,1: connected
	 */
	void onStatusChanged(int nStatus);

	/**
	 * Callback the message from SMB Client
	 */
	void onMessageReceived(SMBMessage smbMsg);
}
