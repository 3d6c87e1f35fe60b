package com.lansavio.push;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.lansavio.api.ApiServer;

import java.util.concurrent.Callable;

import org.junit.Test;

public class DeviceTest extends PushTestCase {

	@Test
	public void tagAndUntagByTokenOrAlias() throws Exception {
		final ApiServer.Device device = held().devices.get(register());
		Lansavio lansavio = Lansavio.getInstance();

		lansavio.tag(app, "news", null);
		awaitLog("PBTag", "Tagged on Lansavio Server with : news");
		// The alias is set on the server's record directly, so tagging by alias "bob" finds this
		// device.
		device.alias = "bob";
		lansavio.tag(app, "sport", "bob");
		awaitLog("PBTag", "Tagged on Lansavio Server with : sport");
		lansavio.untag(app, "news", null);
		awaitLog("PBTag", "unTagging on Lansavio Server with : news");

		// After "news" and "sport" are tagged and "news" is untagged, only "sport" remains.
		assertEquals(java.util.Collections.singleton("sport"), device.tags);
	}

	@Test
	public void tagBeforeRegistrationIsRefused() throws Exception {
		// init runs without register, so the server holds no device, and tagging gets a 404.
		Lansavio.init(app, SENDER_ID, APP_ID);

		Lansavio.getInstance().tag(app, "news", null);

		awaitLog("PBTag", "Tagging error : 404");
	}

	@Test
	public void aliasIsSavedOnlyWhenTheServerTakesIt() throws Exception {
		// Stores "old" first, so the test can check that the refused setAlias keeps the saved
		// alias.
		Preferences.setAlias(app, "old");
		Lansavio.init(app, SENDER_ID, APP_ID);
		Lansavio.getInstance().setAlias(app, "bob");
		awaitLog("PBAlias", "Add Alias error : 404");
		assertEquals("old", Lansavio.getInstance().Alias(app));

		String regId = register();
		Lansavio.getInstance().setAlias(app, "bob");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "bob".equals(Lansavio.getInstance().Alias(app));
			}
		});
		assertEquals("bob", held().devices.get(regId).alias);
	}

	@Test
	public void sendLocationGivesTheServerTheDevicesPlace() throws Exception {
		ApiServer.Device device = held().devices.get(register());
		Location location = new Location("gps");
		location.setLatitude(30.5);
		location.setLongitude(-97.25);

		Lansavio.getInstance().sendLocation(app, location);
		awaitLog("PBGeo", "Updated lcoation on Lansavio Server with : " + location);

		// The server record holds the coordinates as strings.
		assertEquals("30.5", device.lat);
		assertEquals("-97.25", device.lng);
	}
}
