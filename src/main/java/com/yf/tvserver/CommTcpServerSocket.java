/*
 * Runs a TCP server that accepts clients on a port, keeps them in a synchronized list indexed by
 * accept order, and writes length-prefixed frames to them from one dedicated Looper thread.
 * accept() starts the send thread; the accept loop waits on mLock until that thread has created
 * its Handler, so clients connect only after sends can be queued. ThreadTcpByteReceive feeds
 * incoming bytes to Helper.ReceiveDataParser and passes each parsed message to the listener.
 * Disconnects are posted to the server handler as what=1 with the client index. close(int) nulls a
 * slot instead of removing it, which keeps indexes stable.
 */
package com.yf.tvserver;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommTcpServerSocket {
	private String TAG = "CommTcpServerSocket";

	public byte[] mReceiveByte;
	public int mReceiveLen;
	public boolean mIsStop;	
	private int mPort;
	private ServerSocket mServerSocket;
	/**
	 * List positions act as client ids; a closed client leaves a null slot, so later ids do not
	 * shift.
	 */
	protected List<Socket> mListAcceptSocket;
	private IMessageListener mMessageListener;
	private Handler mServerHandler = null;
	/**
	 * Holds the index of the most recently accepted client.
	 */
	protected int mAcceptId = -1;
	public String mReceiveString;
	
	private boolean isThreadByteSendStart = false;
	private Object mLock = new Object();

	public CommTcpServerSocket(int port, IMessageListener messageListener, Handler handler) {
		mMessageListener = messageListener;
		mPort = port;
		mServerHandler = handler;
		try {
			mServerSocket = new ServerSocket(mPort);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A synchronized list is used because the accept, send and close paths all touch it from
		// different threads.
		mListAcceptSocket = Collections.synchronizedList(new ArrayList<Socket>());
	}
	
	public void accept() {
		// The accept thread blocks on mLock until this send thread signals that its Handler
		// exists.
		startSendByteThread();
		ThreadAccept accept = new ThreadAccept();
		accept.start();
	}
	
	public void startSendByteThread() {
		if(mSendThread == null) {
			mSendThread = new ThreadByteSend();
			mSendThread.start();			
		}
	}

	/**
	 * The index selects the client slot; the frame is dropped silently if the send thread or its
	 * Handler is not ready.
	 */
	public void sendByteData(int index, byte[] buf) {
		try {
			if(mSendThread != null && mSendThread.mHandler != null) {
				// Length-prefixed frame: 4-byte length followed by the payload
				ByteBuffer sendData = ByteBuffer.allocate(buf.length + 4);

				// ByteBuffer writes big-endian by default, so a 10-byte payload becomes 14 bytes:
				// the int 10 followed by the payload.
				sendData.putInt(buf.length);
				sendData.put(buf);
				
				Message msg = mSendThread.mHandler.obtainMessage();
				msg.obj = sendData.array();
				msg.arg1 = index;
				// Writing happens on the send thread, so the caller never blocks on socket I/O.
				msg.sendToTarget();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void close(){
		mIsStop = true;
		try {
			mServerSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// Clearing the flag makes any accept loop wait again before its next accept.
		isThreadByteSendStart = false;
		ThreadByteSend sendThread = mSendThread;
		mSendThread = null;
		// Quitting the looper ends the send thread; frames still queued are discarded by
		// Looper.quit.
		sendThread.end();
		// Closes each client slot in turn; slots are nulled but stay in the list, so the size does
		// not change during the loop.
		for (int i = 0; i < mListAcceptSocket.size(); i++) {
			close(i);
		}
	}

	public void close(int index) {
		Socket sock;
		// An empty list or an out-of-range index is ignored.
		if(mListAcceptSocket == null || mListAcceptSocket.isEmpty() ||index <0 || index > mListAcceptSocket.size() -1) {
			return;
		}
		sock = mListAcceptSocket.get(index);
		if(sock != null && !sock.isClosed()) {
			try {
				sock.close();
			} catch (IOException e) {
				e.printStackTrace();				
			} catch (Throwable t) {
				t.printStackTrace();
			}
			// Nulling the slot instead of removing it keeps the other clients' indexes valid.
			mListAcceptSocket.set(index, null);
		}
	}
	
	class ThreadAccept extends Thread {
	    @Override
		public void run() {
			try {
				while(true) {
					// Wait until the send thread is ready before accepting clients
					synchronized (mLock) {
						// The while loop rechecks the flag, guarding against wakeups that arrive
						// before the send thread is ready.
						while (!isThreadByteSendStart) {
							try {
								mLock.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					// Blocks until a client connects; an IOException, such as the one raised after
					// close(), ends the accept loop silently.
					Socket acceptSocket = mServerSocket.accept();
					acceptSocket.setTcpNoDelay(true);
					mListAcceptSocket.add(acceptSocket);
					// The socket was just appended, so indexOf returns its position, which becomes
					// the client's id.
					mAcceptId= mListAcceptSocket.indexOf(acceptSocket);
					mMessageListener.OnClientConnect(acceptSocket);
				}
			} catch (IOException e) {}
		}
	}	
	
	private ThreadByteSend mSendThread = null;
	class ThreadByteSend extends Thread {
		private Handler mHandler = null;
		public void end() {
			mHandler.getLooper().quit();
		}

		@Override
		public void run() {
			// Priority -20 is the highest Android thread priority, which favors timely frame
			// delivery.
			android.os.Process.setThreadPriority(-20);
			Looper.prepare();
			// The Handler is created after Looper.prepare, so it is bound to this thread's message
			// queue.
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Drops messages whose payload is not a byte array and indexes past the end of
					// the list.
					if(!(msg.obj instanceof byte[]) || mListAcceptSocket == null ||mListAcceptSocket.isEmpty() 
							|| msg.arg1 > mListAcceptSocket.size() - 1) {
						return;
					}
					int index = msg.arg1;
					Socket sock = mListAcceptSocket.get(index);
					byte[] sendData = (byte[]) msg.obj;
					if (sock != null) {
						try {
							if (!sock.isConnected() || sock.isClosed()) {									
								return;
							}
							OutputStream oSend = sock.getOutputStream();
							DataOutputStream doSend = new DataOutputStream(oSend);
							// Write errors are swallowed, so a failed frame is lost without
							// notice.
							doSend.write(sendData);
						} catch (IOException e) {
						} catch (Throwable e) {
						}
					}
				}
			};
			// Notifying only after mHandler is assigned guarantees that sendByteData sees a usable
			// Handler once clients exist.
			synchronized (mLock) {
				isThreadByteSendStart = true;
				mLock.notify();
			}
			// Processes queued frames until end() quits the looper.
			Looper.loop();
		}
	}

	// Receives binary data from one connected client
	class ThreadTcpByteReceive extends Thread {		
		Socket mSocket;
		int mAcceptID = -1;
		ThreadTcpByteReceive(Socket acceptSocket, int acceptID) {
			mSocket = acceptSocket;
			mAcceptID = acceptID;
			// The parser is reached through Helper rather than held by this thread, and each new
			// receive thread reinitializes it.
			Helper.ReceiveDataParser.init();
		}
		
		@Override
		public void run() {
			android.os.Process.setThreadPriority(-20);
			byte[] buf = new byte[4096];
			int len;
			InputStream iReceive;
			try {
				iReceive = mSocket.getInputStream();
				DataInputStream diReceive = new DataInputStream(iReceive);
				// Reads up to 4096 bytes at a time; -1 signals that the client closed its end.
				while ((len = diReceive.read(buf)) != -1) {
					// mIsStop is checked only after a read returns, so it cannot wake a read that
					// is already blocked.
					if (mIsStop) { 
						break; 
					}
					mReceiveLen = len;
					// Points to the reused buffer, which the next read overwrites.
					mReceiveByte = buf;
				
					// 二进制流处理过程
					Helper.ReceiveDataParser.append(buf, len);
					byte[] msgData;					
					// Drains every complete message from the accumulated bytes; an incomplete tail
					// waits for more data.
					while ((msgData = Helper.ReceiveDataParser.parseReceiveData()) != null){							
						mMessageListener.OnReceiveMessage(msgData);
					}
				}
				// A clean end of stream reports a disconnect just as an I/O error does.
				Message msg = mServerHandler.obtainMessage();
				msg.what = 1; // Disconnect.
				msg.arg1 = mAcceptID;
				msg.sendToTarget();
			} catch (IOException e) {
				e.printStackTrace();
				
				Message msg = mServerHandler.obtainMessage();
				msg.what = 1; // Disconnect.
				msg.arg1 = mAcceptID;
				msg.sendToTarget();
			} catch (Throwable t) {
			}
		}
	}
	

}
