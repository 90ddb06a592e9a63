/*
 * Encodes PCM chunks to AAC with the shared AudioEncode instance, set up for 44100 Hz and 192000
 * bit/s, and hands each frame to the current AudioCapture to be given a packet header and sent.
 * Input is cut into 1920-byte blocks that are encoded one at a time. When saveFiles is true, it
 * also writes input PCM, AAC frames and a decoded copy to files on external storage. release
 * flushes and closes those files.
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

public class AacEncoder {
    private final static String TAG = "AACEncode";

    /**
     * 1920 * 16 * 32 = 983040 bytes.
     */
    private static final int MAX_BUFFER_SIZE = 1920 * 16 * 32;
    private AudioEncode encoder;
    private int bufferSize = 1024 * 16;
    private byte[] pcmBuffer = new byte[MAX_BUFFER_SIZE];
    private short pcmSequence = 0;
    private int frameSamples = 480;

    /**
     * These debug files are opened only when saveFiles is true.
     */
    private File recordPcmFile = new File(Environment.getExternalStorageDirectory(), "audio-record.pcm");
    private File aacFile = new File(Environment.getExternalStorageDirectory(), "audio-record.aac");
    private File decodePcmFile = new File(Environment.getExternalStorageDirectory(), "audio-decode.pcm");

    private DataOutputStream aacFileStream;
    private DataOutputStream decodedFileStream;
    private DataOutputStream pcmFileStream;

    /**
     * While this is false, the stream fields stay null and every save method returns without
     * writing.
     */
    private boolean saveFiles = false;
    private long encodedFrameCount = 0L;

    public AacEncoder() {
        initEncoder();
    }

    private void initEncoder() {
        // The instance comes from getInstance and is initialized again by each new AacEncoder.
        // SysAudioCapture creates a new AacEncoder on every startRecord.
        encoder = AudioEncode.getInstance();
        int sampleratepcm = 44100;
        int bitrate = 192000;
        encoder.init(bitrate, sampleratepcm);
        if (saveFiles) {
            // The decoder is only needed for the debug round trip in saveAACFile.
            encoder.initDecoder(44100);
            try {
                // Deleting and recreating the file makes each session's file start empty.
                if (aacFile.exists()) {
                    aacFile.delete();
                }
                aacFile.createNewFile();
                this.aacFileStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(this.aacFile)));
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }

            try {
                if (recordPcmFile.exists()) {
                    recordPcmFile.delete();
                }
                recordPcmFile.createNewFile();
                this.decodedFileStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(this.recordPcmFile)));
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }

            try {
                if (decodePcmFile.exists()) {
                    decodePcmFile.delete();
                }
                decodePcmFile.createNewFile();
                this.pcmFileStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(this.decodePcmFile)));
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }

        }
    }

    public void encode(byte[] data, int len) {
        savePcmFile(data, len);
        int[] outLen = new int[1];
        int outAacFramelen = 0;
        byte[] aacFrame = new byte[1920];
        int pos = 0;
        int blockSize = 0;
        // For len 4000, the blocks are 1920, 1920 and 160 bytes. The last one is copied into a
        // zeroed 1920-byte array and passed at full length, so it is padded with 1760 zero bytes.
        while (len - pos > 0) {
            byte[] blockData = new byte[1920];
            if (len - pos < 1920) {
                blockSize = len - pos;
            } else {
                blockSize = 1920;
            }
            try {
                System.arraycopy(data, pos, blockData, 0, blockSize);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            // An encode counts as a success only when it returns 0 and reports a positive output
            // length.
            if (encoder.encode(aacFrame, outLen, blockData, blockData.length) == 0 && outLen[0] > 0) {
                // pos advances by a full block even for a shorter final block, which ends the
                // loop.
                pos += 1920;
                outAacFramelen = outLen[0];
                encodedFrameCount++;
                saveAACFile(aacFrame, outAacFramelen);
                // 前12字节留给包头
                byte[] lastData = new byte[outAacFramelen + 12];
                try {
                    System.arraycopy(aacFrame, 0, lastData, 12, outAacFramelen);
                    // The capture is looked up for each frame. When none is active, the frame is
                    // dropped.
                    AudioCapture capture = AudioCaptureManager.getInstance().getAudioCapture();
                    if (capture != null) {
                        capture.sendAudioData(lastData, outAacFramelen);
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            } else {
                // On a failed encode the block is dropped and pos moves on to the next one.
                pos += 1920;
                SinkLog.e(TAG, "Audio Frame Encode Failed");
            }
        }
    }

    private void savePcmFile(byte[] data, int len) {
        // All three save methods check aacFileStream, which is opened only when saveFiles is true.
        if (aacFileStream != null) {
            SinkLog.i(TAG, "savePCMFile " + len);
            try {
                this.pcmFileStream.write(data, 0, len);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    private void saveAACFile(byte[] data, int len) {
        if (aacFileStream != null) {
            SinkLog.i(TAG, "saveAACFile " + len);
            try {
                this.aacFileStream.write(data, 0, len);
                // The AAC frame is decoded back to PCM so the decoded copy can be written next to
                // the original.
                short[] outShortData = new short[1920];
                Integer outLen = 0;
                encoder.decode(outShortData, outLen, data, len);
                saveDecodedFile(outShortData, outLen);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    private void saveDecodedFile(short[] data, int len) {
        if (aacFileStream != null) {
            SinkLog.i(TAG, "saveDecodeFile " + len);
            // Each short becomes two little-endian bytes, so 1920 shorts fill 3840 bytes. Only the
            // first len bytes are written.
            byte[] bs = new byte[data.length * 2];
            ByteBuffer.wrap(bs).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(data);
            try {
                this.decodedFileStream.write(bs, 0, len);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    /**
     * Each stream is closed in its own try, so one failure does not skip the others. Cleared
     * fields make a second release do nothing.
     */
    public void release() {
        SinkLog.i(TAG, "release");
        if (aacFileStream != null) {
            try {
                this.aacFileStream.flush();
                this.aacFileStream.close();
                this.aacFileStream = null;
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        if (pcmFileStream != null) {
            try {
                this.pcmFileStream.flush();
                this.pcmFileStream.close();
                this.pcmFileStream = null;
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        if (decodedFileStream != null) {
            try {
                this.decodedFileStream.flush();
                this.decodedFileStream.close();
                this.decodedFileStream = null;
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

}
