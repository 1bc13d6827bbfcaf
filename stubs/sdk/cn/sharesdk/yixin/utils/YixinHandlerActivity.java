// Stand-in for ShareSDK's YixinHandlerActivity: base Activity that receives messages from the Yixin app.
package cn.sharesdk.yixin.utils;

import android.app.Activity;

public abstract class YixinHandlerActivity extends Activity {
    public abstract void onReceiveMessageFromYX(YXMessage message);
}
