/*
 * Turns a PlatformType into a WeChatAccount that pairs a WeChat share app id with a payment app
 * id, either of which may be null. getWeChatAccountByPlatform picks entries from the two
 * SnsAppConstants enums, and WeChatAccount.create reads their ids. PlatformType.getWeChatAccount
 * calls it and caches the result per constant. An account cannot change once built, because its
 * fields are private and have no setters.
 */
package com.galvodex.android.sns;

import com.galvodex.android.platform.PlatformType;
import com.galvodex.android.sns.SnsAppConstants.WechatPaymentAppId;
import com.galvodex.android.sns.SnsAppConstants.WechatShareAppId;

public final class WeChatConfig {

    public static WeChatAccount getWeChatAccountByPlatform(final PlatformType platformType) {
        WeChatAccount result;
        // A null platform yields an account with both ids null rather than null itself, so every
        // path returns a non-null account.
        if (platformType != null) {
            // isQQPlatform reads HeContext's current platform rather than platformType. While that
            // platform is in the QQ group, every argument, WANDOUJIA included, gets the
            // YINGYONGBAO share id and the MSDK payment id.
            if (PlatformType.isQQPlatform()) {
                result = WeChatAccount.create(WechatShareAppId.YINGYONGBAO, WechatPaymentAppId.MSDK);
            } else {
                switch (platformType) {
                    case WANDOUJIA:
                        result = WeChatAccount.create(WechatShareAppId.WANDOUJIA, WechatPaymentAppId.WANDOUJIA);
                        break;
                    case QIHOO360:
                        result = WeChatAccount.create(WechatShareAppId.QIHOO, WechatPaymentAppId.QIHOO);
                        break;
                    case CT_189STORE:
                        // This case and those for MIPAD, JJ, VIVO, DOOV_PRE and ZX_PRE pass null
                        // for payment, so getPaymentAppId returns null for them.
                        result = WeChatAccount.create(WechatShareAppId.EGAME, null);
                        break;
                    case MIPAD:
                        result = WeChatAccount.create(WechatShareAppId.MIPAD, null);
                        break;
                    case JINLI_PRE:
                        result = WeChatAccount.create(WechatShareAppId.JINLI_PRE, WechatPaymentAppId.JINLI_PRE);
                        break;
                    // Only HUAWEI_PRE reaches this case; HUAWEI has no case and falls to the
                    // default.
                    case HUAWEI_PRE:
                        result = WeChatAccount.create(WechatShareAppId.HUAWEI, WechatPaymentAppId.HUAWEI);
                        break;
                    case COOLPAD_PRE:
                        result = WeChatAccount.create(WechatShareAppId.COOLPAD_PRE, WechatPaymentAppId.COOLPAD_PRE);
                        break;
                    case LENOVO_PRE:
                        result = WeChatAccount.create(WechatShareAppId.LENOVO_PRE, WechatPaymentAppId.LENOVO_PRE);
                        break;
                    case SJ:
                        result = WeChatAccount.create(WechatShareAppId.SJ, WechatPaymentAppId.SJ);
                        break;
                    case JJ:
                        result = WeChatAccount.create(WechatShareAppId.JJ, null);
                        break;
                    case DK:
                        result = WeChatAccount.create(WechatShareAppId.DK, WechatPaymentAppId.DK);
                        break;
                    case ZTE_MINI_PRE:
                        result = WeChatAccount.create(WechatShareAppId.ZTE_MINI_PRE, WechatPaymentAppId.ZTE_MINI_PRE);
                        break;
                    case ASUS_PRE:
                        result = WeChatAccount.create(WechatShareAppId.ASUS_PRE, WechatPaymentAppId.ASUS_PRE);
                        break;
                    case AN_ZHI:
                        // AN_ZHI, like MI below, reuses the HE share id but keeps its own payment
                        // id.
                        result = WeChatAccount.create(WechatShareAppId.HE, WechatPaymentAppId.ANZHI);
                        break;
                    case VIVO:
                        result = WeChatAccount.create(WechatShareAppId.VIVO, null);
                        break;
                    case DOOV_PRE:
                        result = WeChatAccount.create(WechatShareAppId.DOOV_PRE, null);
                        break;
                    case ZX_PRE:
                        result = WeChatAccount.create(WechatShareAppId.ZX_PRE, null);
                        break;
                    case MI:
                        result = WeChatAccount.create(WechatShareAppId.HE, WechatPaymentAppId.MI);
                        break;
                    default:
                        // Every constant without a case, such as HE, HUAWEI, CMGAME or
                        // BAIDU_TIEBA, lands here and gets HE ids for both share and payment.
                        result = WeChatAccount.create(WechatShareAppId.HE, WechatPaymentAppId.HE);
                }
            }
        } else {
            result = WeChatAccount.create(null, null);
        }
        return result;
    }

    public static class WeChatAccount {

        private String shareAppId;
        private String paymentAppId;

        private WeChatAccount(String shareAppId, String paymentAppId) {
            this.shareAppId = shareAppId;
            this.paymentAppId = paymentAppId;
        }

        /**
         * Either argument may be null and then yields a null id; this is how platforms mapped with
         * a null payment entry end up with a null payment id.
         */
        public static WeChatAccount create(WechatShareAppId weChatShareAppId, WechatPaymentAppId weChatPaymentAppId) {
            String shareAppId = weChatShareAppId != null ? weChatShareAppId.getWxAppId() : null;
            String paymentAppId = weChatPaymentAppId != null ? weChatPaymentAppId.getWxAppId() : null;
            return new WeChatAccount(shareAppId, paymentAppId);
        }

        /**
         * Builds an account directly from id strings, bypassing the two enum tables.
         */
        public static WeChatAccount createWithIds(String shareAppId, String paymentAppId) {
            return new WeChatAccount(shareAppId, paymentAppId);
        }

        public String getShareAppId() {
            return shareAppId;
        }

        public String getPaymentAppId() {
            return paymentAppId;
        }
    }
}
