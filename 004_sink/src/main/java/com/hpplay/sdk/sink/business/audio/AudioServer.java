/*
 * Wraps one UDP socket, bound to a port the system picks, that AudioCapture uses to send audio
 * packets. createSocket does nothing when a socket already exists. release closes the socket and
 * clears the field, so a later createSocket opens a fresh one.
 */
package com.hpplay.sdk.sink.business.audio;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class AudioServer {
    private final static String TAG = "AudioServer";
    private DatagramSocket socket = null;
    private DatagramPacket receivePacket = null;
    /**
     * Stays -1 until a socket is bound, and also stays -1 if binding fails.
     */
    private int localPort = -1;
    private byte[] receiveBuffer = new byte[1024 * 10];

    public AudioServer() {

    }

    public void createSocket() {
        if (socket != null) {
            SinkLog.w(TAG, "createSocket ignore");
            return;
        }
        try {
            // Port 0 asks the system for any free local port, which is then read back.
            socket = new DatagramSocket(0);
            localPort = socket.getLocalPort();
            SinkLog.i(TAG, "createSocket at " + localPort);
            if (receivePacket == null) {
                receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public int getLocalPort() {
        return localPort;
    }

    public void sendPacket(DatagramPacket packet) {
        // Packets sent before createSocket or after release are dropped with a log entry.
        if (socket == null) {
            SinkLog.w(TAG, "sendPacket ignore");
            return;
        }
        try {
            socket.send(packet);
            SinkLog.w(TAG, "sendPacket " + packet.getPort());
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    private void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
                // The field is cleared only when close does not throw.
                socket = null;
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    public void release() {
        SinkLog.i(TAG, "release");
        closeSocket();
    }
}
