/*
 * Internal callback that carries connection status codes and raw message text.
 */
package com.torrerio.smb;

interface MQCallBackInner {
	// 连接状态变化
	void onStatusChanged(int nStatus);
	
	// 收到消息
	void onMessageReceived(String strMsg);
}
