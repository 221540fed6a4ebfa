/*
 * Lets a placeholder drawable report the bitmap task loading into its view.
 */
package com.norvenia.photolab.loader;

public interface TaskProvider {
    AbstractBitmapTask getTask();
}
