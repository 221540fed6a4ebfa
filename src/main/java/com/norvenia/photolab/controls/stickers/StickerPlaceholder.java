/*
 * Declares an empty package-private class with no state or behaviour.
 */
package com.norvenia.photolab.controls.stickers;

class StickerPlaceholder {
}
