/*
 * Checks that PBSharedPreferences keeps set values in the instance until commit: a second instance
 * over the same application sees the defaults (a null id, notifications on) before the commit and
 * the set values after it.
 */
package com.lansavio.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PBSharedPreferencesTest {

	@Test
	public void valuesAreStagedUntilCommit() {
		PBSharedPreferences staged = new PBSharedPreferences(RuntimeEnvironment.getApplication());
		staged.setRegistrationID("reg-1");
		staged.setNotifyStatus(false);

		PBSharedPreferences other = new PBSharedPreferences(RuntimeEnvironment.getApplication());
		assertNull(other.getRegistrationID());
		assertTrue(other.getNotifyStatus());

		staged.commit();
		// A fresh instance reads what the commit stored.
		other = new PBSharedPreferences(RuntimeEnvironment.getApplication());
		assertEquals("reg-1", other.getRegistrationID());
		assertFalse(other.getNotifyStatus());
	}
}
