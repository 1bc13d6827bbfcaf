// Stand-in for ShareSDK's NetEaseMicroBlog platform (NetEase microblog).
package cn.sharesdk.netease.microblog;

import cn.sharesdk.framework.Platform;

public class NetEaseMicroBlog extends Platform {
    public static final String NAME = "NetEaseMicroBlog";

    public NetEaseMicroBlog() {
        super(NAME);
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
