/*
 * Checked exception carrying a VK API error code alongside its message.
 */
package com.norvenia.photolab.social.vk;

public class VkException extends Exception {

    public int error_code;

    VkException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.error_code = errorCode;
    }
}
