/*
 * Callback for a finished photo download that receives the local file URI.
 */
package com.mivaro.snmessenger.session.listener;

public interface DownloadPhotoComplete {

    public void onDownloadComplete(String fileUri);
}
