/*
 * Empty interface with no methods, implemented by InstActivityListener.
 */
package com.norvenia.photolab.social.instagram;

public interface InstLoginListener {
}
