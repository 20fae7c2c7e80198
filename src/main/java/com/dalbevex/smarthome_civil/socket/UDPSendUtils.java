/*
 * Sends one UDP datagram carrying the given string to a broadcast address on port 8004, on its own
 * thread once started; errors are only logged.
 */
package com.dalbevex.smarthome_civil.socket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * UDP广播发送类
 *
 */
public class UDPSendUtils extends Thread{
	byte[] data = new byte[1024]; 
	
	public UDPSendUtils(String dataString) {
		// getBytes uses the platform default charset and replaces the initial buffer, so the
		// datagram is exactly as long as the string's bytes.
		data =dataString.getBytes();
	}
	
	@Override
	public void run() {
		try {
			MulticastSocket multiSocket = new MulticastSocket();
			// 组装成UDP数据包
			InetAddress destAddress = InetAddress.getByName(System.getProperty("smarthome.udp.broadcast", "255.255.255.255"));
			DatagramPacket dp = new DatagramPacket(data, data.length, destAddress,
					8004);
			// 发送UDP数据报文
			multiSocket.send(dp);
			// 关闭multicastSocket
			multiSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
