/*
 * Static helpers that build request text. They produce "key=value;" parameters, optionally
 * Base64-encoded, and indented XML-like image and tag lines whose text is entity-escaped.
 * formatTag returns an empty string for a null value, so callers can concatenate results directly.
 */
package com.norvenia.photo.opeapi;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public final class RequestBuilder {

    private RequestBuilder() {
    }

    public static String encodeBase64Param(String key, String value) {
        try {
            // NO_WRAP keeps the Base64 text on one line, so no line break lands inside the
            // "key=value;" pair.
            return formatParam(key, Base64.encodeToString(value.getBytes("UTF-8"), Base64.NO_WRAP));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java runtime must support, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
    }

    public static String formatParam(String key, Object value) {
        return key + "=" + value + ";";
    }

    static String formatImage(int order, ImageSpec image) {
        StringBuilder sb = new StringBuilder("  <image_url order=\"" + order + "\"");
        // The crop attribute is written only for a non-null crop, in left,top,right,bottom order.
        if (image.crop != null) {
            sb.append(" crop=\"").append(image.crop.left).append(',').append(image.crop.top).append(',')
                    .append(image.crop.right).append(',').append(image.crop.bottom).append('"');
        }
        sb.append(" rotate=\"").append(image.rotation).append("\">");
        return sb.append(escape(String.valueOf(image.uri))).append("</image_url>\n").toString();
    }

    static String formatTag(String tag, Object value) {
        return value == null ? "" : "  <" + tag + ">" + escape(String.valueOf(value)) + "</" + tag + ">\n";
    }

    static String escape(String s) {
        // The ampersand is replaced first. Otherwise the "&" of "&lt;" and the other entities
        // would be escaped again, and "a<b" would become "a&amp;lt;b" instead of "a&lt;b".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
