/*
 * Unchecked ActivityNotFoundException subtype with no members of its own, so it has only a
 * no-argument constructor.
 */
package com.norvenia.photolab.exceptions;

import android.content.ActivityNotFoundException;

public class CameraAppNotFoundException extends ActivityNotFoundException {
}
