// Stand-in for Umeng Share (com.umeng.socialize, not served here): the share targets.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE
}
