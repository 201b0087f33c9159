/*
 * Probes whether a TCP server accepts connections by opening a socket with a timeout and closing
 * it again. Each overload returns true only when connect succeeds. A host that does not resolve,
 * or that refuses or times out, gives false.
 */
package com.torrerio.smb;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class TToolkit 
{
    /** 
	 * 计算服务端IP和端口是否可用
	 * @param strIP = "192.168.xxx.xxx", Port = "5682"
	 * strIP = 输入的服务器IP地址字符串
	 * Port = 要连接的服务器端口号
	 * @return bRet
	**/
	public static boolean isServerReachable(String strIP, int nPort)
	{
		boolean bRet = false;
		Socket s = null;
		try 
		{ 
			s = new Socket();
			InetAddress inetAddress = InetAddress.getByName(strIP);
			SocketAddress remoteAddr = new InetSocketAddress(inetAddress.getHostAddress(), nPort); 
			// Waits up to 2000 ms here, and 5000 ms in the overload below.
			s.connect(remoteAddr, 2000); 
			bRet = true; 
		} 
		catch (IOException e) 
		{ 
		}
		finally
		{
			try
			{
				if (s != null)
				{   s.close(); }
			}
			catch (Exception e)
			{ }
		} 
			
		return bRet;
	}

	/** 
	 * 计算服务端IP和端口是否可用
	 * @param strServer = "192.168.xxx.xxx:5682"
	 * strIP = 输入的服务器IP地址字符串
	 * Port = 要连接的服务器端口号
	 * @return bRet
	**/
	public static boolean isServerReachable(String strServer)
	{
		boolean bRet = false;
		String strIP = "192.168.174.103";
		int nPort = 5672;
		
		// Input "host:80" gives host "host" and port 80; with no colon the whole string is the
		// host and the port stays 5672.
		String[] strServers = strServer.split(":");
		if(strServers != null && strServers.length > 1)
		{
			strIP = strServers[0];
			// A non-numeric port throws NumberFormatException out of the method, as only
			// IOException is caught.
			nPort = Integer.parseInt(strServers[1]);
		}
		else
		{
			strIP = strServer;
		}
		
		SocketAddress remoteAddr = null; 
		InetAddress inetAddress = null;
		Socket s = null;

		try
		{
			s = new Socket();
			inetAddress = InetAddress.getByName(strIP);
			remoteAddr = new InetSocketAddress(inetAddress.getHostAddress(), nPort);
			s.connect(remoteAddr, 5000); // ± 5秒等待时间
			bRet = true; 
		} 
		catch (IOException e) 
		{ 
		}
 		finally
		{
			try
			{
				if (s != null && !s.isClosed())
				{   s.close(); }
			}
			catch (Exception e)
			{ }
		}

		return bRet;
	}
}
