package com.yf.tvserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.nio.ByteBuffer;

import org.junit.Test;

public class HelperTest {

	private static byte[] frame(byte[] payload) {
		return ByteBuffer.allocate(4 + payload.length).putInt(payload.length).put(payload).array();
	}

	private static void feed(byte[] data, int from, int to) {
		byte[] part = new byte[to - from];
		System.arraycopy(data, from, part, 0, part.length);
		Helper.ReceiveDataParser.append(part, part.length);
	}

	@Test
	public void parserKeepsPartialFrameAndReturnsFramesInOrder() {
		byte[] key = {0, 0, 0, 82};
		byte[] big = new byte[5000]; // more than the parser's first buffer
		big[4999] = 7;
		byte[] move = {0, 0, 0, 30, -1, -1, -1, -20};
		ByteBuffer stream = ByteBuffer.allocate(8 + 5004 + 12);
		stream.put(frame(key)).put(frame(big)).put(frame(move));
		byte[] all = stream.array();
		Helper.ReceiveDataParser.init();

		feed(all, 0, 2); // half a length
		assertNull(Helper.ReceiveDataParser.parseReceiveData());
		feed(all, 2, 100); // the key frame, then part of the big one
		assertArrayEquals(key, Helper.ReceiveDataParser.parseReceiveData());
		assertNull(Helper.ReceiveDataParser.parseReceiveData());
		feed(all, 100, all.length - 3); // the rest of the big one, most of the last
		assertArrayEquals(big, Helper.ReceiveDataParser.parseReceiveData());
		assertNull(Helper.ReceiveDataParser.parseReceiveData());
		feed(all, all.length - 3, all.length);
		assertArrayEquals(move, Helper.ReceiveDataParser.parseReceiveData());
		assertNull(Helper.ReceiveDataParser.parseReceiveData());
	}
}
