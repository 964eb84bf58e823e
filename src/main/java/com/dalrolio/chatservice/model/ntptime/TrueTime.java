/*
 * Gets network time from one SNTP exchange and stores it as a pair: the corrected time when the
 * answer arrived, and the boot clock at that same moment. initialize calls requestTime repeatedly
 * until one exchange succeeds. requestTime builds the 48-byte request, times the round trip on the
 * monotonic boot clock, computes the clock offset and writes the pair into static fields. now adds
 * the boot time elapsed since then, so later wall-clock changes do not move it.
 */
package com.dalrolio.chatservice.model.ntptime;

import android.os.SystemClock;

import com.dalrolio.chatservice.chatui.log.SDKLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;

/**
 * True time from an SNTP server (RFC 4330): one request gives the device clock's offset, kept
 * against the boot clock so later changes of the device clock do not matter.
 */
public class TrueTime {
    private static final String TAG = "TrueTime";
    /**
     * Milliseconds between the NTP epoch (1900) and the Unix epoch (1970), used to convert
     * timestamps in both directions.
     */
    private static final long NTP_EPOCH_OFFSET_MS = 2208988800000L;

    /**
     * Settings: when ntpHost is set it replaces the host the caller names (runs point it at this
     * machine); the SNTP port.
     */
    public static String ntpHost = null;
    public static int ntpPort = 123;

    /**
     * Written after the two time fields, so a thread that reads true through this volatile also
     * sees those fields.
     */
    private static volatile boolean sInitialized;
    private static long sTrueTimeAtSync;
    private static long sBootTimeAtSync;

    protected int connectionTimeoutMs = 30_000;
    protected int retryCount = 50;
    protected boolean loggingEnabled;

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static Date now() {
        if (!sInitialized) {
            throw new IllegalStateException("TrueTime was not initialized successfully yet");
        }
        // Example: synced at true time 1,000,000 ms with boot clock 50,000; at boot clock 53,000
        // this returns 1,003,000.
        return new Date(sTrueTimeAtSync + SystemClock.elapsedRealtime() - sBootTimeAtSync);
    }

    /**
     * Asks the server up to retryCount times; the first answer sets the time.
     */
    protected Date initialize(String host) throws IOException {
        String server = ntpHost != null ? ntpHost : host;
        IOException last = new IOException("no attempt");
        // Math.max makes a retryCount of zero or less still try once, so last always holds a real
        // failure before it is thrown.
        for (int i = 0; i < Math.max(retryCount, 1); i++) {
            try {
                return requestTime(server);
            } catch (IOException e) {
                last = e;
                if (loggingEnabled) {
                    SDKLog.d(TAG, "sntp request to " + server + " failed: " + e);
                }
            }
        }
        throw last;
    }

    private Date requestTime(String server) throws IOException {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(connectionTimeoutMs);
            byte[] buffer = new byte[48];
            buffer[0] = 0x1B; // LI 0, version 3, mode 3 (client)
            long requestTime = System.currentTimeMillis();
            long requestBoot = SystemClock.elapsedRealtime();
            writeTimestamp(buffer, 40, requestTime);
            socket.send(new DatagramPacket(buffer, buffer.length, InetAddress.getByName(server), ntpPort));
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseBoot = SystemClock.elapsedRealtime();
            // Derived from the boot clock rather than read again from the wall clock, so a clock
            // change during the exchange cannot skew it.
            long responseTime = requestTime + (responseBoot - requestBoot);
            if ((buffer[0] & 0x7) != 4 && (buffer[0] & 0x7) != 5) {
                throw new IOException("not a server answer, mode " + (buffer[0] & 0x7));
            }
            long originate = readTimestamp(buffer, 24);
            long receive = readTimestamp(buffer, 32);
            long transmit = readTimestamp(buffer, 40);
            // Example: originate 1000, receive 1600, transmit 1610 and local receipt 1200 give
            // ((600) + (410)) / 2 = 505 ms.
            long offset = ((receive - originate) + (transmit - responseTime)) / 2;
            sTrueTimeAtSync = responseTime + offset;
            sBootTimeAtSync = responseBoot;
            sInitialized = true;
            if (loggingEnabled) {
                SDKLog.d(TAG, "sntp offset " + offset + " ms from " + server);
            }
            return new Date(sTrueTimeAtSync);
        }
    }

    private static long readTimestamp(byte[] b, int off) {
        long seconds = read32(b, off);
        long fraction = read32(b, off + 4);
        // The fraction counts units of 1/2^32 second, so 0x80000000 gives 500 ms. Both halves are
        // read unsigned, so seconds above 2^31 stay positive.
        return seconds * 1000 + fraction * 1000 / 0x100000000L - NTP_EPOCH_OFFSET_MS;
    }

    private static long read32(byte[] b, int off) {
        return ((b[off] & 0xFFL) << 24) | ((b[off + 1] & 0xFFL) << 16) | ((b[off + 2] & 0xFFL) << 8) | (b[off + 3] & 0xFFL);
    }

    private static void writeTimestamp(byte[] b, int off, long timeMs) {
        long ntp = timeMs + NTP_EPOCH_OFFSET_MS;
        long seconds = ntp / 1000;
        long fraction = (ntp % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            b[off + i] = (byte) (seconds >> (24 - 8 * i));
            b[off + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }
}
