/*
 * Pulls decoder entries out of media_codecs.xml with an XML pull parser. getCodecList tries the
 * vendor, system and odm copies in that order. It stops at the first readable file that yields at
 * least one decoder. parse appends to the shared list, so a file that fails midway keeps the
 * entries it had finished, and those end the search.
 */
package com.hpplay.common.utils.codec;

import android.util.Xml;

import com.hpplay.common.log.LeLog;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the decoders that the device's media_codecs.xml declares, for systems whose MediaCodecList
 * tells nothing.
 */
public class CodecCheck {
    private static final String TAG = "CodecCheck";
    private static final String[] XML_PATHS = {
            "/vendor/etc/media_codecs.xml", "/system/etc/media_codecs.xml", "/odm/etc/media_codecs.xml"};

    public List<CodecBean> getCodecList() {
        List<CodecBean> list = new ArrayList<>();
        for (String path : XML_PATHS) {
            File file = new File(path);
            if (file.canRead()) {
                parse(file, list);
                if (!list.isEmpty()) {
                    break;
                }
            }
        }
        return list;
    }

    /** Adds each MediaCodec of the &lt;Decoders&gt; section with its type and its "size" limit. */
    private void parse(File file, List<CodecBean> list) {
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "UTF-8");
            // Only MediaCodec tags between the opening and closing Decoders tags start a bean;
            // MediaCodec tags elsewhere, such as under Encoders, are ignored.
            boolean inDecoders = false;
            CodecBean current = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                String tag = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    if ("Decoders".equals(tag)) {
                        inDecoders = true;
                    } else if (inDecoders && "MediaCodec".equals(tag)) {
                        current = new CodecBean();
                        current.name = parser.getAttributeValue(null, "name");
                        current.type = parser.getAttributeValue(null, "type");
                    } else if (current != null && "Type".equals(tag) && current.type == null) {
                        current.type = parser.getAttributeValue(null, "name");
                    } else if (current != null && "Limit".equals(tag)
                            && "size".equals(parser.getAttributeValue(null, "name"))) {
                        current.resolution = parser.getAttributeValue(null, "max");
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("Decoders".equals(tag)) {
                        inDecoders = false;
                    } else if ("MediaCodec".equals(tag) && current != null) {
                        list.add(current);
                        current = null;
                    }
                }
            }
        } catch (Exception e) {
            LeLog.w(TAG, e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
            }
        }
    }
}
