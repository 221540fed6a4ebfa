/*
 * An OpeApiException with code -1003 whose toString puts the quoted effectName first; callers
 * assign effectName after construction.
 */
package com.norvenia.photo.opeapi.exceptions;

public class NoSuchTemplate extends OpeApiException {

    public String effectName;

    public NoSuchTemplate(String msg) {
        super(-1003, msg);
    }

    @Override
    public String toString() {
        return "'" + effectName + "' effect " + super.toString();
    }
}
