package com.news.hotheadlines.framwork;

import android.content.Context;
import android.content.Intent;

/**
 * Sends the app's intents as ordinary broadcasts, through the context that CoreActivity hands it.
 */
public final class ShellBroad {

    private static final ShellBroad INSTANCE = new ShellBroad();

    private Context context;

    public static ShellBroad getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void sendCoreBraod(Intent intent) {
        context.sendBroadcast(intent);
    }
}
