/*
 * Base class for audio passthrough. A subclass supplies recording and the open state, while this
 * class keeps the connected devices, owns the UDP AudioServer, stamps RTP headers on encoded
 * frames and sends one datagram per device. createAudioServer opens the socket and then starts
 * recording. sendAudioData walks the device list, so with no list the send fails inside its try
 * and is only logged. At most one device is kept, and stop messages go out through the protected
 * mParser. Removing the last device, or calling closeAudioSecretWithToast, shuts everything down.
 */
package com.hpplay.sdk.sink.business.audio;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

//音频采集的抽象类，用于音频数据采集，编码，封装以及发送
public abstract class AudioCapture {
    private final String TAG = "AudioCapture";
    private static final int MAX_CONNECT_DEVICE = 1;
    private short mSn = 0;
    private int mStartPts = 480;
    private List<AudioDevice> mDeviceList = null;
    private AudioServer mAudioServer = null;
    // 写aac文件
    private File mSaveFile = new File(Environment.getExternalStorageDirectory(), "audio-data.aac");
    private OutputStream mDataOutputStream;
    private boolean saveToSDCard = false;
    protected PassParser mParser;

    public int getMaxConnectDevice() {
        return MAX_CONNECT_DEVICE;
    }

    /**
     * An entry with the same cuid is replaced, not duplicated. If the list then exceeds one
     * device, the oldest is sent a stop message and dropped. For example, [A] plus B gives [A,B],
     * then A is stopped, leaving [B]; adding A again to [A] leaves the new [A].
     */
    public void addDevice(AudioDevice device) {
        if (mDeviceList == null) {
            mDeviceList = new ArrayList<AudioDevice>();
        }
        Iterator<AudioDevice> iterator = mDeviceList.iterator();
        while (iterator.hasNext()) {
            AudioDevice audioDevice = iterator.next();
            if (TextUtils.equals(device.cuid, audioDevice.cuid)) {
                iterator.remove();
                break;
            }
        }
        mDeviceList.add(device);
        if (mDeviceList.size() > MAX_CONNECT_DEVICE) {
            mParser.sendAudioSecretStopMessage(mDeviceList.get(0).cuid);
            mDeviceList.remove(0);
        }
    }

    public abstract void startRecord();

    public abstract void stopRecord();

    /**
     * 音频密传是否打开
     */
    public abstract boolean isAudioSecretOpen();

    /**
     * The stop message goes out before release clears the list. release also destroys the server,
     * so stopAudioServer here only closes the dump stream; then recording stops and a toast is
     * shown.
     */
    public void closeAudioSecretWithToast(Context context) {
        if (isAudioSecretOpen()) {
            if (mDeviceList.size() == MAX_CONNECT_DEVICE) {
                mParser.sendAudioSecretStopMessage(mDeviceList.get(0).cuid);
            }
            release();
            stopAudioServer();
            stopRecord();
            LeboToast.show(context, Resource.getString("quit_secret_voice"), 1);
        }
    }

    /**
     * At most one entry, the one matching cuid, is stopped and removed. An unknown cuid leaves the
     * list unchanged, but if the list is then empty the whole capture is closed anyway.
     */
    public void removeDevice(String cuid, Context context) {
        if (mDeviceList == null) {
            return;
        }
        Iterator<AudioDevice> iterator = mDeviceList.iterator();
        while (iterator.hasNext()) {
            AudioDevice audioDevice = iterator.next();
            if (TextUtils.equals(cuid, audioDevice.cuid) ) {
                mParser.sendAudioSecretStopMessage(audioDevice.cuid);
                iterator.remove();
                break;
            }
        }

        if(mDeviceList.isEmpty()){
            SinkLog.i(TAG,"removeDevice has no device");
            closeAudioSecretWithToast(context);
        }
    }

    /**
     * Does nothing while a server exists, so repeated calls neither reopen the socket nor restart
     * recording.
     */
    public void createAudioServer() {
        if (mAudioServer != null) {
            return;
        }

        SinkLog.i(TAG, "createAudioServer");

        mAudioServer = new AudioServer();
        mAudioServer.createSocket();


        try {
            if (saveToSDCard) {
                if (mSaveFile.exists()) {
                    mSaveFile.delete();
                }
                mSaveFile.createNewFile();
                mDataOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(mSaveFile)));
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);

        }

        startRecord();
    }

    private void stopAudioServer() {
        if (mDataOutputStream != null) {
            try {
                mDataOutputStream.flush();
                mDataOutputStream.close();
                mDataOutputStream = null;
            } catch (Exception e) {
                SinkLog.w(TAG, e);

            }
        }

        if (mAudioServer != null) {
            mAudioServer.release();
            mAudioServer = null;
        }
    }

    /**
     * data must start with 12 free bytes, followed by size payload bytes. The header written there
     * holds version 2, payload type 96, the sequence and the timestamp. For example, the first
     * packet gets sequence 1 (bytes 0x00 0x01) and timestamp 960, and each later packet adds 1 and
     * 480. As a short, mSn steps from 32767 to -32768, and its low 16 bits still continue the
     * unsigned 16-bit sequence.
     */
    public void sendAudioData(byte[] data, int size) {
        try {

            // RTP header: version 2, payload type 96, sequence number, timestamp, zero SSRC
            data[0] = (byte) 0x80;
            data[1] = (byte) 0x60;
            mSn++;
            data[2] = (byte) (mSn >> 8);
            data[3] = (byte) mSn;
            mStartPts += 480;
            data[4] = (byte) (mStartPts >> 24);
            data[5] = (byte) (mStartPts >> 16);
            data[6] = (byte) (mStartPts >> 8);
            data[7] = (byte) (mStartPts >> 0);
            data[8] = (byte) 0x00;
            data[9] = (byte) 0x00;
            data[10] = (byte) 0x00;
            data[11] = (byte) 0x00;

            sendPacket(data, size + 12);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Devices that are null, have an empty ip or have a port of 0 or less (the default is -1) are
     * skipped. Every other device receives the same buffer, and with a dump stream open the packet
     * is also written once for each of them.
     */
    private void sendPacket(byte[] data, int size) {
        for (AudioDevice device : mDeviceList) {
            if (device == null || TextUtils.isEmpty(device.ip) || device.port <= 0) {
                continue;
            }
            try {
                saveAACFile(data, size);
                InetAddress inetAddress = InetAddress.getByName(device.ip);
                DatagramPacket packet = new DatagramPacket(data, size, inetAddress, device.port);
                mAudioServer.sendPacket(packet);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }

    }

    private void saveAACFile(byte[] frame, int size) {
        if (mDataOutputStream == null) {
            return;
        }
        SinkLog.i(TAG, "saveAACFile " + size);
        try {
            mDataOutputStream.write(frame, 0, size);

        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Returns 0 when no list exists, either before the first addDevice or after release.
     */
    public int getCurrentConnectDevice() {
        return mDeviceList == null ? 0 : mDeviceList.size();
    }

    public void destroyAudioServer() {
        if (mAudioServer != null) {
            mAudioServer.release();
            mAudioServer = null;
        }
    }

    /**
     * Nulls the list, so the next addDevice starts a fresh one, and destroys the server; the dump
     * stream and recording are left for stopAudioServer and stopRecord.
     */
    public void release() {
        if (mDeviceList != null) {
            mDeviceList.clear();
            mDeviceList = null;
        }

        destroyAudioServer();
    }
}
