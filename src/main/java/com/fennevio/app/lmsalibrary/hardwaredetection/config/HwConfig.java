/*
 * Parses detection-item definitions from XML into DetectItemConfig objects. A caller may first
 * supply a stream with setConfigInputStream. load then reads that stream, or else opens the
 * hw_config.xml asset. It replaces the stored list only after the whole document has parsed, and
 * returns this so that load and getItemsConfig can be chained.
 */
package com.fennevio.app.lmsalibrary.hardwaredetection.config;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the list of detection items from XML of this form:
 * <pre>
 * &lt;hwConfig&gt;
 *     &lt;item id="Speaker" title="Speaker" icon="hw_speaker" handlerClassFullName="...SpeakerTask" /&gt;
 * &lt;/hwConfig&gt;
 * </pre>
 */
public class HwConfig {
    private static final String DEFAULT_CONFIG_ASSET = "hw_config.xml";

    private InputStream mConfigInputStream;
    /**
     * Empty, never null, before the first load, so getItemsConfig is safe to call early.
     */
    private List<DetectItemConfig> mItemsConfig = new ArrayList<>();

    /**
     * The stream load reads instead of the default asset. The caller keeps and closes it.
     */
    public void setConfigInputStream(InputStream configInputStream) {
        mConfigInputStream = configInputStream;
    }

    /**
     * Reads the items, in document order, from the stream that was set, or else from the app's
     * asset hw_config.xml.
     */
    public HwConfig load(Context context) throws IOException, XmlPullParserException {
        InputStream in = mConfigInputStream;
        // Records whether the stream was opened here, so the finally block closes only the asset
        // and never a caller's stream.
        boolean ownStream = in == null;
        if (ownStream) {
            in = context.getAssets().open(DEFAULT_CONFIG_ASSET);
        }
        List<DetectItemConfig> items = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "utf-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Matches any element named item at any depth; the root and all other elements are
                // passed over. getAttributeValue gives null for a missing attribute.
                if (eventType == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    DetectItemConfig item = new DetectItemConfig();
                    item.setId(parser.getAttributeValue(null, "id"));
                    item.setTitle(parser.getAttributeValue(null, "title"));
                    item.setIcon(parser.getAttributeValue(null, "icon"));
                    item.setHandlerClassFullName(parser.getAttributeValue(null, "handlerClassFullName"));
                    items.add(item);
                }
                eventType = parser.next();
            }
        } finally {
            if (ownStream) {
                in.close();
            }
        }
        // Assigned only after parsing succeeds, so an exception partway through the document keeps
        // the previous list rather than a partial one.
        mItemsConfig = items;
        return this;
    }

    public List<DetectItemConfig> getItemsConfig() {
        return mItemsConfig;
    }
}
