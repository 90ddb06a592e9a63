/*
 * SAX handler that copies the text of known metadata elements into an OutParameters object as
 * parsing runs. Text collects in one buffer that is cleared at each start tag and read at each end
 * tag. The creator value is held back and used as the artist at document end only when no artist
 * was set.
 */
package com.hpplay.sdk.sink.util;

import android.text.TextUtils;

import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;

/**
 * 用来获取甩屏xml格式数据
 */
class MediaAssetsHandler extends DefaultHandler {

    private OutParameters out;
    private StringBuilder stringBuilder = new StringBuilder();
    private String creator;

    public MediaAssetsHandler(OutParameters out) {
        this.out = out;

    }

    /**
     * Every external entity resolves to an empty stream, so the parser fetches no DTD or file and
     * such references expand to nothing.
     */
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        //不解析外部实体
        return new InputSource(new StringReader(""));
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Because the buffer is cleared on each start tag, an end tag sees only the text since the
        // most recent start tag. For a parent element, that is its last child's text plus what
        // follows it.
        stringBuilder.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        stringBuilder.append(ch, start, length);

    }


    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        String elementVal = stringBuilder.toString();
        if (!TextUtils.isEmpty(elementVal)) {
            // Matching is on localName, which holds the unprefixed name only when the parser is
            // namespace aware, so dc:title arrives as title. Empty text is skipped so it cannot
            // overwrite a value, and a repeated element overwrites the earlier one.
            if ("title".equals(localName)) {
                out.mediaTitle = elementVal;
            } else if ("artist".equals(localName)) {
                out.mediaArtist = elementVal;
            } else if ("creator".equals(localName)) {
                creator = elementVal;
            } else if ("album".equals(localName)) {
                out.mediaAlbum = elementVal;
            } else if ("albumArtURI".equals(localName)) {
                //图片
                out.mediaAlbumArtURI = elementVal;
            } else if ("uri".equals(localName)) {
                //url
                out.urlID = elementVal;
            } else if ("session".equals(localName)) {
                //会话id
                out.sessionID = elementVal;
            } else if ("channel".equals(localName)) {
                //来源渠道
                out.sourceChannel = elementVal;
            } else if ("uid".equals(localName)) {
                //来源用户id
                out.sourceUid = elementVal;
            }
        }
        SinkLog.i("MediaAssetsParser", "endElement localName = " + localName + ",elementValue=" + elementVal);
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        // creator fills the artist only when no artist element gave a value, in whichever order
        // the two appeared.
        if (!TextUtils.isEmpty(creator) && TextUtils.isEmpty(out.mediaArtist)) {
            out.mediaArtist = creator;
        }
    }
}
