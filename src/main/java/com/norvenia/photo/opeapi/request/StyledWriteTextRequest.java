/*
 * A write_text request that appends fixed corner points, a format, white 255/255/255 colour and a
 * font after the encoded text param.
 */
package com.norvenia.photo.opeapi.request;

public class StyledWriteTextRequest extends WriteTextRequest {
    public StyledWriteTextRequest(String text) {
        super(text);
    }

    @Override
    protected String buildParams() {
        return super.buildParams() + "tl=(0.95,0.5);tr=(0.95,0.01);bl=(0.99,0.5);br=(0.99,0.01);format=6;red=255;green=255;blue=255;font=Segoe UI";
    }
}
