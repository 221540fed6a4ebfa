/*
 * Base for API requests: toXml wraps buildName and buildParams in name and params elements, each
 * indented two spaces and ending in a newline, e.g. "  <name>collage</name>\n".
 */
package com.norvenia.photo.opeapi.request;

public abstract class Request {

    public String toXml() {
        final StringBuilder builder = new StringBuilder();
        builder.append("  <name>");
        builder.append(buildName());
        builder.append("</name>\n");

        builder.append("  <params>");
        builder.append(buildParams());
        builder.append("</params>\n");

        return builder.toString();
    }

    protected abstract String buildParams();

    protected abstract String buildName();
}
