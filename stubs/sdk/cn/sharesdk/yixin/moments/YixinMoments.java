// Stand-in for ShareSDK's YixinMoments platform (Yixin moments).
package cn.sharesdk.yixin.moments;

import cn.sharesdk.framework.Platform;

public class YixinMoments extends Platform {
    public static final String NAME = "YixinMoments";

    public YixinMoments() {
        super(NAME);
    }
}
