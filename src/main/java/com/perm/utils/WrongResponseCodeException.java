/*
 * IOException subtype built from a message only, with no cause.
 */
package com.perm.utils;

import java.io.IOException;

public class WrongResponseCodeException extends IOException {
    public WrongResponseCodeException(String message) {
        super(message);
    }
}
