/*
 * Reads a media-codec XML listing through SAX events and collects H.264 decoders into the parent
 * H264Probe. A MediaCodec start tag of type video/avc is accepted either by its priority in the
 * parent's decoderPriorities map or by a name prefix, and acceptance opens an entry. A following
 * size Limit inside that element fills in the maximum width and height and adds the entry to the
 * parent's codecEntries. The MediaCodec end tag closes the element, so Limit tags are ignored
 * until the next accepted codec.
 */
package com.hpplay.sdk.sink.util;

import android.text.TextUtils;

import java.util.Locale;

import com.hpplay.sdk.sink.util.CodecInfos.CodecEntry;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class CodecXmlHandler extends DefaultHandler {

    /**
     * 是否在<MediaCodec>元素内
     */
    boolean inCodecElement = false;

    /**
     * Current codec information
     */
    CodecEntry currentCodec = null;

    /**
     * The parent supplies the priority map and the resolution parser, and it receives the
     * collected entries. This handler only adds to the list and never clears it.
     */
    final H264Probe parent;

    CodecXmlHandler(H264Probe h264Probe) {
        this.parent = h264Probe;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

        super.startElement(uri, localName, qName, attributes);

        // Start of MediaCodec
        if ("MediaCodec".equals(qName)) {
            // Check number of attributes
            if (attributes != null && attributes.getLength() >= 2) {
                //	Read codec name and type from attributes
                String codecName = attributes.getValue("name");
                String codecType = attributes.getValue("type");

                //	If the name and type are valid, and it is a H.264 AVC codec
                if (!TextUtils.isEmpty(codecName)
                        && !TextUtils.isEmpty(codecType)
                        && "video/avc".equals(codecType)) {
                    //	Read codec priority from map
                    Integer codecPriority = this.parent.decoderPriorities.get(codecName);
                    // Lowercasing with Locale.US makes the prefix test case-insensitive regardless
                    // of the device locale.
                    String lowerName = codecName.toLowerCase(Locale.US);

                    // A mapped priority of at least 700 is kept as it is. Otherwise, including
                    // when the mapped value is below 700, a listed name prefix accepts the codec
                    // with priority 798. Any other codec is skipped, leaving inCodecElement false.
                    // For example, c2.android.avc.decoder with no map entry gets 798.
                    if (codecPriority != null && codecPriority >= 700) {
                        // Known codec with a high enough priority
                        this.inCodecElement = true;
                        this.currentCodec = new CodecEntry();
                        this.currentCodec.name = codecName;
                        this.currentCodec.priority = codecPriority;
                    } else if (lowerName.startsWith("c2.android.")
                            || lowerName.startsWith("omx.mtk.")
                            || lowerName.startsWith("omx.hisi.")
                            || lowerName.startsWith("omx.ms.")
                            || lowerName.startsWith("omx.amlogic.")
                            || lowerName.startsWith("omx.qcom.")
                            || lowerName.startsWith("omx.realtek.")
                            || lowerName.startsWith("omx.rtk.")
                            || lowerName.startsWith("omx.allwinner.")
                            || lowerName.startsWith("omx.rk.")) {
                        this.inCodecElement = true;
                        this.currentCodec = new CodecEntry();
                        this.currentCodec.name = codecName;
                        this.currentCodec.priority = 798;
                    }
                }
            }
        }

        // resolution restrictions
        if ("Limit".equals(qName)) {
            // 如果当前是H.264 AVC codec
            if (attributes != null && attributes.getLength() >= 2 && this.inCodecElement) {
                // Only Limit tags inside an accepted codec count, because inCodecElement is set
                // only by the branches above and is cleared at the MediaCodec end tag.
                String limitName = attributes.getValue("name");
                //	If limit name is "size"
                if (!TextUtils.isEmpty(limitName) && "size".equals(limitName)) {
                    // Read max value
                    String limitMaxValue = attributes.getValue("max");
                    if (!TextUtils.isEmpty(limitMaxValue)) {
                        // Put resolution to temporary list
                        int[] size = this.parent.parseResolution(limitMaxValue);
                        // The entry is added only when parseResolution returns a size, so an
                        // accepted codec with no usable size limit is never collected.
                        if (this.currentCodec != null && size != null) {
                            this.currentCodec.width = size[0];
                            this.currentCodec.height = size[1];
                            this.parent.codecEntries.add(this.currentCodec);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text content is not used, so this call only passes through to DefaultHandler.
        super.characters(ch, start, length);
    }

    /**
     * 解析EndElement事件，即"</"以及“/>”的处理方法
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        super.endElement(uri, localName, qName);

        //	如果是截取到了MediaCodec的EndElement
        if ("MediaCodec".equals(qName)) {
            // currentCodec is left unchanged, but with the flag cleared no later Limit can modify
            // it until a newly accepted codec replaces it.
            this.inCodecElement = false;
        }
    }
}
