/*
 * Feeds single config entries to ManagerConfig3.loadSingleConfig. Keys it knows are stored and
 * readable through the local config getters, and an unknown key returns false. A value that is not
 * a number throws NumberFormatException and leaves the earlier value stored.
 */
package com.sollavel.ershou;

import static org.junit.Assert.*;

import com.sollavel.liban.UtilLocalStoredConfig;

import org.junit.Test;

public class ManagerConfig3Test extends AppTestBase {

	@Test
	public void storesThingKeysPassesOthersAndRefusesNonNumbers() {
		ManagerConfig3 m = new ManagerConfig3();
		// Each call takes the app, a key, a string value and a flag; true is passed for every
		// accepted key here.
		assertTrue(m.loadSingleConfig(app, "FetchCacheGrid_RadiusLimit_thing", "1500", true));
		assertTrue(m.loadSingleConfig(app, "FreshTimeSpan_thing", "7", true));
		assertTrue(m.loadSingleConfig(app, "CacheTimeSpan_thing", "600", true));
		assertTrue(m.loadSingleConfig(app, "TimeRoundToMinuteUnit_thing", "3", true));
		assertTrue(m.loadSingleConfig(app, "GridRatio_Min", "16", true));
		// An unrecognised key returns false rather than throwing.
		assertFalse(m.loadSingleConfig(app, "Unknown_thing", "1", true));
		assertEquals(1500, UtilLocalStoredConfig3.get_FetchCacheGrid_RadiusLimit_thing(app));
		assertEquals(7, UtilLocalStoredConfig3.get_FreshTimeSpan_thing(app));
		assertEquals(600, UtilLocalStoredConfig3.get_CacheTimeSpan_thing(app));
		assertEquals(3, UtilLocalStoredConfig3.get_TimeRoundToMinuteUnit_thing(app));
		assertEquals(16, UtilLocalStoredConfig.get_GridRatio_Min(app));
		// "12h" is not an integer and throws. The value stored by the earlier call, 600, stays in
		// place.
		assertThrows(NumberFormatException.class, () -> m.loadSingleConfig(app, "CacheTimeSpan_thing", "12h", false));
		assertEquals(600, UtilLocalStoredConfig3.get_CacheTimeSpan_thing(app));
	}
}
