/*
 * Checked IOException subtype with no members of its own, so it has only a no-argument
 * constructor.
 */
package com.norvenia.photolab.exceptions;

import java.io.IOException;

public class ExternalStorageAbsent extends IOException {
}
