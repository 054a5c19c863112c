/*
 * Stand-in for the share and sign-in SDK (ShareSDK): one social platform. No platform service is
 * reachable here, so every share and sign-in ends at once through the listener: with the
 * platform's "client not installed" error where sharing needs the platform's app, otherwise as
 * cancelled by the user in the web page. Nothing is ever authorised.
 */
package cn.sharesdk.framework;

public abstract class Platform {

    /** Share type: a web page with title, text, image and link. */
    public static final int SHARE_WEBPAGE = 4;

    private static final int ACTION_USER_INFOR = 8;
    private static final int ACTION_SHARE = 9;

    private PlatformActionListener listener;
    private final PlatformDb db = new PlatformDb();

    /** The platform's name, as ShareSDK.getPlatform takes it. */
    public abstract String getName();

    /**
     * The error to report when the platform's own app is needed, which is never installed here;
     * null when the platform works through a web page instead.
     */
    protected abstract Throwable clientMissing();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** No sign-in is ever stored here. */
    public boolean isAuthValid() {
        return false;
    }

    /** Single sign-on through the platform's app; without the app it changes nothing. */
    public void SSOSetting(boolean disabled) {
    }

    /** Signs in and fetches the user's profile; ends at once, see the class comment. */
    public void showUser(String account) {
        finish(ACTION_USER_INFOR);
    }

    /** Shares params; ends at once, see the class comment. */
    public void share(ShareParams params) {
        finish(ACTION_SHARE);
    }

    /** Forgets the sign-in, of which there is none. */
    public void removeAccount(boolean removeCookie) {
    }

    /** The signed-in user's data; empty, as no sign-in completes. */
    public PlatformDb getDb() {
        return db;
    }

    private void finish(int action) {
        if (listener == null) {
            return;
        }
        Throwable missing = clientMissing();
        if (missing != null) {
            listener.onError(this, action, missing);
        } else {
            listener.onCancel(this, action);
        }
    }

    /** The content of one share. */
    public static class ShareParams {
        private String title;
        private String text;
        private String titleUrl;
        private String imagePath;
        private String imageUrl;
        private String url;
        private int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }

    /** The signed-in user's data: all empty here. */
    public static class PlatformDb {

        public String getUserName() {
            return null;
        }

        public String getUserId() {
            return null;
        }

        public String getToken() {
            return null;
        }

        public String getUserGender() {
            return null;
        }

        public String getUserIcon() {
            return null;
        }

        public long getExpiresTime() {
            return 0;
        }
    }
}
