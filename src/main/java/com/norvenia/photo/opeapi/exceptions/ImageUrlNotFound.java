/*
 * A BadImage carrying code -2, so its message reads "-2 : msg".
 */
package com.norvenia.photo.opeapi.exceptions;

public class ImageUrlNotFound extends BadImage {

    public ImageUrlNotFound(String msg) {
        super(-2, msg);
    }

}
