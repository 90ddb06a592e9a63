/*
 * SAX handler that reads boolean flags from the children of the element whose local name equals
 * config.mAppKey, writing each one into a ConfigControl static field when its element ends.
 */
package com.hpplay.sdk.sink.adapter;

import android.text.TextUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class FeatureXmlHandler extends DefaultHandler {
    StringBuilder text = new StringBuilder();
    boolean inFeatureTag = false;
    final ConfigControl config;

    FeatureXmlHandler(ConfigControl configControl) {
        config = configControl;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Text is cleared at every element start inside the section, so each child keeps only its
        // own characters.
        if (localName.equals(config.mAppKey)) {
            inFeatureTag = true;
            text.setLength(0);
        }
        if (inFeatureTag) {
            text.setLength(0);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        if (inFeatureTag) {
            text.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // Leaving the section is checked first, so the section element's own text is never read as
        // a flag.
        if (localName.equals(config.mAppKey)) {
            inFeatureTag = false;
        }

        if (inFeatureTag) {
            // Boolean.valueOf gives true only for "true" in any letter case; other text gives
            // false, and unknown names are ignored. For example, a FEATURE_STICKY_SERVICE element
            // holding "TRUE" sets sFlagA to true.
            String value = text.toString();
            if (!TextUtils.isEmpty(value)) {
                if ("FEATURE_STICKY_SERVICE".equals(localName)) {
                    ConfigControl.sFlagA = Boolean.valueOf(value);
                } else if ("FEATURE_SIGNAL_SOURCE_CHANGE".equals(localName)) {
                    ConfigControl.sIsChangHong = Boolean.valueOf(value);
                } else if ("FEATURE_SIGNAL_SOURCE_CHANGE_HENANYOUXIAN".equals(localName)) {
                    ConfigControl.sFlagC = Boolean.valueOf(value);
                }
            }
        }
    }
}
