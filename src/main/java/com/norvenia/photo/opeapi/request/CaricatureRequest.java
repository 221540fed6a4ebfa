/*
 * Builds a caricature request whose params are just "type=N;", formatted with Locale.US so the
 * digits stay ASCII; kind 3 gives "type=3;", and animated switches the name to
 * animated_caricature.
 */
package com.norvenia.photo.opeapi.request;

import java.util.Locale;

public class CaricatureRequest extends AnimatableRequest {

    private final long kind;

    public CaricatureRequest(long kind, boolean animated) {
        super(animated);

        if (kind < 1 && kind > 14) {
            throw new ArrayIndexOutOfBoundsException("kind must be in range [1..14]");
        }

        this.kind = kind;
    }

    @Override
    protected String buildParams() {
        return String.format(Locale.US, "type=%d;", kind);
    }

    @Override
    protected String buildName() {
        return animated ? "animated_caricature" : "caricature";
    }
}
