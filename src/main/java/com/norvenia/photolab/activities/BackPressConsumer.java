/*
 * Contract for objects asked to handle a back press, answering whether they took it.
 */
package com.norvenia.photolab.activities;

public interface BackPressConsumer {
    boolean consumeBackPress();
}
