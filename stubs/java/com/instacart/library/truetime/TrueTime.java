// Stand-in for TrueTime (com.instacart.library.truetime, served by no registry Maven reaches): the builder the
// other version's InitActivity calls, with a plain SNTP query (RFC 4330) over UDP port 123. With the setting
// elrorix.api.host (the content API stand-in's host[:port]) the query goes to that host instead, which runs no
// NTP server, so initialize() fails as it does when no answer comes.
package com.instacart.library.truetime;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;

public class TrueTime {

    private static final long NTP_EPOCH_OFFSET_MILLIS = 2208988800000L;
    private static final TrueTime INSTANCE = new TrueTime();
    private static volatile Long offsetMillis;

    private String ntpHost;
    private boolean logging;
    private int timeoutMillis = 30000;

    public static TrueTime build() {
        return INSTANCE;
    }

    public static boolean isInitialized() {
        return offsetMillis != null;
    }

    /** The current time as the NTP server gave it; initialize() must have succeeded first. */
    public static Date now() {
        if (offsetMillis == null) {
            throw new IllegalStateException("no NTP answer yet: call initialize() first");
        }
        return new Date(System.currentTimeMillis() + offsetMillis);
    }

    public TrueTime withNtpHost(String ntpHost) {
        this.ntpHost = ntpHost;
        return this;
    }

    public TrueTime withLoggingEnabled(boolean logging) {
        this.logging = logging;
        return this;
    }

    public TrueTime withConnectionTimeout(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }

    public void initialize() throws IOException {
        String override = System.getProperty("elrorix.api.host");
        String host = override == null ? ntpHost : override.replaceFirst(":\\d+$", "");
        if (host == null) {
            throw new IOException("no NTP host");
        }
        byte[] buffer = new byte[48];
        buffer[0] = 0x1B; // version 3, client mode
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(timeoutMillis);
            InetAddress address = InetAddress.getByName(host);
            // connected, so that a refused port fails at once (PortUnreachableException)
            socket.connect(address, 123);
            long sent = System.currentTimeMillis();
            socket.send(new DatagramPacket(buffer, buffer.length));
            DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
            socket.receive(answer);
            long received = System.currentTimeMillis();
            long serverReceive = timestamp(buffer, 32), serverTransmit = timestamp(buffer, 40);
            offsetMillis = ((serverReceive - sent) + (serverTransmit - received)) / 2;
            if (logging) {
                Log.d("TrueTime", host + ": clock offset " + offsetMillis + " ms");
            }
        }
    }

    private static long timestamp(byte[] b, int at) {
        long seconds = 0, fraction = 0;
        for (int i = 0; i < 4; i++) {
            seconds = (seconds << 8) | (b[at + i] & 0xff);
            fraction = (fraction << 8) | (b[at + 4 + i] & 0xff);
        }
        return seconds * 1000 + fraction * 1000 / 0x100000000L - NTP_EPOCH_OFFSET_MILLIS;
    }
}
