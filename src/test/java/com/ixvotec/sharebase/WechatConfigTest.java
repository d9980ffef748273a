/*
 * Checks that WechatConfig maps the com.ixvotec.uptms2 package to its own app id and secret, and
 * that null, empty or unknown package names all fall back to the _1 values without throwing.
 */
package com.ixvotec.sharebase;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WechatConfigTest {
    @Test
    public void appIdByPackageNameFallsBackForNullEmptyAndUnknown() {
        assertEquals("YOUR_WECHAT_APP_ID_2", WechatConfig.getAppId("com.ixvotec.uptms2"));
        assertEquals("YOUR_WECHAT_APP_ID_1", WechatConfig.getAppId(null));
        assertEquals("YOUR_WECHAT_APP_ID_1", WechatConfig.getAppId(""));
        assertEquals("YOUR_WECHAT_APP_ID_1", WechatConfig.getAppId("com.example.other"));
    }

    @Test
    public void appSecretByPackageNameFallsBackForNullEmptyAndUnknown() {
        // The secret is looked up by the same package name as the id, so both lookups fall back in
        // the same cases.
        assertEquals("", WechatConfig.getAppSecret("com.ixvotec.uptms2"));
        assertEquals("YOUR_WECHAT_APP_SECRET_1", WechatConfig.getAppSecret(null));
        assertEquals("YOUR_WECHAT_APP_SECRET_1", WechatConfig.getAppSecret(""));
        assertEquals("YOUR_WECHAT_APP_SECRET_1", WechatConfig.getAppSecret("com.example.other"));
    }
}
