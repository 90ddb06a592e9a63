/*
 * Sends one SNTP client request over UDP to port 123 on the configured server host and converts
 * the reply's transmit timestamp to Unix milliseconds. The same 48-byte buffer holds the request
 * and then receives the reply. Any failure, including no reply within 3 seconds, yields -1. The
 * result does not correct for round-trip delay.
 */
package com.ixravan.yundlan.utils;

import com.ixravan.yundlan.constant.Api;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * 从NTP服务器（服务器主机 Api.BASE_IP）获取时间
 */
public class NtpTimeUtils {
    private static final int NTP_PORT = 123;
    private static final int TIMEOUT = 3000;
    /** seconds from 1900-01-01 to 1970-01-01 */
    private static final long OFFSET_1900_TO_1970 = 2208988800L;

    /**
     * @return 服务器时间（毫秒），失败返回 -1
     */
    public static long getTimeFromNtpServer() {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(TIMEOUT);
            byte[] buffer = new byte[48];
            buffer[0] = 0x1B; // LI 0, version 3, mode 3 (client)
            InetAddress address = InetAddress.getByName(Api.BASE_IP);
            socket.send(new DatagramPacket(buffer, buffer.length, address, NTP_PORT));
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            // transmit timestamp: seconds and fraction since 1900
            long seconds = readUnsigned32(buffer, 40);
            long fraction = readUnsigned32(buffer, 44);
            // The fraction is in units of 2^-32 seconds, so fraction * 1000 / 2^32 gives
            // milliseconds; for example, a fraction of 0x80000000 adds 500 ms.
            return (seconds - OFFSET_1900_TO_1970) * 1000 + fraction * 1000L / 0x100000000L;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Reads a big-endian unsigned value into a long; masking each byte with 0xFFL stops the signed
     * byte from being sign-extended, so values above 2^31 stay positive.
     */
    private static long readUnsigned32(byte[] b, int offset) {
        return ((b[offset] & 0xFFL) << 24) | ((b[offset + 1] & 0xFFL) << 16) | ((b[offset + 2] & 0xFFL) << 8) | (b[offset + 3] & 0xFFL);
    }
}
