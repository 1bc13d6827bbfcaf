// Stand-in for the ShareSDK framework's ShareSDK class: initialisation and lookup of platforms by name.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.netease.microblog.NetEaseMicroBlog;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.yixin.friends.Yixin;
import cn.sharesdk.yixin.moments.YixinMoments;

public class ShareSDK {

    public static void initSDK(Context context) {
        // This stub only logs. ShareSDK's initSDK loads the app key and the platform settings.
        Log.i(Platform.TAG, "initSDK");
    }

    /** Returns a new instance of the platform class with that NAME; the context may be null. */
    public static Platform getPlatform(Context context, String name) {
        if (name == null) return null;
        switch (name) {
            case WechatMoments.NAME: return new WechatMoments();
            case Wechat.NAME: return new Wechat();
            case WechatFavorite.NAME: return new WechatFavorite();
            case SinaWeibo.NAME: return new SinaWeibo();
            case QQ.NAME: return new QQ();
            case QZone.NAME: return new QZone();
            case TencentWeibo.NAME: return new TencentWeibo();
            case Renren.NAME: return new Renren();
            case Douban.NAME: return new Douban();
            case NetEaseMicroBlog.NAME: return new NetEaseMicroBlog();
            case Yixin.NAME: return new Yixin();
            case YixinMoments.NAME: return new YixinMoments();
            default:
                Log.w(Platform.TAG, "getPlatform: unknown platform " + name);
                return null;
        }
    }
}
