package com.yf.tvserver;

public class Helper {

	// Splits the received byte stream into frames: 4-byte big-endian length, then the payload
	static class ReceiveDataParser {
		private static byte[] mBuffer = new byte[4096];
		private static int mLength = 0;

		// Empties the buffer
		public static synchronized void init() {
			mLength = 0;
		}

		// Appends len bytes of buf
		public static synchronized void append(byte[] buf, int len) {
			if (mLength + len > mBuffer.length) {
				byte[] newBuffer = new byte[Math.max(mBuffer.length * 2, mLength + len)];
				System.arraycopy(mBuffer, 0, newBuffer, 0, mLength);
				mBuffer = newBuffer;
			}
			System.arraycopy(buf, 0, mBuffer, mLength, len);
			mLength += len;
		}

		// Payload of the next whole frame, or null; the rest stays for the next read
		public static synchronized byte[] parseReceiveData() {
			if (mLength < 4) {
				return null;
			}
			int size = ((mBuffer[0] & 0xff) << 24) | ((mBuffer[1] & 0xff) << 16)
					| ((mBuffer[2] & 0xff) << 8) | (mBuffer[3] & 0xff);
			if (mLength - 4 < size) {
				return null;
			}
			byte[] data = new byte[size];
			System.arraycopy(mBuffer, 4, data, 0, size);
			mLength -= 4 + size;
			System.arraycopy(mBuffer, 4 + size, mBuffer, 0, mLength);
			return data;
		}
	}
}
