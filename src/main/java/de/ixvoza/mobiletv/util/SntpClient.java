package de.ixvoza.mobiletv.util;

import android.os.SystemClock;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * 
 * <p>Simple SNTP client class for retrieving network time.</p>
 */
public class SntpClient {
	private long cachedNtpTime;

	private long roundTripDelay;

	private long responseTicks;

	/**
	 * 
	 * <p>获取网络时间</p>
	 * @param host 从此服务器获取时间
	 * @param timeout 超时时间，单位ms
	 * @return 是否响应
	 */
	public boolean requestTime(String host, int timeout) {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setSoTimeout(timeout);
			InetAddress address = InetAddress.getByName(host);
			byte[] buffer = new byte[48];
			DatagramPacket request = new DatagramPacket(buffer, buffer.length,
					address, 123);

			// leap indicator 0, version 3, mode 3 (client)
			buffer[0] = 0 << 6 | 3 << 3 | 3;

			final long requestTime = System.currentTimeMillis();
			final long requestTicks = SystemClock.elapsedRealtime();
			writeTimestamp(buffer, 40,
					requestTime);

			socket.send(request);

			DatagramPacket response = new DatagramPacket(buffer, buffer.length);
			socket.receive(response);
			responseTicks = SystemClock.elapsedRealtime();
			final long responseTime = requestTime
					+ (responseTicks - requestTicks);

			// Extract the results
			final byte originateTimeOffset = 24;
			final byte receiveTimeOffset = 32;
			final byte transmitTimeOffset = 40;
			long originateTime = readTimestampMillis(buffer,
					originateTimeOffset);
			long receiveTime = readTimestampMillis(buffer, receiveTimeOffset);
			long transmitTime = readTimestampMillis(buffer,
					transmitTimeOffset);
			long roundTripTime = responseTicks - requestTicks
					- (transmitTime - receiveTime);
			long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
			cachedNtpTime = responseTime + clockOffset;
			this.roundTripDelay = roundTripTime;

			return true;
		} catch (Exception e) {
			Log.e("MTV", "", e);
			return false;
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}

	/** Returns the time computed from the NTP transaction. */
	public long getNtpTime() {
		return cachedNtpTime;
	}

	/** Reads an unsigned 32 bit big endian number from the given offset in the buffer. */
	private long readTimestamp(byte[] buffer, int offset) {
		int b1 = buffer[offset];
		int b2 = buffer[offset + 1];
		int b3 = buffer[offset + 2];
		int b4 = buffer[offset + 3];
		if ((b1 & 0x80) == 0x80) {
			// signed bit is set
			b1 = b1 & 0x7f;
			b1 += 128;
		}
		if ((b2 & 0x80) == 0x80) {
			// signed bit is set
			b2 = b2 & 0x7f;
			b2 += 128;
		}
		if ((b3 & 0x80) == 0x80) {
			// signed bit is set
			b3 = b3 & 0x7f;
			b3 += 128;
		}
		if ((b4 & 0x80) == 0x80) {
			// signed bit is set
			b4 = b4 & 0x7f;
			b4 += 128;
		}
		return ((long) b1 << 24) + ((long) b2 << 16) + ((long) b3 << 8)
				+ b4;
	}

	/** Reads the NTP time stamp at the given offset in the buffer and returns it as a system time (milliseconds since January 1, 1970). */
	private long readTimestampMillis(byte[] buffer, int offset) {
		return (readTimestamp(buffer, offset) - 2208988800L) * 1000
				+ readTimestamp(buffer, offset + 4) * 1000 / 0x100000000L;
	}

	/** Writes system time (milliseconds since January 1, 1970) as an NTP time stamp at the given offset in the buffer. */
	private void writeTimestamp(byte[] buffer, int offset, long time) {
		long seconds = time / 1000;
		long milliseconds = time - seconds * 1000;
		seconds += 2208988800L;

		// write seconds in big endian format
		buffer[offset++] = (byte) (seconds >> 24);
		buffer[offset++] = (byte) (seconds >> 16);
		buffer[offset++] = (byte) (seconds >> 8);
		buffer[offset++] = (byte) (seconds >> 0);

		long fraction = milliseconds * 0x100000000L / 1000;
		// write fraction in big endian format
		buffer[offset++] = (byte) (fraction >> 24);
		buffer[offset++] = (byte) (fraction >> 16);
		buffer[offset++] = (byte) (fraction >> 8);
		// low order bits should be random data
		buffer[offset++] = (byte) (Math.random() * 255.0);
	}
}
