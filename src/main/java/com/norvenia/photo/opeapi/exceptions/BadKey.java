/*
 * A plain checked exception with no code or message, outside the OpeApiException hierarchy.
 */
package com.norvenia.photo.opeapi.exceptions;

public class BadKey extends Exception {
}
