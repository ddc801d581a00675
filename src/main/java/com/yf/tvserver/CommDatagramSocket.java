/*
 * Binds a UDP socket to a port and sends byte arrays to named hosts, starting a new thread for
 * each send. Packets are addressed to the same port number the socket is bound to. Constructor
 * failures are only printed and leave fields unset; exceptions during a send are caught and
 * printed on the sender thread.
 */
package com.yf.tvserver;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class CommDatagramSocket {
	private String TAG = "CommDatagramSocket";
	
	/**
	 * Holds the limited broadcast address as text.
	 */
	String mReceiveIp = "255.255.255.255";
	
	int mPort;
	InetAddress mInetAddress;
	String mIpAddress;	
	byte[] mReceiveByte;
	DatagramPacket mPacket;

	private DatagramSocket mDgSocket;
	
	boolean mIsStop;
	IMessageListener mMessageListener;

	CommDatagramSocket(String ipAddress, int port, IMessageListener messageListener) {
		mIpAddress = ipAddress;
		mPort = port;
		mMessageListener = messageListener;
		try {
			// The bound port is also the destination port for every packet sent from run.
			mDgSocket = new DatagramSocket(mPort);
			try {
				mInetAddress = InetAddress.getByName(mIpAddress);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			
			
		} catch (SocketException e) {
			e.printStackTrace();
			
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Returns at once; because each call gets its own thread, packets from separate calls may go
	 * out in any order.
	 */
	public void sendByteByIp(byte[] buffer, String sendToIp) {
		ThreadSendByteByIp thSendByteByIp = new ThreadSendByteByIp(buffer, sendToIp);
		thSendByteByIp.start();
	}
	
	public void close() {
		// Setting mIsStop before closing the socket marks the object as stopped even if the close
		// throws.
		mIsStop = true;
		try {
			mDgSocket.close();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	class ThreadSendByteByIp extends Thread implements Runnable {
		private byte[] mSendData;
		private String mIpString;

		public ThreadSendByteByIp(final byte[] sendData, String ip) {
			mSendData = sendData;
			mIpString = ip;
		}
		
		@Override
		public void run() {
			DatagramPacket packet;
			try {
				byte[] data = mSendData;
				// Host names are resolved on the sender thread, so a slow lookup never blocks the
				// caller.
				InetAddress sendInetAddress = InetAddress.getByName(mIpString);
				packet = new DatagramPacket(data, data.length, sendInetAddress, mPort);
				mDgSocket.send(packet);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}
}
