/*
 * Lists distribution platforms by the lowercase pfName each is known under, parses a raw name back
 * to a constant, and resolves each constant's WeChat share and payment app ids through
 * WeChatConfig on first use. isQQPlatform and isBaiduPlatform classify the platform that HeContext
 * reports, not a constant passed to them. Enum constants are singletons, so the cached account of
 * a constant is shared by all its users for the life of the process.
 */
package com.galvodex.android.platform;

import com.galvodex.android.HeContext;
import com.galvodex.android.sns.WeChatConfig;

public enum PlatformType {
    QQ("yingyongbao"),
    YYB_CENTER("yybcenter"),
    YYB_MARKET("yybmarket"),
    YYB_JINSHAN("yybjinshan"),
    YYB_BROWSER("yybbrowser"),
    YYB_ZONE("yybzone"),
    YYB_VIDEO("yybvideo"),
    YYB_NEWS("yybnews"),
    YYB_QQ("yybqq"),
    YYB_PC("yybpc"),
    YYB_CORE("yybcore"),
    YYB_SHOP("yybshop"),
    YYB_TMS_CENTER("yybtmscenter"),
    YYB_TMS_SHOP("yybtmsshop"),
    MI("mi"),
    DUOKU("duoku"),
    WANDOUJIA("wandoujia"),
    HE("he"),
    MOBILE_MM("mobilemm"),
    SPRING_MM("springmm"),
    ANDROID_MM("androidmm"),
    QIHOO360("360"),
    CT_189STORE("189store"),
    CMGAME("cmgame"),
    BAIDUAPP("baiduapp"),
    MIPAD("mipad"),
    BAIDU_91("91"),
    HAO_123("hao123"),
    BAIDU_TIEBA("tieba"),

    JINLI_PRE("jinli_pre"),
    HUAWEI_PRE("huawei_pre"),
    HUAWEI("huawei"),
    ZX_PRE("zte_pre"),
    COOLPAD_PRE("coolpad_pre"),
    LENOVO_PRE("lenovo_pre"),
    DOOV_PRE("doov_pre"),
    MITALK("mitalk"),
    CUCCWO("cuccwo"),
    SJ("sj"),
    VIVO("vivo"),
    JJ("jj"),
    AN_ZHI("anzhi"),
    DK("dk"),
    ZTE_MINI_PRE("zte_mini_pre"),
    ASUS_PRE("asus_pre");

    private String pfName;

    /**
     * Stays null until getWeChatAccount fills it or setWeChatAccount sets it, and once non-null it
     * is not looked up again.
     */
    private WeChatConfig.WeChatAccount weChatAccount;

    PlatformType(final String pfName) {
        this.pfName = pfName;
    }

    /**
     * The match ignores case, and a null argument gives false because equalsIgnoreCase returns
     * false for null.
     */
    public boolean matchPfName(final String pfName) {
        return this.pfName.equalsIgnoreCase(pfName);
    }

    public WeChatConfig.WeChatAccount getWeChatAccount() {
        if (this.weChatAccount == null) {
            this.weChatAccount = WeChatConfig.getWeChatAccountByPlatform(this);
        }
        return this.weChatAccount;
    }

    /**
     * Replaces the cached account for this constant across the whole process; passing null makes
     * the next getWeChatAccount repeat the lookup.
     */
    public void setWeChatAccount(final WeChatConfig.WeChatAccount weChatAccount) {
        this.weChatAccount = weChatAccount;
    }

    public String getPfName() {
        return pfName;
    }

    public String getWXShareAppId() {
        String shareAppId = null;
        if (getWeChatAccount() != null) {
            shareAppId = getWeChatAccount().getShareAppId();
        }
        return shareAppId;
    }

    /**
     * Null when WeChatConfig maps this platform without a payment id, for example CT_189STORE or
     * VIVO outside the QQ branch.
     */
    public String getWXPaymentAppId() {
        String paymentAppId = null;
        if (getWeChatAccount() != null) {
            paymentAppId = getWeChatAccount().getPaymentAppId();
        }
        return paymentAppId;
    }

    /**
     * Scans the constants in declaration order and returns the first case-insensitive match. An
     * unknown or null name falls back to HE. For example, "YybQQ" gives YYB_QQ, while "yyb"
     * matches nothing and gives HE.
     */
    public static PlatformType platformTypeOf(final String pfName) {
        PlatformType[] values = values();
        for (PlatformType value : values) {
            if (value.matchPfName(pfName)) {
                return value;
            }
        }
        return HE;
    }

    /**
     * True for QQ and all 13 YYB_ constants. A newly added YYB_ constant is not counted until it
     * is listed here as well.
     */
    public static  boolean isQQPlatform() {
        PlatformType platformType = HeContext.getPlatformType();
        return (platformType == PlatformType.YYB_VIDEO
                || platformType == PlatformType.YYB_NEWS
                || platformType == PlatformType.YYB_CENTER
                || platformType == PlatformType.YYB_MARKET
                || platformType == PlatformType.YYB_JINSHAN
                || platformType == PlatformType.YYB_BROWSER
                || platformType == PlatformType.YYB_ZONE
                || platformType == PlatformType.YYB_QQ
                || platformType == PlatformType.QQ
                || platformType == PlatformType.YYB_PC
                || platformType == PlatformType.YYB_CORE
                || platformType == PlatformType.YYB_SHOP
                || platformType == PlatformType.YYB_TMS_CENTER
                || platformType == PlatformType.YYB_TMS_SHOP);
    }

    /**
     * True only for DUOKU, BAIDUAPP, BAIDU_91, HAO_123 and BAIDU_TIEBA.
     */
    public static  boolean isBaiduPlatform() {
        PlatformType platformType = HeContext.getPlatformType();
        return (platformType == PlatformType.DUOKU
                || platformType == PlatformType.BAIDUAPP
                || platformType == PlatformType.BAIDU_91
                || platformType == PlatformType.HAO_123
                || platformType == PlatformType.BAIDU_TIEBA);
    }
}
