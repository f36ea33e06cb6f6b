/*
 * Checks PlatformType: name lookup that ignores case and falls back to HE, the channel predicates,
 * share and payment app ids that depend on the channel set in HeContext, and per-constant account
 * overrides. The channel and each constant's account are static state shared by all tests, so
 * every test is followed by a reset.
 */
package com.galvodex.android.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galvodex.android.HeContext;
import com.galvodex.android.sns.SnsAppConstants.WechatPaymentAppId;
import com.galvodex.android.sns.SnsAppConstants.WechatShareAppId;
import com.galvodex.android.sns.WeChatConfig;

import org.junit.After;
import org.junit.Test;

public class PlatformTypeTest {

    /**
     * Enum constants live for the whole JVM, so without this reset an account or channel set in
     * one test would leak into the next.
     */
    @After
    public void resetChannel() {
        HeContext.setPlatformType(PlatformType.HE);
        for (PlatformType type : PlatformType.values()) {
            type.setWeChatAccount(null);
        }
    }

    @Test
    public void platformTypeOfIgnoresCaseAndFallsBackToHe() {
        assertSame(PlatformType.MI, PlatformType.platformTypeOf("Mi"));
        assertSame(PlatformType.QIHOO360, PlatformType.platformTypeOf("360"));
        // Both an unknown name and null map to HE rather than throwing.
        assertSame(PlatformType.HE, PlatformType.platformTypeOf("xyz"));
        assertSame(PlatformType.HE, PlatformType.platformTypeOf(null));
    }

    @Test
    public void weChatIdsFollowTheChannelOfHeContext() {
        HeContext.setPlatformType(PlatformType.MI);
        assertFalse(PlatformType.isQQPlatform());
        // Under MI, MI's share id is HE's share id while its payment id is its own. VIVO has no
        // payment id, and QQ falls back to HE's.
        assertEquals(WechatShareAppId.HE.getWxAppId(), PlatformType.MI.getWXShareAppId());
        assertEquals(WechatPaymentAppId.MI.getWxAppId(), PlatformType.MI.getWXPaymentAppId());
        assertNull(PlatformType.VIVO.getWXPaymentAppId());
        assertEquals(WechatPaymentAppId.HE.getWxAppId(), PlatformType.QQ.getWXPaymentAppId());

        HeContext.setPlatformType(PlatformType.YYB_QQ);
        PlatformType.MI.setWeChatAccount(null);
        assertTrue(PlatformType.isQQPlatform());
        assertFalse(PlatformType.isBaiduPlatform());
        // With YYB_QQ active, MI's ids become the YINGYONGBAO share id and the MSDK payment id, so
        // the current channel decides them, not the constant asked.
        assertEquals(WechatShareAppId.YINGYONGBAO.getWxAppId(), PlatformType.MI.getWXShareAppId());
        assertEquals(WechatPaymentAppId.MSDK.getWxAppId(), PlatformType.MI.getWXPaymentAppId());

        HeContext.setPlatformType(PlatformType.DUOKU);
        assertTrue(PlatformType.isBaiduPlatform());
    }

    @Test
    public void setWeChatAccountOverridesUntilCleared() {
        // An account set on a constant wins over the channel defaults until it is set back to
        // null.
        PlatformType.DK.setWeChatAccount(WeChatConfig.WeChatAccount.createWithIds("share", "pay"));
        assertEquals("share", PlatformType.DK.getWXShareAppId());
        assertEquals("pay", PlatformType.DK.getWXPaymentAppId());
        PlatformType.DK.setWeChatAccount(null);
        assertEquals(WechatShareAppId.DK.getWxAppId(), PlatformType.DK.getWXShareAppId());
    }
}
