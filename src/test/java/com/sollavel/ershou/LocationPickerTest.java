/*
 * Checks the location picker in its three uses. Opened from the item editor with no Action extra,
 * it offers confirm and returns the map centre. Opened without extras, it offers locate and
 * centres on the device. With Action "show", it hides confirm and centres on the coordinates it
 * was given. Robolectric does not start the next activity itself, so each test opens the picker
 * with the captured intent.
 */
package com.sollavel.ershou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.sollavel.liban.ActivityLocationBd;

import org.junit.Test;

public class LocationPickerTest extends AppTestBase {

	/**
	 * The map's current centre is the value the picker returns on confirm.
	 */
	static LatLng centre(ActivityLocationBd p) {
		return ((MapView) p.findViewById(R.id.bmapView)).getMap().getMapStatus().target;
	}

	@Test
	public void pickedPlaceMovesTheThingsMarker() {
		ActivityThing thing = open(ActivityThing.class, new Intent(app, ActivityThing.class).putExtra("EditType", "new"));
		click(thing, R.id.btnModifyLocation);
		// Captures the request from the editor so the same intent can open the picker and later
		// carry its result back.
		Intent it = shadowOf(thing).getNextStartedActivityForResult().intent;
		// No Action extra means pick mode, which the assertions below confirm: locate hidden,
		// confirm shown.
		assertNull(it.getStringExtra("Action"));
		ActivityLocationBd picker = open(ActivityLocationBd.class, it);
		assertEquals(View.GONE, picker.findViewById(R.id.btnLocate).getVisibility());
		assertEquals(View.VISIBLE, picker.findViewById(R.id.btnConfirm).getVisibility());
		assertEquals(LAT, centre(picker).latitude, 1e-9);
		assertEquals(LON, centre(picker).longitude, 1e-9);

		((MapView) picker.findViewById(R.id.bmapView)).getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(31.23, 121.47)));
		// The map was moved without settling; confirm still returns the new centre, so it reads
		// the map status at click time.
		click(picker, R.id.btnConfirm);
		// Confirm finishes the picker with result code 101 and the centre in the Latitude and
		// Longitude extras.
		assertEquals(101, shadowOf(picker).getResultCode());
		Intent data = shadowOf(picker).getResultIntent();
		assertEquals(31.23, data.getDoubleExtra("Latitude", 0), 1e-9);
		assertEquals(121.47, data.getDoubleExtra("Longitude", 0), 1e-9);
		assertTrue(picker.isFinishing());

		// Delivers the picker's result to the editor using the original request intent.
		shadowOf(thing).receiveResult(it, 101, data);
		settle();
		assertEquals(31.23, thing.mMarkerThing.getPosition().latitude, 1e-9);
		assertEquals(121.47, thing.mMarkerThing.getPosition().longitude, 1e-9);
		// The province, city and district fields are filled in for the newly picked point.
		assertEquals("上海市/上海市/黄浦区", thing.etProvince.getText() + "/" + thing.etCity.getText() + "/" + thing.etDistrict.getText());
	}

	@Test
	public void pickerWithoutPlaceLocatesAndShowOnlyHasNoConfirm() {
		// With no extras the picker centres on the simulated device location.
		ActivityLocationBd picker = open(ActivityLocationBd.class, new Intent(app, ActivityLocationBd.class));
		assertEquals(View.VISIBLE, picker.findViewById(R.id.btnLocate).getVisibility());
		assertEquals(LAT, centre(picker).latitude, 1e-9);
		assertEquals(LON, centre(picker).longitude, 1e-9);

		// Coordinates passed with Action "show" become the centre, and confirm is hidden.
		Intent show = new Intent(app, ActivityLocationBd.class).putExtra("Action", "show")
				.putExtra("Latitude", 31.23).putExtra("Longitude", 121.47);
		picker = open(ActivityLocationBd.class, show);
		assertEquals(View.GONE, picker.findViewById(R.id.btnConfirm).getVisibility());
		assertEquals(31.23, centre(picker).latitude, 1e-9);
	}
}
