/*
 * Stand-in for ShareSDK (cn.sharesdk), the social sharing and sign-in SDK, which no registry serves. The
 * social platforms are other programs on a phone: share() writes the share parameters to the log
 * (tag "ShareSDK") and reports onComplete; showUser() (sign-in, a sign-in service) always reports
 * onError. Listeners are called on the main thread.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;

public class Platform {

    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;

    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final String mName;
    private final PlatformDb mDb = new PlatformDb();
    private PlatformActionListener mListener;
    private boolean mSsoDisabled;

    Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public PlatformDb getDb() {
        return mDb;
    }

    public PlatformActionListener getPlatformActionListener() {
        return mListener;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    public void SSOSetting(boolean disable) {
        mSsoDisabled = disable;
    }

    public void share(ShareParams params) {
        Log.i("ShareSDK", mName + " share " + params);
        final PlatformActionListener listener = mListener;
        if (listener == null) return;
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
            }
        });
    }

    public void showUser(String account) {
        final PlatformActionListener listener = mListener;
        if (listener == null) return;
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(Platform.this, ACTION_USER_INFOR, new IllegalStateException(mName + " sign-in is not available"));
            }
        });
    }

    public void removeAccount(boolean removeCookie) {
        mDb.clear();
    }

    public static class ShareParams {

        private int shareType;
        private String title;
        private String text;
        private String url;
        private String titleUrl;
        private String imageUrl;
        private String imagePath;
        private String[] imageArray;

        public int getShareType() {
            return shareType;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitleUrl() {
            return titleUrl;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public String[] getImageArray() {
            return imageArray;
        }

        public void setImageArray(String[] imageArray) {
            this.imageArray = imageArray;
        }

        @Override
        public String toString() {
            return "{shareType=" + shareType + ", title=" + title + ", text=" + text + ", url=" + url
                    + ", titleUrl=" + titleUrl + ", imageUrl=" + imageUrl + ", imagePath=" + imagePath
                    + ", imageArray=" + Arrays.toString(imageArray) + "}";
        }
    }
}
