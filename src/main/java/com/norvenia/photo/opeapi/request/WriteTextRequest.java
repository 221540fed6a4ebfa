/*
 * Abstract write_text request whose params are only the text, encoded through
 * RequestBuilder.encodeBase64Param; subclasses may append more params after it.
 */
package com.norvenia.photo.opeapi.request;

import com.norvenia.photo.opeapi.RequestBuilder;

public abstract class WriteTextRequest extends Request {

    protected final String text;

    public WriteTextRequest(String text) {
        this.text = text;
    }

    @Override
    protected String buildName() {
        return "write_text";
    }

    @Override
    protected String buildParams() {
        return RequestBuilder.encodeBase64Param("text", text);
    }

}
