/*
 * Waits for a gateway on the local network. Each pass joins the multicast group on port 8004,
 * blocks until one datagram of up to 1024 bytes arrives, and closes the socket. When the payload
 * text is FromGateway, the sender's address is posted to EventBus as a Success message of Type
 * FromGateway, and the thread interrupts itself to stop. Other payloads start another pass.
 */
package com.dalbevex.smarthome_civil.socket;

import android.util.Log;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;

/**
 * UDP广播接收局域网网关
 *
 */
public class UDPReceiveUtils extends Thread{
    /** 默认接收长度 */  
    final static int RECEIVE_LENGTH = 1024;  
    /** 广播地址 */  
    static String multicastHost = System.getProperty("smarthome.udp.group", "225.225.225.225");  
    /** 广播端口 */  
    static int localPort = 8004;  
  
    @Override
    public void run() {  
        // Errors are only logged, so a failing join or receive is retried right away on the next
        // pass.
        while (!isInterrupted()) {  
            MulticastSocket receiveMulticast = null;
            try {  
                // 定义组播组的ip  
                InetAddress receiveAddress = InetAddress.getByName(multicastHost);  
                // 定义广播使用的端口  
                receiveMulticast = new MulticastSocket(localPort);  
                receiveMulticast.joinGroup(receiveAddress);
                DatagramPacket dp = new DatagramPacket(new byte[RECEIVE_LENGTH],  
                        RECEIVE_LENGTH);  
                receiveMulticast.receive(dp);  
                receiveMulticast.close();
                // Each pass uses a fresh zero-filled buffer, so trim strips the trailing NUL
                // characters after the received bytes.
                Log.e("udp广播接受--------", "udp广播接受--------" +new String(dp.getData()).trim());
                if(new String(dp.getData()).trim().equals("FromGateway")){
                	// InetAddress.toString gives hostname/address; removing the slash leaves only
                	// the address when no hostname is set.
                	Log.e("--------成功", "--------成功"+dp.getAddress().toString().replace("/", ""));
                	EventBus.getDefault().post("{\"State\": \"Success\",\"Type\": \"FromGateway\",\"Msg\":\""+dp.getAddress().toString().replace("/", "")+"\"}");
                	 this.interrupt();
                }
            } catch (UnknownHostException e) {  
                e.printStackTrace();  
            } catch (IOException e) {  
                e.printStackTrace();  
            } catch (Exception e) {
            	e.printStackTrace();
            } finally {
            	if (receiveMulticast != null) {
            		receiveMulticast.close();
            	}
            }
        }  
    }
	
}
