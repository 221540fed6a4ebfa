/*
 * Builds a collage request: params start with "template_name=X;", then add the base64-encoded text
 * only when it is non-empty, and an animation param only when animated.
 */
package com.norvenia.photo.opeapi.request;

import android.text.TextUtils;

import com.norvenia.photo.opeapi.RequestBuilder;

public class CollageRequest extends AnimatableRequest {

    private final String templateName;
    private final String text;

    public CollageRequest(String templateName, String text, boolean animated) {
        super(animated);
        this.templateName = templateName;
        this.text = text;
    }

    @Override
    protected String buildParams() {
        StringBuilder sb = new StringBuilder("template_name=" + templateName + ";");
        // TextUtils.isEmpty is true for both null and "", so either one skips the text param.
        if (!TextUtils.isEmpty(text)) {
            sb.append(RequestBuilder.encodeBase64Param("text", text));
        }

        if (animated) {
            sb.append(RequestBuilder.formatParam("animation", animated));
        }

        return sb.toString();
    }

    @Override
    protected String buildName() {
        return "collage";
    }

}
