package com.ixvator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SsjjAdsManagerInitTest extends SdkTestBase {

	@Test
	public void initWithManifestKeysSetsKeysStartsServiceAndReportsToServer() {
		server.setCsnt(2);
		Activity activity = appActivity(1234, 5678);
		grantPermissions();
		SsjjAdsManager.init(activity);
		assertEquals("1234", SsjjAdsManager.getIdKey());
		assertEquals("5678", SsjjAdsManager.getAppKey());
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull(started);
		assertEquals(SsjjAdService.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("key_action", 0));
		assertEquals("5678", app.getSharedPreferences("ssjj_ads_info", 0).getString("app_key", ""));
		// the init report and the not-show-network check both reach the server
		runUntil(() -> server.count("init") >= 2 && ConfigPrefs.getConfigInt(app, "CSNT", 0) == 2);
		assertEquals("1234", server.lastParams("init").get("idkey"));
		assertEquals(2, SsjjAdsManager.getNotShowNetworkFlag());
	}

	@Test
	public void initWithMissingPermissionLeavesKeysUnset() {
		Activity activity = appActivity(1234, 5678);
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_NETWORK_STATE);
		SsjjAdsManager.init(activity);
		assertEquals("", SsjjAdsManager.getIdKey());
		assertNull(shadowOf(app).getNextStartedService());
		// a later init, once the permission is there, tries again
		grantPermissions();
		SsjjAdsManager.init(activity);
		assertEquals("1234", SsjjAdsManager.getIdKey());
	}
}
