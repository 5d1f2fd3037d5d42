/*
 * Tests WXEntryActivity under Robolectric by making the WeChat SDK's sender build the answer
 * intent, opening the activity with it, and checking the toast, log, broadcast and whether the
 * activity finishes. The activity reads which request was pending from the WXHelper singleton, so
 * each test sets the fields it depends on before the answer arrives. Broadcasts are checked
 * through assertBroadcast, which reads the last one carrying the app's WeChat action. Login
 * answers are expected with login 1, shares with 2 and mini-program answers with 3.
 */
package com.garnonia.jkeonlyvideo.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.garnonia.jkeonlyvideo.Manifest;
import com.news.hotheadlines.framwork.WXHelper;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * Robolectric records broadcasts and started activities on this application's shadow, which
     * the helpers read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Stands in for WeChat: the intent that WeChat sends back to the app with its answer, built
     * by the SDK's own sender, as WeChat builds it.
     */
    private Intent weChatAnswer(BaseResp resp) {
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "answer";
        args.bundle = new Bundle();
        // Writes the response's fields, errCode included, into the bundle that travels with the
        // intent.
        resp.toBundle(args.bundle);
        // This token marks the bundle as a message answer, as the SDK's receiving side expects.
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        // Robolectric records the started activity instead of launching it, so the intent is taken
        // back from the shadow below.
        assertTrue(MMessageActV2.send(app, args));
        return shadowOf(app).getNextStartedActivity();
    }

    private ActivityController<WXEntryActivity> open(Intent intent) {
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
    }

    /**
     * Sets the error code and returns the same object, so a failed response can be built inline.
     */
    private static BaseResp resp(BaseResp resp, int errCode) {
        resp.errCode = errCode;
        return resp;
    }

    /** Checks the app's last WeChat broadcast; key names the extra that the result kind adds. */
    private Bundle assertBroadcast(int login, boolean status, String key, Object value) {
        // Filtering works on a copy, so the recorded list itself is not changed.
        List<Intent> sent = new ArrayList<>(shadowOf(app).getBroadcastIntents());
        sent.removeIf(intent -> !"com.ttvideo.hotheadlines.WXintent".equals(intent.getAction()));
        // With no matching broadcast, get(-1) throws and the test fails.
        Bundle extras = sent.get(sent.size() - 1).getExtras();
        assertEquals(login, extras.getInt("login"));
        assertEquals(status, extras.getBoolean("status"));
        assertEquals(value, extras.get(key));
        return extras;
    }

    @Test
    public void loginResultIsBroadcastWithCodeAndType() {
        // Must be set before the answer arrives, because the activity chooses login or share from
        // this flag.
        WXHelper.getInstance().login = true;
        WXHelper.getInstance().loginType = 7;
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "auth-code";

        WXEntryActivity activity = open(weChatAnswer(resp)).get();

        // Login answers use login 1, and type echoes loginType 7.
        assertEquals("auth-code", assertBroadcast(1, true, "type", 7).getString("code"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareResultIsBroadcastWithShareType() {
        WXHelper.getInstance().login = false;
        WXHelper.getInstance().shareType = 5;

        WXEntryActivity activity = open(weChatAnswer(new SendMessageToWX.Resp())).get();

        assertBroadcast(2, true, "shareType", 5);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void miniProgramResultIsLoggedAndBroadcastAndActivityStaysOpen() {
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "from-mini-program";

        WXEntryActivity activity = open(weChatAnswer(resp)).get();

        // A null value means the broadcast carries no type extra.
        assertBroadcast(3, true, "type", null);
        // The activity logs extMsg after a colon.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.endsWith(":from-mini-program")));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failedLoginsAndSharesToastAndBroadcastFailure() {
        // The toast texts in the two arrays below are paired with these codes by index.
        int[] codes = {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED,
                BaseResp.ErrCode.ERR_SENT_FAILED};
        String[] loginToasts = {"取消授权，登录失败", "拒绝授权，登录失败", "-3:登录失败"};
        String[] shareToasts = {"取消分享,分享失败", "分享失败，拒绝授权", "-3分享失败"};
        WXHelper.getInstance().loginType = 7;
        WXHelper.getInstance().shareType = 5;
        for (int i = 0; i < codes.length; i++) {
            WXHelper.getInstance().login = true;
            // The login flag is reset for each half because both kinds of answer are checked for
            // every code.
            assertTrue(open(weChatAnswer(resp(new SendAuth.Resp(), codes[i]))).get().isFinishing());
            assertEquals(loginToasts[i], ShadowToast.getTextOfLatestToast());
            assertBroadcast(1, false, "type", 7);

            WXHelper.getInstance().login = false;
            assertTrue(open(weChatAnswer(resp(new SendMessageToWX.Resp(), codes[i]))).get().isFinishing());
            assertEquals(shareToasts[i], ShadowToast.getTextOfLatestToast());
            assertBroadcast(2, false, "shareType", 5);
        }
    }

    @Test
    public void intentThatWeChatDidNotSendFinishesOnCreateAndOnNewIntent() {
        Intent notFromWeChat = new Intent(app, WXEntryActivity.class);
        // An intent without WeChat's data must not be handled, and the activity finishes at once.
        assertTrue(open(notFromWeChat).get().isFinishing());

        ActivityController<WXEntryActivity> controller = open(weChatAnswer(new WXLaunchMiniProgram.Resp()));
        // A mini-program answer leaves the activity open, so this intent reaches it through
        // onNewIntent.
        controller.newIntent(notFromWeChat);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void laterResultWhileOpenIsHandledAsNewIntent() {
        ActivityController<WXEntryActivity> controller = open(weChatAnswer(new WXLaunchMiniProgram.Resp()));
        WXHelper.getInstance().login = false;
        WXHelper.getInstance().shareType = 5;

        // The share answer arrives while the activity is still open from the mini-program answer.
        controller.newIntent(weChatAnswer(resp(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_USER_CANCEL)));

        assertBroadcast(2, false, "shareType", 5);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void manifestDeclaresBothPermissions() throws PackageManager.NameNotFoundException {
        PackageManager packageManager = app.getPackageManager();
        // getPermissionInfo throws NameNotFoundException when the permission is not declared,
        // which fails the test.
        assertEquals(app.getPackageName(), packageManager.getPermissionInfo(Manifest.permission.JPUSH_MESSAGE, 0).packageName);
        assertEquals(app.getPackageName(), packageManager.getPermissionInfo(Manifest.permission.KW_SDK_BROADCAST, 0).packageName);
    }
}
