/*
 * Holds the key strings, app ids and per-platform WeChat id tables used by the social and payment
 * code. Fields declared in an interface are implicitly public static final, and the nested enums
 * are implicitly static. WeChatConfig reads the two enums to build a platform's WeChatAccount,
 * picking one WechatShareAppId and at most one WechatPaymentAppId.
 */
package com.galvodex.android.sns;

public interface SnsAppConstants {

    /**
     * These literals equal the pfName of PlatformType.MI and PlatformType.QQ, so passing either
     * one to PlatformType.platformTypeOf returns that constant.
     */
    public static final String MI_PLATFORM_NAME = "mi";
    public static final String QQ_PLATFORM_NAME = "yingyongbao";

    public static final String QQ_EVN_TEST = "test";
    public static final String QQ_EVN_RELEASE = "release";
    public static final String QQ_APPID = "YOUR_QQ_APPID";
    public static final String QQ_APPKEY = "YOUR_QQ_APPKEY";

    public static final String QQ_APPID_V2 = "YOUR_QQ_APPID_V2";
    public static final String QQ_APPKEY_V2 = "YOUR_QQ_APPKEY_V2";

    public static final String QQ_PF = "pf";
    public static final String QQ_PF_VALUE = "openmobile_android-2001-android";
    public static final String QQ_PF_KEY = "pfkey";
    public static final String QQ_PF_KEY_VALUE = "pfkey";
    public static final String QQ_SCOPE = "all";

    /**
     * Key strings used to name fields; they are plain constants with no lookup behind them.
     */
    public static final String QQ_OPENID = "openid";
    public static final String QQ_ACCESS_TOKEN = "access_token";
    public static final String QQ_EXPIRES_IN = "expires_in";
    public static final String QQ_LOGIN_OPENID = "login_openid";
    public static final String QQ_PAY_TOKEN = "pay_token";
    public static final String QQ_MSG = "msg";
    public static final String QQ_RET = "ret";
    /**
     * Aliases QQ_OPENID, so both constants name the same key and changing one changes both.
     */
    public static final String QQ_SESSION_ID = QQ_OPENID;
    public static final String QQ_SESSION_ID_NO_LOGIN = "hy_gameid";
    public static final String QQ_SESSION_TYPE = "kp_actoken";
    public static final String QQ_SESSION_TYPE_NO_LOGIN = "st_dummy";

    /**
     * Holds the same literal as WechatPaymentAppId.HE; editing one without the other makes them
     * differ.
     */
    public static final String WX_APPID = "YOUR_HE_WX_APPID";

    /**
     * Share ids by platform family. WeChatConfig maps CT_189STORE to EGAME and HUAWEI_PRE to
     * HUAWEI, and uses HE both as its default and for AN_ZHI and MI. Every QQ-group platform gets
     * YINGYONGBAO.
     */
    enum WechatShareAppId {
        HE("YOUR_HE_WX_SHARE_APPID"),
        YINGYONGBAO("YOUR_YINGYONGBAO_WX_SHARE_APPID"),
        WANDOUJIA("YOUR_WANDOUJIA_WX_SHARE_APPID"),
        QIHOO("YOUR_QIHOO_WX_SHARE_APPID"),
        EGAME("YOUR_EGAME_WX_SHARE_APPID"), // 189store
        MIPAD("YOUR_MIPAD_WX_SHARE_APPID"), // mipad
        JINLI_PRE("YOUR_JINLI_PRE_WX_SHARE_APPID"),
        HUAWEI("YOUR_HUAWEI_WX_SHARE_APPID"),
        COOLPAD_PRE("YOUR_COOLPAD_PRE_WX_SHARE_APPID"),
        LENOVO_PRE("YOUR_LENOVO_PRE_WX_SHARE_APPID"),
        SJ("YOUR_SJ_WX_SHARE_APPID"),
        JJ("YOUR_JJ_WX_SHARE_APPID"),
        DK("YOUR_DK_WX_SHARE_APPID"),
        ZTE_MINI_PRE("YOUR_ZTE_MINI_PRE_WX_SHARE_APPID"),
        ASUS_PRE("YOUR_ASUS_PRE_WX_SHARE_APPID"),
        DOOV_PRE("YOUR_DOOV_PRE_WX_APPID"),
        VIVO("YOUR_VIVO_WX_APPID"),
        ZX_PRE("YOUR_ZTE_PRE_WX_APPID");

        /**
         * Set only by the constructor; getWxAppId exposes it, and that is what
         * WeChatAccount.create reads.
         */
        private String wxAppId;

        WechatShareAppId(String wxAppId) {
            this.wxAppId = wxAppId;
        }

        public String getWxAppId() {
            return wxAppId;
        }
    }

    /**
     * Payment ids. WeChatConfig gives MSDK to every QQ-group platform and HE to any platform it
     * has no case for. Not every platform with a share id has an entry here.
     */
    enum WechatPaymentAppId {
        MSDK("YOUR_MSDK_WX_APPID"),
        HE("YOUR_HE_WX_APPID"),
        WANDOUJIA("YOUR_WANDOUJIA_WX_PAYMENT_APPID"),
        QIHOO("YOUR_QIHOO_WX_PAYMENT_APPID"),
        JINLI_PRE("YOUR_JINLI_PRE_WX_PAYMENT_APPID"),
        HUAWEI("YOUR_HUAWEI_WX_PAYMENT_APPID"),
        COOLPAD_PRE("YOUR_COOLPAD_PRE_WX_PAYMENT_APPID"),
        LENOVO_PRE("YOUR_LENOVO_PRE_WX_PAYMENT_APPID"),
        SJ("YOUR_SJ_WX_PAYMENT_APPID"),
        ZTE_MINI_PRE("YOUR_ZTE_MINI_PRE_WX_PAYMENT_APPID"),
        ASUS_PRE("YOUR_ASUS_PRE_WX_PAYMENT_APPID"),
        ANZHI("YOUR_ANZHI_WX_APPID"),
        DOOV_PRE("YOUR_DOOV_PRE_WX_APPID"),
        DK("YOUR_DK_WX_PAYMENT_APPID"),
        MI("YOUR_MI_WX_PAYMENT_APPID");

        /**
         * Set once per constant and read by WeChatAccount.create through getWxAppId.
         */
        private String wxAppId;

        WechatPaymentAppId(String wxAppId) {
            this.wxAppId = wxAppId;
        }

        public String getWxAppId() {
            return wxAppId;
        }
    }

    /**
     * Holds the same literal as WechatPaymentAppId.MSDK. Each *_WX_APPID below is declared next to
     * the *_WX_APPKEY of the same prefix.
     */
    public static final String MSDK_WX_APPID = "YOUR_MSDK_WX_APPID";
    public static final String MSDK_WX_APPKEY = "YOUR_MSDK_WX_APPKEY";

    public static final String DEFAULT_WX_APPID = "YOUR_DEFAULT_WX_APPID";
    public static final String DEFAULT_WX_APPKEY = "YOUR_DEFAULT_WX_APPKEY";

    public static final String QQ_WX_APPID = "YOUR_QQ_WX_APPID";
    public static final String QQ_WX_APPKEY = "YOUR_QQ_WX_APPKEY";

    public static final String WANDOUJIA_WX_APPID = "YOUR_WANDOUJIA_WX_APPID";
    public static final String WANDOUJIA_WX_APPKEY = "YOUR_WANDOUJIA_WX_APPKEY";

    public static final String EGAME_WX_APPID = "YOUR_EGAME_WX_APPID";
    public static final String EGAME_WX_APPKEY = "YOUR_EGAME_WX_APPKEY";

    public static final String QIHOO_WX_APPID = "YOUR_QIHOO_WX_APPID";
    public static final String QIHOO_WX_APPKEY = "YOUR_QIHOO_WX_APPKEY";

    /**
     * Declared as an int, unlike the string ids and keys around it.
     */
    public static final int MI_APP_ID = 0;
    public static final String MI_APP_KEY = "YOUR_MI_APP_KEY";

    public static final String MIPAD_WX_APPID = "YOUR_MIPAD_WX_APPID";
    public static final String MIPAD_WX_APPKEY = "YOUR_MIPAD_WX_APPKEY";

    public static final String JINLI_PRE_WX_APPID = "YOUR_JINLI_PRE_WX_APPID";
    public static final String JINLI_PRE_WX_APPKEY = "YOUR_JINLI_PRE_WX_APPKEY";

    /**
     * Channel codes are kept as strings rather than numbers, so they can be compared and
     * concatenated as text.
     */
    public static final String CHANNEL_DUOKU = "12999";
    public static final String CHANNEL_BAIDUAPP = "13744";
    public static final String CHANNEL_91 = "14076";
    public static final String CHANNEL_HAO123 = "14446";
    public static final String CHANNEL_TIEBA = "14447";

    public static final String HUAWEI_PRE_WX_APPID = "YOUR_HUAWEI_PRE_WX_APPID";
    public static final String HUAWEI_PRE_WX_APPKEY = "YOUR_HUAWEI_PRE_WX_APPKEY";

    public static final String COOLPAD_PRE_WX_APPID = "YOUR_COOLPAD_PRE_WX_APPID";
    public static final String COOLPAD_PRE_WX_APPKEY = "YOUR_COOLPAD_PRE_WX_APPKEY";

    public static final String LENOVO_PRE_WX_APPID = "YOUR_LENOVO_PRE_WX_APPID";
    public static final String LENOVO_PRE_WX_APPKEY = "YOUR_LENOVO_PRE_WX_APPKEY";

    public static final String SJ_WX_APPID = "YOUR_SJ_WX_APPID";
    public static final String SJ_WX_APPKEY = "YOUR_SJ_WX_APPKEY";

    public static final String JJ_WX_APPID = "YOUR_JJ_WX_APPID";
    public static final String JJ_WX_APPKEY = "YOUR_JJ_WX_APPKEY";

    public static final String ZTE_PRE_WX_APPID = "YOUR_ZTE_PRE_WX_APPID";
    public static final String ZTE_PRE_WX_APPKEY = "YOUR_ZTE_PRE_WX_APPKEY";

    public static final String ZTE_MINI_WX_APPID = "YOUR_ZTE_MINI_WX_APPID";
    public static final String ZTE_MINI_WX_APPKEY = "YOUR_ZTE_MINI_WX_APPKEY";

    public static final String ANZHI_WX_APPID = "YOUR_ANZHI_WX_APPID";
    public static final String ANZHI_WX_APPKEY = "YOUR_ANZHI_WX_APPKEY";

    /**
     * The same literal as WechatShareAppId.VIVO, so the two must be changed together to stay
     * equal.
     */
    public static final String VIVO_WX_APPID = "YOUR_VIVO_WX_APPID";
    public static final String VIVO_WX_APPKEY = "YOUR_VIVO_WX_APPKEY";

    public static final String ASUS_WX_APPID = "YOUR_ASUS_WX_APPID";
    public static final String ASUS_WX_APPKEY = "YOUR_ASUS_WX_APPKEY";

    /**
     * The same literal as the DOOV_PRE constant in both enums above.
     */
    public static final String DOOV_PRE_WX_APPID = "YOUR_DOOV_PRE_WX_APPID";
    public static final String DOOV_PRE_WX_APPKEY = "YOUR_DOOV_PRE_WX_APPKEY";

    public static final String DK_WX_APPID = "YOUR_DK_WX_APPID";
    public static final String DK_WX_APPKEY = "YOUR_DK_WX_APPKEY";
}
