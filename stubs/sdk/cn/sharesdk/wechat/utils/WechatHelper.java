// Stand-in for ShareSDK's WechatHelper: holds the ShareParams shared by the WeChat platforms.
package cn.sharesdk.wechat.utils;

import cn.sharesdk.framework.Platform;

public class WechatHelper {
    public static class ShareParams extends Platform.ShareParams {
    }
}
