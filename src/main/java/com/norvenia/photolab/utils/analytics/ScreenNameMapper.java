/*
 * Parses the screenName elements of the analytics_tracker XML resource once into a shared,
 * read-only list of key/text pairs, then maps a class name to the text of the first pair whose key
 * contains it. Whichever Context arrives first builds the cache; later calls ignore their Context.
 */
package com.norvenia.photolab.utils.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.norvenia.qtphotolabpro.R;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class ScreenNameMapper {

    /**
     * Volatile so the unlocked first check sees a fully published list; once set it is never
     * replaced.
     */
    private static volatile List<Map.Entry<String, String>> screenNames;

    private ScreenNameMapper() {
    }

    public static List<Map.Entry<String, String>> loadScreenNames(Context context) {
        if (screenNames == null) {
            synchronized (ScreenNameMapper.class) {
                // Second check inside the lock stops two threads that both saw null from parsing
                // twice.
                if (screenNames == null) {
                    List<Map.Entry<String, String>> list = new ArrayList<>();
                    XmlResourceParser parser = null;
                    try {
                        parser = context.getResources().getXml(R.xml.analytics_tracker);
                        int type = parser.getEventType();
                        while (type != XmlPullParser.END_DOCUMENT) {
                            if (type == XmlPullParser.START_TAG) {
                                String name = parser.getName();
                                if ("screenName".equals(name)) {
                                    // Takes the first attribute by position, whatever its name;
                                    // the entry is kept only if text follows the start tag
                                    // directly.
                                    String key = parser.getAttributeValue(0);
                                    type = parser.next();
                                    if (type == XmlPullParser.TEXT) {
                                        list.add(new AbstractMap.SimpleImmutableEntry<>(key, parser.getText()));
                                    }
                                }
                            }
                            // Also advances past the text just read, or past whatever non-text
                            // event followed an empty element.
                            type = parser.next();
                        }
                    } catch (Throwable e) {
                        // Any error ends parsing but keeps the entries already read, and that
                        // partial list is still cached for good.
                        e.printStackTrace();
                    } finally {
                        if (parser != null) {
                            parser.close();
                        }
                    }
                    screenNames = Collections.unmodifiableList(list);
                }
            }
        }
        return screenNames;
    }

    public static String getScreenName(Context context, String className) {
        List<Map.Entry<String, String>> screenNames = loadScreenNames(context);
        if (screenNames != null) {
            for (Map.Entry<String, String> item : screenNames) {
                // Substring match in document order: className "MainActivity" matches a key
                // "com.app.MainActivity" and also a key "MainActivityHelper", whichever comes
                // first.
                if (item.getKey().contains(className)) {
                    return item.getValue();
                }
            }
        }

        // With no matching key, the class name itself is used as the screen name.
        return className;
    }
}
