/*
 * Receives responses returned by the WeChat open SDK and passes each one to the rest of the app as
 * a broadcast with action "com.ttvideo.hotheadlines.WXintent", sent through ShellBroad. onCreate
 * builds and registers the API, then hands it the launching intent. onNewIntent does the same for
 * later intents, and the activity finishes whenever the SDK does not handle an intent. onResp sets
 * the "login" extra to 3 for a mini program launch, or to 1 for login and 2 for share, using the
 * shared login flag in WXHelper; "status" is true only on ERR_OK. Every response path except the
 * mini program launch ends by finishing the activity.
 */
package com.garnonia.jkeonlyvideo.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.news.hotheadlines.framwork.ShellBroad;
import com.news.hotheadlines.framwork.WXHelper;
import com.news.hotheadlines.framwork.utils.LogUtil;
import com.news.hotheadlines.ttvideo.CoreActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends CoreActivity implements IWXAPIEventHandler {

    /**
     * Assigned in onCreate and used again in onNewIntent, which Android only calls on an instance
     * that has already been created.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.info("WXEntryActivity onCreate");
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");
        // handleIntent passes a recognised intent to onReq or onResp on this handler. A false
        // return means nothing was dispatched, so the activity closes at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the newest intent instead of the one that first launched
        // the activity.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    /**
     * Incoming requests are ignored and nothing here calls finish, so the activity stays open
     * after a request.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // 拉起小程序的回调，此时不关闭页面
        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            // This type makes this cast valid; any other type would fail here.
            LogUtil.info("微信拉起小程序回调:" + ((WXLaunchMiniProgram.Resp) baseResp).extMsg);
            // errCode is never read on this path, so the broadcast reports status true for any
            // mini program launch response.
            Intent intent = new Intent("com.ttvideo.hotheadlines.WXintent");
            intent.putExtra("login", 3);
            intent.putExtra("status", true);
            ShellBroad.getInstance().sendCoreBraod(intent);
            return;
        } else {
            // Every other response type is classified by errCode alone. Whether it was a login or
            // a share is read from WXHelper's shared login flag, not from the response, so that
            // flag must describe the request that produced this reply.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // 成功
                    if (WXHelper.getInstance().login) {
                        LogUtil.info("发送微信登录成功广播");
                        Intent intent = new Intent("com.ttvideo.hotheadlines.WXintent");
                        intent.putExtra("login", 1);
                        intent.putExtra("status", true);
                        // Only the successful login broadcast carries the authorization code; the
                        // failure broadcasts send login, status and type without it.
                        intent.putExtra("code", ((SendAuth.Resp) baseResp).code);
                        // Passes along the loginType stored in WXHelper unchanged, for the
                        // receiver to use.
                        intent.putExtra("type", WXHelper.getInstance().loginType);
                        ShellBroad.getInstance().sendCoreBraod(intent);
                    } else {
                        LogUtil.info("发送微信分享成功广播");
                        Intent intent = new Intent("com.ttvideo.hotheadlines.WXintent");
                        intent.putExtra("login", 2);
                        intent.putExtra("status", true);
                        // Share broadcasts carry WXHelper's shareType in place of the login type.
                        intent.putExtra("shareType", WXHelper.getInstance().shareType);
                        ShellBroad.getInstance().sendCoreBraod(intent);
                    }
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    // 授权取消
                    if (WXHelper.getInstance().login) {
                        // Cancel, deny and default branches differ only in toast text; each sends
                        // the same failure extras as its success counterpart, minus the code.
                        Toast.makeText(this, "取消授权，登录失败", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent("com.ttvideo.hotheadlines.WXintent");
                        intent.putExtra("login", 1);
                        intent.putExtra("status", false);
                        intent.putExtra("type", WXHelper.getInstance().loginType);
                        ShellBroad.getInstance().sendCoreBraod(intent);
                    } else {
                        Toast.makeText(this, "取消分享,分享失败", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent("com.ttvideo.hotheadlines.WXintent");
                        intent.putExtra("login", 2);
                        intent.putExtra("status", false);
                        intent.putExtra("shareType", WXHelper.getInstance().shareType);
                        ShellBroad.getInstance().sendCoreBraod(intent);
                    }
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    // 授权失败/拒绝授权
                    if (WXHelper.getInstance().login) {
                        Toast.makeText(this, "拒绝授权，登录失败", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent("com.ttvideo.hotheadlines.WXintent");
                        intent.putExtra("login", 1);
                        intent.putExtra("status", false);
                        intent.putExtra("type", WXHelper.getInstance().loginType);
                        ShellBroad.getInstance().sendCoreBraod(intent);
                    } else {
                        Toast.makeText(this, "分享失败，拒绝授权", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent("com.ttvideo.hotheadlines.WXintent");
                        intent.putExtra("login", 2);
                        intent.putExtra("status", false);
                        intent.putExtra("shareType", WXHelper.getInstance().shareType);
                        ShellBroad.getInstance().sendCoreBraod(intent);
                    }
                    break;

                default:
                    // 其他错误
                    if (WXHelper.getInstance().login) {
                        // The raw errCode is prefixed to the message: a code of -3 shows
                        // "-3:登录失败", while the share path below shows "-3分享失败" with no colon.
                        Toast.makeText(this, baseResp.errCode + ":登录失败", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent("com.ttvideo.hotheadlines.WXintent");
                        intent.putExtra("login", 1);
                        intent.putExtra("status", false);
                        intent.putExtra("type", WXHelper.getInstance().loginType);
                        ShellBroad.getInstance().sendCoreBraod(intent);
                    } else {
                        Toast.makeText(this, baseResp.errCode + "分享失败", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent("com.ttvideo.hotheadlines.WXintent");
                        intent.putExtra("login", 2);
                        intent.putExtra("status", false);
                        intent.putExtra("shareType", WXHelper.getInstance().shareType);
                        ShellBroad.getInstance().sendCoreBraod(intent);
                    }
                    break;
            }
        }
        // Reached after every errCode branch, so each login or share result closes the activity
        // once its broadcast has gone out.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.info("WXEntryActivity onDestroy");
    }
}
