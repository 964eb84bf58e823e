/*
 * Receives WeChat's answer to a share: whether the activity is created or reused, handleIntent
 * passes the intent to the WeChat API with this activity as handler, and onResp forwards the
 * answer to WeChatShare.
 */
package org.dalvaria.IF.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.mellaren.of.share.ShareManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat starts this activity (<applicationId>.wxapi.WXEntryActivity) with the answer to a share;
 * the answer goes to WeChatShare and the activity closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the intent being handled.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        IWXAPI api = ShareManager.getWeChatShare().getApi();
        if (api == null || !api.handleIntent(intent, this)) {
            Log.d(TAG, "not a WeChat answer");
        }
        // Closes whether or not the intent was a WeChat answer, so the activity does not stay on
        // screen.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        ShareManager.getWeChatShare().onShareResult(resp);
    }
}
