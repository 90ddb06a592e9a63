/*
 * Base class for audio capture backends that stream encoded frames over UDP to one connected
 * device. Subclasses implement recording and set mParser. createAudioServer opens the socket and
 * then starts recording. Each frame reaches sendAudioData, which writes a 12-byte header into the
 * reserved front of the buffer and sends the packet, through AudioServer, to every device in
 * mDeviceList. addDevice and removeDevice hold the list to MAX_CONNECT_DEVICE entries and notify
 * dropped devices through mParser. Emptying the list tears down the socket and recording and shows
 * a toast.
 */
package com.hpplay.sdk.sink.business.audio;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.hpplay.sdk.sink.business.widget.ToastUtil;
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

public abstract class AudioCapture {

    private final String TAG = "AudioCapture";

    /**
     * With a cap of one, each newly added device pushes out the one before it.
     */
    private static final int MAX_CONNECT_DEVICE = 1;


    /**
     * mSn and mStartPts are header counters. They keep running across sessions because release
     * does not reset them.
     */
    private short mSn = 0;
    private int mStartPts = 480;
    /**
     * Assigned by each subclass constructor. addDevice, removeDevice and closeAudioSecretWithToast
     * dereference it.
     */
    protected PassParser mParser;
    private List<AudioDevice> mDeviceList = null;
    private AudioServer mAudioServer = null;
    private OutputStream mDataOutputStream = null;
    /**
     * Used only when saveToSDCard is true. saveToSDCard starts false.
     */
    private File mSaveFile = new File(Environment.getExternalStorageDirectory(), "audio-data.aac");
    private boolean saveToSDCard = false;

    public AudioCapture() {
    }

    public abstract void startRecord();

    public abstract void stopRecord();

    public abstract boolean isAudioSecretOpen();

    /**
     * The guard makes repeat calls do nothing while a server exists. The socket is created before
     * startRecord so the first frames have somewhere to go.
     */
    public void createAudioServer() {
        if (mAudioServer == null) {
            SinkLog.i(TAG, "createAudioServer");
            mAudioServer = new AudioServer();
            mAudioServer.createSocket();
            try {
                if (saveToSDCard) {
                    // Deleting and recreating the file makes each session's copy start empty.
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
    }

    public void addDevice(AudioDevice device) {
        if (mDeviceList == null) {
            mDeviceList = new ArrayList<AudioDevice>();
        }
        Iterator<AudioDevice> it = mDeviceList.iterator();
        while (it.hasNext()) {
            AudioDevice old = it.next();
            // Matching by uid replaces an earlier entry, so a reconnecting device is not counted
            // twice. For example, [A] plus a new A gives [A] and sends no stop message.
            if (TextUtils.equals(device.uid, old.uid)) {
                it.remove();
                break;
            }
        }
        mDeviceList.add(device);
        // For example, [A] plus B gives [A, B]. The size 2 exceeds 1, so A gets a stop message and
        // is removed, leaving [B].
        if (mDeviceList.size() > MAX_CONNECT_DEVICE) {
            mParser.sendAudioSecretStopMessage(mDeviceList.get(0).uid);
            mDeviceList.remove(0);
        }
    }

    public void closeAudioSecretWithToast(Context context) {
        if (isAudioSecretOpen()) {
            // The stop message has to go out before release clears the list and its uid.
            if (mDeviceList.size() == 1) {
                mParser.sendAudioSecretStopMessage(mDeviceList.get(0).uid);
            }
            // release empties the list and closes the socket. stopAudioServer then flushes and
            // closes the debug file, and stopRecord ends capture.
            release();
            stopAudioServer();
            stopRecord();
            ToastUtil.show(context, Resource.getString("quit_secret_voice"), Toast.LENGTH_LONG);
        }
    }

    public void removeDevice(String uid, Context context) {
        if (mDeviceList == null) {
            return;
        }
        Iterator<AudioDevice> it = mDeviceList.iterator();
        while (it.hasNext()) {
            AudioDevice device = it.next();
            if (TextUtils.equals(uid, device.uid)) {
                mParser.sendAudioSecretStopMessage(device.uid);
                it.remove();
                break;
            }
        }
        // Because the list is already empty, closeAudioSecretWithToast sends no second stop
        // message.
        if (mDeviceList.isEmpty()) {
            SinkLog.i(TAG, "removeDevice has no device");
            closeAudioSecretWithToast(context);
        }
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

    public void sendAudioData(byte[] data, int length) {
        try {
            // The 12-byte header holds two fixed bytes, a big-endian 16-bit sequence, a big-endian
            // 32-bit timestamp that steps by 480, and four zero bytes. On the first call mSn
            // becomes 1 and mStartPts becomes 960, so bytes 2–3 are 00 01 and bytes 4–7 are 00 00
            // 03 C0.
            data[0] = (byte) (1 << 7);
            data[1] = (byte) (3 << 5);
            // mSn wraps from 32767 to -32768, but the two bytes written still count on as an
            // unsigned 16-bit value.
            mSn++;
            data[2] = (byte) (mSn >> 8);
            data[3] = (byte) (mSn >> 0);
            mStartPts += 480;
            data[4] = (byte) (mStartPts >> 24);
            data[5] = (byte) (mStartPts >> 16);
            data[6] = (byte) (mStartPts >> 8);
            data[7] = (byte) (mStartPts >> 0);

            data[8] = 0;
            data[9] = 0;
            data[10] = 0;
            data[11] = 0;
            // The length given by callers covers only the payload after the 12 header bytes, so
            // the header is added here.
            sendPacket(data, length + 12);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    private void sendPacket(byte[] data, int length) {
        for (AudioDevice device : mDeviceList) {
            // Devices without an IP or with a non-positive port are skipped.
            if (device != null && !TextUtils.isEmpty(device.ip) && device.port > 0) {
                try {
                    saveAACFile(data, length);
                    InetAddress remoteAddress = InetAddress.getByName(device.ip);
                    DatagramPacket packet = new DatagramPacket(data, length, remoteAddress, device.port);
                    mAudioServer.sendPacket(packet);
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
    }

    private void saveAACFile(byte[] data, int length) {
        if (mDataOutputStream != null) {
            SinkLog.i(TAG, "saveAACFile " + length);
            try {
                this.mDataOutputStream.write(data, 0, length);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    public int getMaxConnectDevice() {
        return MAX_CONNECT_DEVICE;
    }

    public int getCurrentConnectDevice() {
        return mDeviceList == null ? 0 : mDeviceList.size();
    }

    /**
     * Unlike stopAudioServer, this leaves the debug file stream open.
     */
    public void destroyAudioServer() {
        if (mAudioServer != null) {
            mAudioServer.release();
            mAudioServer = null;
        }
    }

    public void release() {
        if (mDeviceList != null) {
            mDeviceList.clear();
            mDeviceList = null;
        }
        destroyAudioServer();
    }

}
