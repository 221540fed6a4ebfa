/*
 * Checked Exception subtype with no members of its own, so it has only a no-argument constructor.
 */
package com.norvenia.photolab.exceptions;

public class LicenceException extends Exception {
}
