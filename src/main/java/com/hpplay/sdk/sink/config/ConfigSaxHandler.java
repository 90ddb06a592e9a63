/*
 * Collects the feature switches for one app key from config.xml. SAX callbacks switch collection
 * on inside the element named by ConfigControl.appKeyName. At the end of each child element they
 * parse its text as a boolean into one of ConfigControl's static flags. Elements outside that
 * block are ignored, and child names other than the three listed change nothing.
 */
package com.hpplay.sdk.sink.config;

import android.text.TextUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class ConfigSaxHandler extends DefaultHandler {
    /**
     * Holds only the text read since the most recent start tag inside the app-key block, because
     * startElement clears it for every element there.
     */
    StringBuilder sb = new StringBuilder();
    final ConfigControl configControl;
    boolean tagEnabled = false;

    ConfigSaxHandler(ConfigControl configControl) {
        super();
        this.configControl = configControl;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        if (this.tagEnabled) {
            this.sb.append(ch, start, length);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equals(this.configControl.appKeyName)) {
            this.tagEnabled = true;
            this.sb.setLength(0);
        }
        // Clearing at every start tag inside the block keeps a parent's text from mixing with a
        // child's.
        if (this.tagEnabled) {
            this.sb.setLength(0);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // Collection is switched off before the check below, so the app-key element's own end tag
        // is never read as a setting.
        if (localName.equals(this.configControl.appKeyName)) {
            this.tagEnabled = false;
        }
        if (this.tagEnabled) {
            String content = this.sb.toString();
            if (!TextUtils.isEmpty(content)) {
                if ("FEATURE_STICKY_SERVICE".equals(localName)) {
                    // Boolean.valueOf gives true for "true" in any letter case and false for
                    // anything else, including " true " with spaces. For example,
                    // <FEATURE_STICKY_SERVICE>true</FEATURE_STICKY_SERVICE> inside the block sets
                    // stickyServiceEnabled.
                    ConfigControl.stickyServiceEnabled = Boolean.valueOf(content).booleanValue();
                } else if ("FEATURE_SIGNAL_SOURCE_CHANGE".equals(localName)) {
                    ConfigControl.signalSourceChangeEnabled = Boolean.valueOf(content).booleanValue();
                } else if ("FEATURE_SIGNAL_SOURCE_CHANGE_HENANYOUXIAN".equals(localName)) {
                    ConfigControl.signalSourceChangeHenanyouxianEnabled = Boolean.valueOf(content).booleanValue();
                }
            }
        }
    }
}
