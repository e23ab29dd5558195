package me.shenfan.updateapp;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

/**
 * Stand-in for the UpdateApp library (not served here): hands the download of the new version to
 * Android's DownloadManager, which shows its progress in a notification.
 */
public class UpdateService {

    public static class Builder {
        private final String url;

        private Builder(String url) {
            this.url = url;
        }

        public static Builder create(String url) {
            return new Builder(url);
        }

        public void build(Context context) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        }
    }
}
