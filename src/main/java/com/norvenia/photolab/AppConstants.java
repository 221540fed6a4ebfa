/*
 * Declares an empty final class with no members.
 */
package com.norvenia.photolab;

public final class AppConstants {
}
