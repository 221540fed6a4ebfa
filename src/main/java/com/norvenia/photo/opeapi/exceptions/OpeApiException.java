/*
 * Base exception that folds a numeric code into the message, so -1000 and "x" give "-1000 : x".
 */
package com.norvenia.photo.opeapi.exceptions;

public class OpeApiException extends Exception {

    public OpeApiException(int code, String msg) {
        super(String.valueOf(code) + " : " + msg);
    }
}
