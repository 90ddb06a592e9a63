/*
 * Cuts raw PCM into fixed 1920-byte chunks and encodes each with the shared native AAC encoder in
 * AudioEncode. Each result, with 12 bytes reserved in front, goes to the current AudioCapture for
 * RTP framing and sending. The constructor sets up the encoder at a 192000 bit rate and 44100 Hz.
 * Only when saveToSDCard is true does it also set up the decoder and open three dump files on
 * external storage. encode runs once per captured buffer, and release flushes and closes whichever
 * dump streams were opened.
 */
package com.hpplay.sdk.sink.business.audio;

import android.os.Environment;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AACEncode {
    private final static String TAG = "AACEncode";


    private AudioEncode mAudioencode;

    private int mFrameSize = 16384;
    private static final int DEFAULT_SOURCE_SIZE = 983040;

    private byte[] mCacheBuffer = new byte[DEFAULT_SOURCE_SIZE];

    private short mSn = 0;
    private int mStartPts = 480;

    private File mPCMFile;
    private File mSaveFile;
    private File mDecodeFile;
 
    /**
     * Fixed at false here, so init returns right after the encoder setup and every dump stream
     * stays null.
     */
    private boolean saveToSDCard = false;
    private DataOutputStream mDataOutputStream;
    private DataOutputStream mDecodeOutputStream;
    private DataOutputStream mPCMOutputStream;


    private long audio_frame_count = 0;

    public AACEncode() {
        init();
    }

    private void init() {

        mPCMFile = new File(Environment.getExternalStorageDirectory(), "audio-record.pcm");
        mSaveFile = new File(Environment.getExternalStorageDirectory(), "audio-record.aac");
        mDecodeFile = new File(Environment.getExternalStorageDirectory(), "audio-decode.pcm");

        mAudioencode = AudioEncode.getInstance();

        // 编码处理
        mAudioencode.initFdkEncoder(192000, 44100);

        if (!saveToSDCard) {
            return;
        }

        mAudioencode.initFdkAacDecoder(44100);


        // aac文件
        try {
            // Deleting then recreating each dump file makes it start empty for this session.
            if (mSaveFile.exists()) {
                mSaveFile.delete();
            }

            mSaveFile.createNewFile();
            mDataOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(mSaveFile)));
        } catch (Exception e) {
            SinkLog.w(TAG, e);

        }

        // 解码文件
        try {
            if (mPCMFile.exists()) {
                mPCMFile.delete();
            }
            mPCMFile.createNewFile();
            mDecodeOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(mPCMFile)));
        } catch (Exception e) {
            SinkLog.w(TAG, e);

        }


        // pcm文件
        try {
            if (mDecodeFile.exists()) {
                mDecodeFile.delete();
            }
            mDecodeFile.createNewFile();
            mPCMOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(mDecodeFile)));
        } catch (Exception e) {
            SinkLog.w(TAG, e);

        }
    }

    /**
     * Walks size bytes of frame in 1920-byte steps (320*2*3). For example, size 4000 gives chunks
     * at offsets 0, 1920 and 3840, and the last chunk copies only 160 bytes. Each successful chunk
     * is sent at once, so one call can emit several packets.
     */
    public void encode(byte[] frame, int size) {
        // 保存原始PCM文件
        savePCMFile(frame, size);
        // Frame encode
        int offset = 0;
        int[] buffersize = new int[1];
        // buffer receives the encoded output and is reused across chunks; buffersize[0] carries
        // the encoded length back from the native call.
        byte[] buffer = new byte[320 * 2 * 3];
        while (true) {
            int remain = size - offset;
            if (remain <= 0) {
                return;
            }


            // A new array is allocated on every loop, so a short tail chunk is padded with zeros
            // instead of keeping bytes from the previous chunk, and the encoder always receives a
            // full 1920 bytes.
            byte[] frameCache = new byte[320 * 2 * 3];
            // If frame holds fewer bytes than offset plus the copy length, arraycopy throws; the
            // error is logged and the still-zeroed chunk is encoded anyway.
            if (remain >= 320 * 2 * 3) {
                try {
                    System.arraycopy(frame, offset, frameCache, 0, 320 * 2 * 3);
                } catch (Exception e) {
                    SinkLog.w(TAG, e);

                }

            } else {
                try {
                    System.arraycopy(frame, offset, frameCache, 0, remain);
                } catch (Exception e) {
                    SinkLog.w(TAG, e);

                }
            }
            int ret = mAudioencode.fdkEncodeAudio(buffer, buffersize, frameCache, frameCache.length);
            // Offset advances for every chunk, so a failed or empty encode moves on to the next
            // chunk.
            if (ret == 0 && buffersize[0] > 0) {
                audio_frame_count++;
                // 保存数据
                if (saveToSDCard)
                    saveAACFile(buffer, buffersize[0]);

                offset += 320 * 2 * 3;

                // The first 12 bytes are left empty for the RTP header that
                // AudioCapture.sendAudioData writes in place; the length passed along is the
                // encoded size alone, without those 12.
                byte[] aacdata = new byte[12 + buffersize[0]];
                try {
                    System.arraycopy(buffer, 0, aacdata, 12, buffersize[0]);
                    // AudioCaptureFactory.getAudioCapture as written returns null, so this null
                    // check skips the send.
                    AudioCapture audioCapture = AudioCaptureFactory.getInstance().getAudioCapture();
                    if (audioCapture != null) {
                        audioCapture.sendAudioData(aacdata, buffersize[0]);
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }


            } else {
                SinkLog.e(TAG, "Audio Frame Encode Failed");
                offset += 320 * 2 * 3;
            }
        }


    }

    /**
     * Returns at once unless init opened the AAC dump stream, which happens only when saveToSDCard
     * is true.
     */
    private void savePCMFile(byte[] frame, int size) {

        if (mDataOutputStream == null) {
            return;
        }

        SinkLog.i(TAG, "savePCMFile " + size);

        try {
            mPCMOutputStream.write(frame, 0, size);
        } catch (Exception e) {
            SinkLog.w(TAG, e);

        }
    }

    /**
     * Writes the AAC frame, then decodes it back into a 1920-short buffer and passes the samples
     * to saveDecodeFile; called only when saveToSDCard is true.
     */
    private void saveAACFile(byte[] frame, int size) {


        if (mDataOutputStream == null) {
            return;
        }
        SinkLog.i(TAG, "saveAACFile " + size);
        try {
            mDataOutputStream.write(frame, 0, size);
            short[] buffer = new short[1920];
            Integer outSize = 0;
            mAudioencode.fdkDecodeAudio(buffer, outSize, frame, size);
            saveDecodeFile(buffer, outSize);
        } catch (Exception e) {
            SinkLog.w(TAG, e);

        }
    }

    private void saveDecodeFile(short[] frame, int size) {

        if (mDataOutputStream == null) {
            return;
        }

        SinkLog.i(TAG, "saveDecodeFile " + size);

        // Each short becomes two little-endian bytes, so 1920 samples fill 3840 bytes; only the
        // first size bytes of that are written.
        byte[] buff = new byte[frame.length * 2];
        ByteBuffer wrap = ByteBuffer.wrap(buff);
        wrap.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(frame);
        try {
            mDecodeOutputStream.write(buff, 0, size);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }

    }

    /**
     * Each stream is flushed before closing so buffered bytes reach the file, then set to null.
     * The save methods all test mDataOutputStream, so they return early after release.
     */
    public void release() {
        SinkLog.i(TAG, "release");

        if (mDataOutputStream != null) {
            try {
                mDataOutputStream.flush();
                mDataOutputStream.close();
                mDataOutputStream = null;
            } catch (Exception e) {
                SinkLog.w(TAG, e);

            }
        }

        if (mPCMOutputStream != null) {
            try {
                mPCMOutputStream.flush();
                mPCMOutputStream.close();
                mPCMOutputStream = null;
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }

        if (mDecodeOutputStream != null) {
            try {
                mDecodeOutputStream.flush();
                mDecodeOutputStream.close();
                mDecodeOutputStream = null;
            } catch (Exception e) {
                SinkLog.w(TAG, e);

            }
        }
    }
}
