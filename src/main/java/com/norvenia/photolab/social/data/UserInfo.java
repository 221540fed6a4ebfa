/*
 * Carries the signed-in user's display name and profile picture URL, plus any exception from
 * fetching them. A set error does not clear a name or URL that was already filled.
 */
package com.norvenia.photolab.social.data;

public class UserInfo{
    protected String name;
    protected String pictureUrl;
    protected Exception error;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public Exception getError() {
        return error;
    }

    public void setError(Exception error) {
        this.error = error;
    }
}
