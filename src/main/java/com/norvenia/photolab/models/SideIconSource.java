/*
 * Contract for objects that return a drawable resource id for a side icon.
 */
package com.norvenia.photolab.models;

public interface SideIconSource {
    int getIconRes();
}
