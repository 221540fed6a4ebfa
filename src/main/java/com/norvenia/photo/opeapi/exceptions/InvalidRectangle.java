/*
 * An OpeApiException with code -1001, so its message reads "-1001 : msg".
 */
package com.norvenia.photo.opeapi.exceptions;

public class InvalidRectangle extends OpeApiException {

    public InvalidRectangle(String msg) {
        super(-1001, msg);
    }
}
