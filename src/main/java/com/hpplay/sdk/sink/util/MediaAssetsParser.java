/*
 * Fills the title, artist, album and related fields of an OutParameters from the metadata the
 * sender attached, choosing the decoder by protocol. DLNA sends XML that a SAX handler reads, FP
 * sends a binary tag-length-value block, and other protocols look up pass-through data by urlID.
 * Each decoder writes straight into the shared playInfo and catches its own errors, so fields set
 * before a failure are kept. Afterwards the raw mediaAssets may be dropped, and the updated
 * playInfo is handed to PlayerActiveControl when an instance exists.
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
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * mediaAssets解析工具类
 */

public class MediaAssetsParser {
    private static final String TAG = "MediaAssetsParser";

    public static void parserMediaAssets(Context context, OutParameters playInfo) {
        if (playInfo == null) {
            SinkLog.i(TAG, "parserMediaAssets ignore, invalid input");
            return;
        }
        SinkLog.i(TAG, "parserMediaAssets playInfo out:" + System.identityHashCode(playInfo));
        switch (playInfo.protocol) {
            case Bridge.PROTOCOL_DLNA:
                parserDLNA(playInfo);
                break;
            case Bridge.PROTOCOL_LELINK_FP:
                // FP messages whose what is WHAT_LELINK_FP_ALBUM_URL are not decoded, and their
                // fields stay as they were.
                if (playInfo.what != Bridge.WHAT_LELINK_FP_ALBUM_URL) {
                    parserLelinkFP(playInfo);
                }
                break;
            default:
                //《媒体模式》解析pass透传数据
                parserPassData(context, playInfo);
                break;
        }
        //支持跳转第三方app时清空mediaAssets
        if (BuFeature.checkSupportRedirectOtherApp() != 0) {
            // Cleared only after decoding, so the parsed fields survive while the raw bytes are
            // dropped.
            playInfo.mediaAssets = null;
        }
        SinkLog.i(TAG, "parserMediaAssets album: " + playInfo.mediaAlbum + " title: "
                + playInfo.mediaTitle + " artist:" + playInfo.mediaArtist + " url:" + playInfo.mediaAlbumArtURI);
        if (PlayerActiveControl.getInstance() != null) {
            PlayerActiveControl.getInstance().updateMediaAssets(playInfo);
        }
    }

    /**
     * 解析《媒体模式》的透传数据
     */
    private static void parserPassData(Context context, OutParameters playInfo) {
        if (playInfo.castType != Bridge.CASTTYPE_URL) {
            //仅castType为1时解析透传数据
            return;
        }
        if (TextUtils.isEmpty(playInfo.urlID)) {
            //透传数据为空
            return;
        }
        // Only name, actor and album art are copied and mediaAlbum is untouched. A missing bean
        // leaves every field as it was.
        MediaBean mediaBean = PassParser.getInstance().getMediaBean(playInfo.urlID);
        if (mediaBean != null) {
            playInfo.mediaTitle = mediaBean.name;
            playInfo.mediaArtist = mediaBean.actor;
            playInfo.mediaAlbumArtURI = mediaBean.albumArtURI;
        }
    }

    private static void parserDLNA(OutParameters playInfo) {
        if (playInfo.mediaAssets == null
                || playInfo.mediaAssets.length <= 0) {
            return;
        }
        InputStream inputStream = null;
        try {
            SAXParserFactory sf = SAXParserFactory.newInstance();
            // Namespace awareness makes SAX pass the bare local name, so <dc:title> and
            // <upnp:album> match the plain names tested in XMLHandler.
            sf.setNamespaceAware(true);
            SAXParser sp = sf.newSAXParser();
            String xml = new String(playInfo.mediaAssets);
            // The attributes in this exact tag run together without whitespace, which a conforming
            // XML parser rejects as not well-formed. Removing the whole start tag lets parsing get
            // past that point.
            if (xml.contains(KG_WRONG_XML)) {
                xml = xml.replace(KG_WRONG_XML, "");
            }
            inputStream = new ByteArrayInputStream(xml.getBytes());
            // SAX reports elements as it reads, so when parsing fails partway, fields the handler
            // already set stay set and the exception is only logged.
            sp.parse(inputStream, new XMLHandler(playInfo));
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
    }


    /**
     * 解析xml
     */
    static class XMLHandler extends DefaultHandler {
        /**
         * Holds the text seen since the most recent start tag. It is reset on each start tag but
         * not on each end tag.
         */
        private StringBuilder stringBuilder = new StringBuilder();
        private OutParameters mPlayInfo;
        private String mCreator;

        public XMLHandler(OutParameters playInfo) {
            mPlayInfo = playInfo;
        }

        @Override
        public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
            //不加载外部实体
            return new InputSource(new StringReader(""));
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            stringBuilder.setLength(0);
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            super.characters(ch, start, length);
            // Appends rather than assigns because SAX may deliver one text node in several chunks.
            stringBuilder.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(uri, localName, qName);
            // For a leaf element this is its full text; for example, <dc:title>Song</dc:title>
            // arrives with localName "title" and sets mediaTitle to "Song".
            String elementValue = stringBuilder.toString();
            // An empty element such as <title/> leaves the field untouched, while a repeated
            // element overwrites the earlier value.
            if (!TextUtils.isEmpty(elementValue)) {
                if ("title".equals(localName)) {
                    mPlayInfo.mediaTitle = elementValue;
                } else if ("artist".equals(localName)) {
                    mPlayInfo.mediaArtist = elementValue;
                } else if ("creator".equals(localName)) {
                    mCreator = elementValue;
                } else if ("album".equals(localName)) {
                    mPlayInfo.mediaAlbum = elementValue;
                } else if ("albumArtURI".equals(localName)) {
                    mPlayInfo.mediaAlbumArtURI = elementValue;
                } else if ("uri".equals(localName)) {
                    mPlayInfo.urlID = elementValue;
                } else if ("session".equals(localName)) {
                    mPlayInfo.sessionID = elementValue;
                } else if ("channel".equals(localName)) {
                    mPlayInfo.sourceChannel = elementValue;
                } else if ("uid".equals(localName)) {
                    mPlayInfo.sourceUid = elementValue;
                }
            }
            SinkLog.i(TAG, "endElement localName = " + localName + ",elementValue=" + elementValue);
        }

        @Override
        public void endDocument() throws SAXException {
            super.endDocument();
            // This check runs after the whole document, so an artist element wins whether it
            // appears before or after creator.
            if (!TextUtils.isEmpty(mCreator) && TextUtils.isEmpty(mPlayInfo.mediaArtist)) {
                //使用creator填充artist
                mPlayInfo.mediaArtist = mCreator;
            }
        }
    }

    /**
     * 解析FP私有协议提供的mediaAssets
     * dmap格式
     * [容器标签][长度][[子标签][子标签长度][值]]
     * [子标签][长度][值] dmap:mlit 内则是专辑、歌名、艺人
     */
    private static void parserLelinkFP(OutParameters playInfo) {
        // Expects a 4-byte "mlit" tag and a 4-byte container length, then entries of a 4-byte tag,
        // a 4-byte big-endian length and that many value bytes. The container length is never
        // read; the loop runs to the end of the array instead.
        if (playInfo.mediaAssets == null
                || playInfo.mediaAssets.length <= 0) {
            return;
        }
        try {
            byte[] buff = playInfo.mediaAssets;
            byte[] resp = new byte[4];
            System.arraycopy(buff, 0, resp, 0, 4);
            // A block shorter than four bytes throws here and lands in the catch. Any other
            // leading tag leaves all fields unchanged.
            if (!"mlit".equals(new String(resp))) {
                SinkLog.i(TAG, "parserLelinkFP ignore, not mlit");
                return;
            }
            Vector pTags = new Vector();
            Vector pVals = new Vector();
            // Slot 0 pairs "mlit" with a placeholder so each later tag and its value share one
            // index in both vectors.
            pTags.add("mlit");
            pVals.addElement(" ");
            int iLeft = 8;
            // For "mlit", four length bytes, "minm", 00 00 00 03 and "abc", one pass reads the
            // entry and leaves iLeft at 19, the array length, so the loop ends and mediaTitle
            // becomes "abc".
            do {
                System.arraycopy(buff, iLeft, resp, 0, 4);
                pTags.addElement(new String(resp));
                iLeft += 4;
                // 获取后面字段占用的长度
                int i = ((buff[iLeft++] & 0xff) << 24) + ((buff[iLeft++] & 0xff) << 16) +
                        ((buff[iLeft++] & 0xff) << 8) + (buff[iLeft++] & 0xff);
                // Length bytes 00 00 00 05 give i = 5, so the next five bytes become the value. A
                // zero length stores a single space.
                if (i > 0) {
                    byte[] value = new byte[i];
                    System.arraycopy(buff, iLeft, value, 0, i);
                    pVals.addElement(new String(value));
                    iLeft += i;
                } else {
                    pVals.addElement(" ");
                }
            } while (buff.length > iLeft);
            // A tag that the block lacks leaves its field as it was; the others are still set.
            if (pTags.contains("asal")) {
                // indexOf finds the first occurrence, so a repeated tag uses its first value.
                // Fields are assigned only after the loop, so a truncated block that throws inside
                // it sets none of them.
                playInfo.mediaAlbum = (String) pVals.elementAt(pTags.indexOf("asal"));
            }
            if (pTags.contains("minm")) {
                playInfo.mediaTitle = (String) pVals.elementAt(pTags.indexOf("minm"));
            }
            if (pTags.contains("asar")) {
                playInfo.mediaArtist = (String) pVals.elementAt(pTags.indexOf("asar"));
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }


    private static final String KG_WRONG_XML = "<item id=\"\"parentID=\"-1\"restricted=\"1\">";
}
