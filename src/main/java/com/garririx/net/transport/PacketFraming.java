/*
 * Splits a byte stream into length-prefixed frames and builds such frames for sending. Incoming
 * chunks are appended to a growing buffer and drain hands out each complete body in arrival order,
 * leaving an incomplete tail at the start of the buffer for the next append; append and reset
 * share that buffer under the instance lock.
 */
package com.garririx.net.transport;

import java.nio.ByteBuffer;
import java.util.function.Consumer;

/**
 * Разделение потока на кадры: 4-байтовая big-endian длина + тело.
 */
public final class PacketFraming{

	private static final int HEADER_SIZE = 4;
	private static final int MAX_FRAME_SIZE = 1024 * 1024;

	private byte[] buffer = new byte[8192];
	private int length;

	public synchronized void reset(){
		length = 0;
	}

	public static byte[] encode(byte[] body){
		ByteBuffer frame = ByteBuffer.allocate(HEADER_SIZE + body.length);
		frame.putInt(body.length);
		frame.put(body);
		return frame.array();
	}

	public synchronized void append(byte[] chunk, Consumer<byte[]> onFrame){
		if(chunk == null || chunk.length == 0){
			return;
		}
		ensureCapacity(length + chunk.length);
		System.arraycopy(chunk, 0, buffer, length, chunk.length);
		length += chunk.length;
		drain(onFrame);
	}

	private void drain(Consumer<byte[]> onFrame){
		while(length >= HEADER_SIZE){
			int frameSize = readFrameLength(buffer);
			// A length with the top bit set reads as negative; a bad length drops all buffered
			// bytes before throwing.
			if(frameSize < 0 || frameSize > MAX_FRAME_SIZE){
				length = 0;
				throw new IllegalStateException("Invalid frame length: " + frameSize);
			}
			int totalSize = HEADER_SIZE + frameSize;
			if(length < totalSize){
				return;
			}
			byte[] body = new byte[frameSize];
			System.arraycopy(buffer, HEADER_SIZE, body, 0, frameSize);
			onFrame.accept(body);
			// Example: buffer 00 00 00 03 61 62 63 00 gives frameSize 3, totalSize 7, body "abc",
			// and the one byte left moves to index 0.
			int remaining = length - HEADER_SIZE - frameSize;
			if(remaining > 0){
				System.arraycopy(buffer, totalSize, buffer, 0, remaining);
			}
			length = remaining;
		}
	}

	private void ensureCapacity(int required){
		if(buffer.length >= required){
			return;
		}
		int newSize = buffer.length;
		while(newSize < required){
			newSize *= 2;
		}
		byte[] grown = new byte[newSize];
		System.arraycopy(buffer, 0, grown, 0, length);
		buffer = grown;
	}

	private static int readFrameLength(byte[] src){
		return ((src[0] & 0xFF) << 24)
			| ((src[1] & 0xFF) << 16)
			| ((src[2] & 0xFF) << 8)
			| (src[3] & 0xFF);
	}

}
