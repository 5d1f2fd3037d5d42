package com.news.hotheadlines.ttvideo;

import android.app.Activity;
import android.os.Bundle;

import com.news.hotheadlines.framwork.ShellBroad;

/**
 * The app's base activity: hands ShellBroad the application context, so that every activity can
 * broadcast.
 */
public class CoreActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShellBroad.getInstance().init(getApplicationContext());
    }
}
