/*
 * Keeps one TCP connection to the server. Construction stops any earlier connection and starts
 * InitSocketThread, which connects with a 3-second timeout, starts a ReadThread, schedules the
 * heartbeat on the static Handler and sends an identification message when a login id exists.
 * sendData AES-encrypts each message as one line and writes it on a new thread; ReadThread
 * decrypts each incoming line and posts it to EventBus. The heartbeat reconnects when a send
 * fails. All state is static and shared between these threads.
 */
package com.dalbevex.smarthome_civil.socket;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.dalbevex.smarthome_civil.utils.ToolUtils;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketUtils extends Exception {
	private static SocketUtils sInstance;
	/**
	 * Time of the last sendData call; the heartbeat only sends once 15 s have passed since then,
	 * so regular traffic suppresses heartbeats.
	 */
	private static long sendTime = 0L;
	private static ReadThread mReadThread = null;
	/** 心跳时间 */
	private static final long HEART_BEAT_RATE = 15 * 1000;
	public static WeakReference<Socket> mSocket = null;
	/**
	 * The Handler is created at class initialization, so it is bound to that thread's Looper, and
	 * the heartbeat runs there.
	 */
	private static Handler mHandler = new Handler();

	/**
	 * Closing first stops the previous heartbeat and reader before the new connection starts.
	 */
	public SocketUtils() {
		if (mSocket == null) {
			new InitSocketThread().start();
		} else {
			close();
			disconnect(mSocket);
			new InitSocketThread().start();
		}
	}

	static class InitSocketThread extends Thread {
		// 初始化socket的线程
		@Override
		public void run() {
			super.run();
			initSocket();
		}
	}

	/**
	 * 初始化socket
	 */
	private static void initSocket() {
		try {
			// 初始化socket
			Socket socket = new Socket();
			// 超时时间
			socket.connect(new InetSocketAddress(ConstantUtil.HOST, ConstantUtil.PORT), 3 * 1000);
			mSocket = new WeakReference<Socket>(socket);
			// 重新开启读取数据线程
			mReadThread = new ReadThread(socket);
			mReadThread.start();
			// 初始化成功后，就准备发送心跳包
			mHandler.removeCallbacks(heartBeatRunnable);
			mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
			// 连接成功
			if (mSocket != null) {
				EventBus.getDefault().post("{\"State\": \"Success\",\"Type\": \"Success\"}");
				// 发送认证
				if (!TextUtils.isEmpty(MyApplication.getLoginUserId())) {
					JSONObject job = new JSONObject();
					job.put("Type", "Identification");
					job.put("From", "android");
					job.put("UserId", MyApplication.getLoginUserId());
					job.put("Identifier", ToolUtils.getTimesTamp());
					sendData(job.toString());
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// mSocket still holds the previous connection here, if any, and disconnect closes that
			// one.
			EventBus.getDefault().post("{\"State\": \"Failure\",\"Type\": \"Failure\"}");
			disconnect(mSocket);
		}
	}

	public static boolean sendData(final String msg) {
		try {
			// The write happens on another thread, so true only means a write was started, not
			// that it succeeded.
			if (mSocket == null || mSocket.get().isClosed()) {
				return false;
			}
			final Socket soc = mSocket.get();
			if (soc.isClosed() || soc.isOutputShutdown()) {
				return false;
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// 获取Socket的输出流，用来发送数据到服务端
							PrintWriter DataWrite = new PrintWriter(new BufferedWriter(
									new OutputStreamWriter(soc.getOutputStream(), "UTF-8")), true);
							Log.e("向服务器发送数据----", "向服务器发送数据----" + msg);
							// 向服务器发送数据
							DataWrite.write(AES.encrypt(msg) + "\r\n");
							DataWrite.flush();
							// PrintWriter swallows IOExceptions, so checkError is the only sign of
							// a failed write; the closed socket then makes the next heartbeat's
							// sendData return false, which triggers a reconnect.
							if (DataWrite.checkError()) {
								soc.close();
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}).start();
				sendTime = System.currentTimeMillis();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 心跳检测，发送失败时重新连接
	 */
	private static Runnable heartBeatRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				// Example: if the last send was 10 s ago, this round is skipped; the runnable
				// reposts itself either way, so a check happens every 15 s.
				if (System.currentTimeMillis() - sendTime >= HEART_BEAT_RATE) {
					JSONObject job = new JSONObject();
					job.put("Type", "HeartBeat");
					job.put("From", "android");
					job.put("UserId", MyApplication.getLoginUserId());
					job.put("Identifier", ToolUtils.getTimesTamp());
					boolean isSuccess = SocketUtils.sendData(job.toString());
					// A failed send clears pending heartbeats, closes the reader's socket, reports
					// NoConnection and reconnects on a new thread, where initSocket schedules a
					// fresh heartbeat.
					if (!isSuccess) {
						mHandler.removeCallbacks(heartBeatRunnable);
						mReadThread.release();
						EventBus.getDefault().post("{\"State\": \"Failure\",\"Type\": \"NoConnection\"}");
						new InitSocketThread().start();
					}
				}
				mHandler.postDelayed(this, HEART_BEAT_RATE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 断开socket 连接
	 * 
	 * @param socket
	 */
	public static void disconnect(WeakReference<Socket> socket) {
		if (socket != null) {
			try {
				Socket sk = socket.get();
				// only weakly held: a collected socket has nothing left to close
				if (sk != null && !sk.isClosed()) {
					sk.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops the heartbeat and the reader but leaves mSocket set; the constructor follows this with
	 * disconnect.
	 */
	public static void close() {
		if (heartBeatRunnable != null) {
			mHandler.removeCallbacks(heartBeatRunnable);
		}
		if (mReadThread != null) {
			mReadThread.release();
		}
	}

	// 读取数据
	private static class ReadThread extends Thread {

		/**
		 * Checked only between lines; a blocked readLine ends when release closes the socket and
		 * the read throws.
		 */
		private boolean isStart = true;
		/**
		 * Holds the socket only weakly; run takes one strong reference at its start.
		 */
		private WeakReference<Socket> mWeakSocket;

		public ReadThread(Socket socket) {
			mWeakSocket = new WeakReference<Socket>(socket);
		}

		public void release() {
			isStart = false;
			disconnect(mWeakSocket);
		}

		@Override
		public void run() {
			super.run();
			Socket socket = mWeakSocket.get();
			if (socket != null) {
				BufferedReader DataRead;
				try {
					DataRead = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
					while (!socket.isClosed() && !socket.isInputShutdown() && isStart) {
						String response = DataRead.readLine();
						if (response != null) {
							String content = AES.decrypt(response);
							Log.e("服务器读取的数据-----", "服务器读取的数据-----" + content);
							EventBus.getDefault().post(content);
						} else {
							release();
						}
					}
				} catch (IOException e) {
					// 重连时新的连接可能已存入 mSocket：只清除自己的
					if (mSocket != null && mSocket.get() == socket) {
						mSocket = null;
					}
					isStart = false;
					e.printStackTrace();
				} catch (Exception e) {
					if (mSocket != null && mSocket.get() == socket) {
						mSocket = null;
					}
					isStart = false;
					e.printStackTrace();
				}

			}
		}
	}
}
