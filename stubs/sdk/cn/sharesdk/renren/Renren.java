// Stand-in for ShareSDK's Renren platform (Renren).
package cn.sharesdk.renren;

import cn.sharesdk.framework.Platform;

public class Renren extends Platform {
    public static final String NAME = "Renren";

    public Renren() {
        super(NAME);
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
