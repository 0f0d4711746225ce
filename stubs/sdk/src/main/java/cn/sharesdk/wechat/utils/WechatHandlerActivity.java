// Stand-in for ShareSDK's WechatHandlerActivity: the screen WeChat opens to hand the app a message.
// There is no WeChat here, so no message ever arrives and the screen closes at once.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    /** WeChat asks the app for a message. */
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    /** WeChat shows the app a message. */
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
