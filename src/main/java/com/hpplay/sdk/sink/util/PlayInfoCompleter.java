/*
 * Fills title, artist, album and related fields of an OutParameters from the custom metadata sent
 * with a cast, then hands the result to the player control. parseMediaAssets picks the decoder by
 * protocol: a binary mlit block for LELINK_FP, an XML item read through MediaAssetsHandler for
 * DLNA, and for other protocols a stored MediaBean looked up by URL id. Each decoder writes
 * straight into the passed object, and errors are logged, not thrown.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.middleware.playercontrol.PlayerActiveControl;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.pass.bean.MediaBean;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * 解析甩屏传递的音视频自定义数据
 */
public class PlayInfoCompleter {
    private static final String TAG = "MediaAssetsParser";
    /**
     * Matched and removed only as this exact text. Its attributes have no whitespace between them,
     * which XML does not allow.
     */
    private static final String ITEM_PREFIX = "<item id=\"\"parentID=\"-1\"restricted=\"1\">";

    /**
     * 按协议解析媒资信息，并通知播放控制更新
     *
     * @param context
     * @param out
     */
    public static void parseMediaAssets(Context context, OutParameters out) {
        if (out == null) {
            SinkLog.i(TAG, "parserMediaAssets ignore, invalid input");
            return;
        }
        SinkLog.i(TAG, "parserMediaAssets playInfo out:" + System.identityHashCode(out));
        switch (out.protocol) {
            case Bridge.PROTOCOL_LELINK_FP://mlit格式的自定义数据
                // A what value of 303 skips the mlit decode, leaving the fields as they came in.
                if (out.what != 303) {
                    parseLelinkFp(out);
                }
                break;
            case Bridge.PROTOCOL_DLNA://xml格式的自定义数据
                parseXmlAssets(out);
                break;
            default:
                //其他协议，直接拿out里的信息即可
                fillMediaInfoFromCache(context, out);
                break;
        }

        // When the redirect check returns non-zero, the raw bytes are dropped after decoding, so
        // later readers of out see no mediaAssets.
        if (BuFeature.checkSupportRedirectOtherApp() != 0) {
            out.mediaAssets = null;
        }
        SinkLog.i(TAG, "parserMediaAssets album: " + out.mediaAlbum + " title: " + out.mediaTitle + " artist:" + out.mediaArtist +  " url:" + out.mediaAlbumArtURI);
        if (PlayerActiveControl.getInstance() != null) {
            PlayerActiveControl.getInstance().updateMediaAssets(out);
        }

    }


    /**
     * 从xml中获取自定义数据
     */
    private static void parseXmlAssets(OutParameters out) {
        InputStream in = null;
        try {

            if (out.mediaAssets != null && out.mediaAssets.length > 0) {
                String meData = new String(out.mediaAssets);
                if (meData.contains(ITEM_PREFIX)) {
                    meData = meData.replace(ITEM_PREFIX, "");
                }
                in = new ByteArrayInputStream((meData.getBytes()));

                SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
                // Required because MediaAssetsHandler matches on localName, which holds the
                // unprefixed name only in this mode.
                saxParserFactory.setNamespaceAware(true);
                SAXParser saxParser = saxParserFactory.newSAXParser();
                MediaAssetsHandler handler = new MediaAssetsHandler(out);
                saxParser.parse(in, handler);
            }
        } catch (Exception e) {
            // On a parse error, the fields the handler already wrote stay in out.
            SinkLog.w(TAG, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
    }


    /**
     * mlit （ dmap.listing item, can contain more than one start tag）
     */
    private static void parseLelinkFp(OutParameters out) {
        if (out.mediaAssets != null && out.mediaAssets.length > 0) {
            try {
                //传递进来的自定义数据
                byte[] byteArray = out.mediaAssets;

                //0-3字节
                byte[] tCodeType = new byte[4];
                // The array must hold at least 4 bytes; a shorter one throws, and the catch below
                // only logs it.
                System.arraycopy(byteArray, 0, tCodeType, 0, 4);
                String tcodeType = new String(tCodeType);
                if ("mlit".equals(tcodeType)) {
                    Vector<String> dmapCodes = new Vector<String>();
                    Vector dmapValues = new Vector();
                    // mlit is stored with a blank value so that dmapCodes and dmapValues stay
                    // index-aligned for the lookups after the loop.
                    dmapCodes.add(tcodeType);
                    dmapValues.addElement(" ");
                    // Starts at 8 to skip the 4-byte mlit code and its 4-byte length, which is
                    // never read.
                    int from = 8;
                    do {
                        //4字节的dmap code，后跟4字节的数据长度
                        byte[] tCode = new byte[4];
                        System.arraycopy(byteArray, from, tCode, 0, 4);
                        String dmapCode = new String(tCode);
                        dmapCodes.addElement(dmapCode);
                        // Big-endian 32-bit length, so bytes 00 00 01 02 give 258. A first byte of
                        // 0x80 or more makes the length negative.
                        int dataLong = (((byteArray[from + 4] << 24) & 0xFF000000) +
                                ((byteArray[from + 5] << 16) & 0xFF0000) +
                                ((byteArray[from + 6] << 8) & 0xFF00) +
                                (byteArray[from + 7] & 0xFF));
                        from += 8;
                        // A length that runs past the end aborts the whole block and leaves every
                        // field untouched. A negative length passes this check.
                        if (dataLong > byteArray.length - from) {
                            SinkLog.i(TAG, "parserLelinkFP ignore, invalid length");
                            return;
                        }
                        if (dataLong > 0) {
                            byte[] dataBuf = new byte[dataLong];
                            System.arraycopy(byteArray, from, dataBuf, 0, dataLong);
                            String dataMoney = new String(dataBuf);
                            dmapValues.addElement(dataMoney);
                            from += dataLong;
                        } else {
                            dmapValues.addElement(" ");
                        }
                    } while (byteArray.length > from);
                    // Fields are set only after the whole block parses. indexOf takes the first
                    // occurrence of a code. A code that the block lacks leaves its field as it was.
                    if (dmapCodes.contains("asal")) {
                        out.mediaAlbum = (String) dmapValues.elementAt(dmapCodes.indexOf("asal"));
                    }
                    if (dmapCodes.contains("minm")) {
                        out.mediaTitle = (String) dmapValues.elementAt(dmapCodes.indexOf("minm"));
                    }
                    if (dmapCodes.contains("asar")) {
                        out.mediaArtist = (String) dmapValues.elementAt(dmapCodes.indexOf("asar"));
                    }
                } else {
                    SinkLog.i(TAG, "parserLelinkFP ignore, not mlit");
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    /**
     * 不在mediaAssets解析的，在这里取缓存里存的信息
     *
     * @param context
     * @param out
     */
    private static void fillMediaInfoFromCache(Context context, OutParameters out) {
        //通过url拿到之前存的媒资信息
        if (out.castType == Bridge.CASTTYPE_URL && !TextUtils.isEmpty(out.urlID)) {
            // Only URL casts with a non-empty urlID reach this lookup; other casts keep their
            // fields.
            MediaBean mediaBean = PassParser.getInstance().getMediaBean(out.urlID);
            if (mediaBean != null) {
                // All three fields are replaced by the stored values, and mediaAlbum is left as it
                // was.
                out.mediaTitle = mediaBean.name;
                out.mediaArtist = mediaBean.actor;
                out.mediaAlbumArtURI = mediaBean.albumArtURI;
            }
        }
    }

}
