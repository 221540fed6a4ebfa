/*
 * Wraps an untyped value, such as a next-page request, for its producer to cast back later.
 */
package com.norvenia.photolab.social.data;

public class ValueHolder {
    protected Object value;

    public ValueHolder(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
