package com.news.hotheadlines.framwork;

/**
 * The state of the last request that the app made of WeChat, set before WeChat is called and read
 * when its result comes back.
 */
public final class WXHelper {

    private static final WXHelper INSTANCE = new WXHelper();

    /** True when the last request was a login, false when it was a share. */
    public boolean login;
    public int loginType;
    public int shareType;

    public static WXHelper getInstance() {
        return INSTANCE;
    }
}
