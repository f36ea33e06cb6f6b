/*
 * Contract for sending a text link or an image with title and description, returning a boolean and
 * reporting through InvokeCallback.
 */
package com.galvodex.android.share;

import com.galvodex.android.InvokeCallback;

public interface ShareUtil {

    public boolean sendAnimalTextMessage(String link, final InvokeCallback callback);

    public boolean sendImageMessage(String imageUrl, String title, String desc, final InvokeCallback callback);
}
