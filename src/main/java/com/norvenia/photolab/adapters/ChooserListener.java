/*
 * Declares an interface with no methods, used only as a listener type.
 */
package com.norvenia.photolab.adapters;

public interface ChooserListener {
}
