/*
 * Declares an empty package-private class.
 */
package com.norvenia.photolab.adapters;

class Placeholder {
}
