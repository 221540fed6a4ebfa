/*
 * Exception for a rejected image, code -1002 unless one is given; toString puts the uri field,
 * quoted, before the message.
 */
package com.norvenia.photo.opeapi.exceptions;

public class BadImage extends OpeApiException {

    public String uri;

    public BadImage(String msg) {
        super(-1002, msg);
    }

    public BadImage(int code, String msg) {
        super(code, msg);
    }

    @Override
    public String toString() {
        return "'" + uri + "' " + super.toString();
    }
}
