/*
 * Returns a per-package app id and app secret for the listed build package names, using chains of
 * exact string matches. Both lookups check the same ten names in the same order, and a null, empty
 * or unmatched name returns the same value as the "_cn" package. Ids and secrets are not grouped
 * the same way, so two packages sharing an id do not always share a secret.
 */
package com.ixvotec.sharebase;

import android.text.TextUtils;

public class WechatConfig {
	/**
	 * Looks up by exact package name. Null, empty or unknown names fall back to the same value
	 * returned for com.ixvotec.uptms2_cn. Several packages share a value.
	 */
	public static String getAppId(String packageName) {
		// TextUtils.isEmpty is true for both null and "", so neither reaches the equals checks.
		if (TextUtils.isEmpty(packageName)) {
			return "YOUR_WECHAT_APP_ID_1";
		}
		if ("com.ixvotec.uptms2".equals(packageName)) {
			return "YOUR_WECHAT_APP_ID_2";
		}
		if ("com.ixvotec.uptms2_cn".equals(packageName)) {
			return "YOUR_WECHAT_APP_ID_1";
		}
		if ("com.tencent.tmgp.tiles2".equals(packageName)) {
			return "YOUR_WECHAT_APP_ID_3";
		}
		if ("com.ixvotec.uptms2_cn.baidu".equals(packageName)) {
			return "YOUR_WECHAT_APP_ID_4";
		}
		if ("com.ixvotec.uptms2_cn.mi".equals(packageName)) {
			return "YOUR_WECHAT_APP_ID_5";
		}
		if ("com.ixvotec.uptms2_cn.hwgame".equals(packageName)) {
			return "YOUR_WECHAT_APP_ID_6";
		}
		if ("com.tencent.tmgp.pianotiles2".equals(packageName)) {
			return "YOUR_WECHAT_APP_ID_7";
		}
		if ("com.ixvotec.uptms2_cn.egame".equals(packageName)) {
			return "YOUR_WECHAT_APP_ID_8";
		}
		if ("com.ixvotec.uptms2_cn.m4399".equals(packageName)) {
			return "YOUR_WECHAT_APP_ID_9";
		}
		if ("com.ixvotec.uptms2_cn.uc".equals(packageName)) {
			return "YOUR_WECHAT_APP_ID_6";
		}

		// Any name not matched above falls through to the default entry.
		return "YOUR_WECHAT_APP_ID_1";
	}

	/**
	 * Checks the same package names as getAppId; a package added to one method needs a matching
	 * entry in the other.
	 */
	public static String getAppSecret(String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return "YOUR_WECHAT_APP_SECRET_1";
		}
		if ("com.ixvotec.uptms2".equals(packageName)) {
			return "";
		}
		if ("com.ixvotec.uptms2_cn".equals(packageName)) {
			return "YOUR_WECHAT_APP_SECRET_1";
		}
		if ("com.tencent.tmgp.tiles2".equals(packageName)) {
			return "YOUR_WECHAT_APP_SECRET_2";
		}
		if ("com.ixvotec.uptms2_cn.baidu".equals(packageName)) {
			return "YOUR_WECHAT_APP_SECRET_3";
		}
		if ("com.ixvotec.uptms2_cn.mi".equals(packageName)) {
			return "YOUR_WECHAT_APP_SECRET_4";
		}
		if ("com.ixvotec.uptms2_cn.hwgame".equals(packageName)) {
			return "YOUR_WECHAT_APP_SECRET_5";
		}
		if ("com.tencent.tmgp.pianotiles2".equals(packageName)) {
			return "YOUR_WECHAT_APP_SECRET_6";
		}
		if ("com.ixvotec.uptms2_cn.egame".equals(packageName)) {
			// This package gets an id of its own, but its secret is the same one returned for the
			// hwgame and uc packages.
			return "YOUR_WECHAT_APP_SECRET_5";
		}
		if ("com.ixvotec.uptms2_cn.m4399".equals(packageName)) {
			return "YOUR_WECHAT_APP_SECRET_7";
		}
		if ("com.ixvotec.uptms2_cn.uc".equals(packageName)) {
			return "YOUR_WECHAT_APP_SECRET_5";
		}
		// Unmatched names get the same secret as the "_cn" package, mirroring getAppId's default.
		return "YOUR_WECHAT_APP_SECRET_1";
	}

}
