// Stand-in for the ShareSDK framework's Platform class: shared base of every share platform, with its ShareParams.
package cn.sharesdk.framework;

import android.util.Log;

import java.util.HashMap;

public abstract class Platform {
    static final String TAG = "ShareSDK";

    public static final int SHARE_WEBPAGE = 4;

    /** Action code reported to onComplete after a share. */
    private static final int SHARE_ACTION = 9;

    private final String name;
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void followFriend(String account) {
        // This stub only logs and never calls the listener. ShareSDK's followFriend performs the
        // follow and reports the result to the listener.
        Log.i(TAG, name + " followFriend " + account);
    }

    /** Logs the share; a listener, if set, gets onComplete on a new daemon worker thread. */
    public void share(ShareParams params) {
        Log.i(TAG, name + " share " + params);
        final PlatformActionListener l = listener;
        if (l == null) return;
        // The stub always reports onComplete with an empty map and never onError or onCancel.
        // ShareSDK actually sends the content to the platform and reports its real outcome.
        Thread t = new Thread(() -> l.onComplete(Platform.this, SHARE_ACTION, new HashMap<String, Object>()),
                "ShareSDK-" + name);
        t.setDaemon(true);
        t.start();
    }

    public static class ShareParams {
        private int shareType;
        private String title, titleUrl, text, url, imageUrl, site;

        public void setShareType(int shareType) { this.shareType = shareType; }
        public void setTitle(String title) { this.title = title; }
        public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
        public void setText(String text) { this.text = text; }
        public void setUrl(String url) { this.url = url; }
        public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
        public void setSite(String site) { this.site = site; }

        @Override
        public String toString() {
            return "ShareParams{shareType=" + shareType + ", title=" + title + ", titleUrl=" + titleUrl
                    + ", text=" + text + ", url=" + url + ", imageUrl=" + imageUrl + ", site=" + site + "}";
        }
    }
}
