/*
 * Opens a UDP socket on a port picked by the system, reports that port, and sends packets built by
 * the caller through it. createSocket must run before sendPacket, which otherwise logs a warning
 * and skips the send. mAudioSocket being null means there is no open socket, and release sets it
 * back to null so createSocket can open a new one.
 */
package com.hpplay.sdk.sink.business.audio;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class AudioServer {
    private static final String TAG = "AudioServer";
    private DatagramSocket mAudioSocket = null;
    private DatagramPacket mPacket = null;
    /**
     * Stays -1 until createSocket succeeds; release does not reset it, so getPort keeps returning
     * the last bound port after the socket is closed.
     */
    private int mAudioPort = -1;
    private byte[] mPacketData = new byte[10240];


    public AudioServer() {
    }

    /**
     * 创建udp连接，端口由系统分配
     */
    public void createSocket() {
        // A second call while a socket is open keeps the existing socket and port.
        if (mAudioSocket != null) {
            SinkLog.w(TAG, "createSocket ignore");
            return;
        }
        try {
            // Port 0 asks the OS for any free port, and getLocalPort then reads back the number
            // actually bound.
            mAudioSocket = new DatagramSocket(0);
            mAudioPort = mAudioSocket.getLocalPort();
            SinkLog.i(TAG, "createSocket at " + mAudioPort);
            if (mPacket == null) {
                // Built only once and backed by mPacketData, so later re-created sockets reuse the
                // same packet and buffer.
                mPacket = new DatagramPacket(mPacketData, mPacketData.length);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public int getPort() {
        return mAudioPort;
    }

    /**
     * 发送包
     */
    public void sendPacket(DatagramPacket packet) {
        if (mAudioSocket == null) {
            SinkLog.w(TAG, "sendPacket ignore");
            return;
        }
        try {
            mAudioSocket.send(packet);
            SinkLog.w(TAG, "sendPacket " + packet.getPort());
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    private void closeSocket() {
        if (mAudioSocket != null) {
            try {
                mAudioSocket.close();
                // Nulling after close lets createSocket open a fresh socket and makes sendPacket
                // skip; if close throws, the field keeps the old socket.
                mAudioSocket = null;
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
