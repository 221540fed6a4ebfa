/*
 * Checked exception for Instagram API failures, carrying the HTTP or meta error code, the
 * requested URL and the error type.
 */
package com.norvenia.photolab.social.instagram;

public class InstException extends Exception {

    public int error_code;
    public String url;
    public String error_type;

    InstException(int errorCode, String errorMessage, String url, String errorType) {
        super(errorMessage);
        this.error_code = errorCode;
        this.url = url;
        this.error_type = errorType;
    }
}
