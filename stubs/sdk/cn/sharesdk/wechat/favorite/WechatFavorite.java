// Stand-in for ShareSDK's WechatFavorite platform (WeChat favourites).
package cn.sharesdk.wechat.favorite;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.utils.WechatHelper;

public class WechatFavorite extends Platform {
    public static final String NAME = "WechatFavorite";

    public WechatFavorite() {
        super(NAME);
    }

    public static class ShareParams extends WechatHelper.ShareParams {
    }
}
