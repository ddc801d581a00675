package com.yf.tvserver;

import java.net.Socket;

// Callbacks from the sockets: a client came in, a message arrived
public interface IMessageListener {
	void OnClientConnect(Socket socket);
	void OnReceiveMessage(byte[] data);
}
