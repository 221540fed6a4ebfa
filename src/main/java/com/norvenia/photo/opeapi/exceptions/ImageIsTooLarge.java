/*
 * A BadImage carrying code -6, so its message reads "-6 : msg".
 */
package com.norvenia.photo.opeapi.exceptions;

public class ImageIsTooLarge extends BadImage {

    public ImageIsTooLarge(String msg) {
        super(-6, msg);
    }

}
