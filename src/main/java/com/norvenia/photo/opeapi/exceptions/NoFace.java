/*
 * An OpeApiException with code -1000, so its message reads "-1000 : msg".
 */
package com.norvenia.photo.opeapi.exceptions;

public class NoFace extends OpeApiException {

    public NoFace(String msg) {
        super(-1000, msg);
    }
}
