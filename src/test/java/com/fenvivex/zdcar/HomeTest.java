/*
 * Tests the home screen, its banners and tiles, and the city choice screen with GPS. Geocoder is
 * replaced by ShadowFixedGeocoder, which returns the static address list for any coordinates, so
 * the city shown depends only on what locate stores. locate also feeds a fixed position to the
 * LocationManager shadow and idles the main looper, so listeners run before the screen is checked.
 */
package com.fenvivex.zdcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvivex.zdcar.activity.IndexActivity;
import com.fenvivex.zdcar.activity.chengshiActivity;
import com.fenvivex.zdcar.activity.webActivity;
import com.fenvivex.zdcar.activity.webActivity2;
import com.fenvivex.zdcar.db.PreferenceConstants;
import com.fenvivex.zdcar.db.PreferenceUtils;
import com.fenvivex.zdcar.flashview.FlashView;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Config(shadows = HomeTest.ShadowFixedGeocoder.class)
public class HomeTest extends AppTest {

	@Implements(Geocoder.class)
	public static class ShadowFixedGeocoder {
		/**
		 * Shared by all tests of this class and set only by locate; the value stays until the next
		 * call.
		 */
		static List<Address> addresses;

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			// Ignores the coordinates and the maximum count.
			return addresses;
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String loaded(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/** Sets the device's position near Suzhou, with the given city as the geocoder's answer. */
	private static void locate(String city) {
		Address address = new Address(Locale.CHINA);
		address.setLocality(city);
		ShadowFixedGeocoder.addresses = List.of(address);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(31.3);
		l.setLongitude(120.6);
		l.setTime(System.currentTimeMillis());
		// simulateLocation reaches listeners that are already registered, while
		// setLastKnownLocation serves screens that ask for the last fix when they open.
		shadowOf(lm).simulateLocation(l);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void homeShowsCityBannersAndTiles() {
		IndexActivity home = open(IndexActivity.class, new Intent());
		// Before any city is chosen, the home label shows 苏州.
		assertEquals("苏州", text(home, R.id.app_update_shortcut_number));
		// FlashView keeps its ViewPager as its first child; the banners come from the server, so
		// the wait is for three pages.
		ViewPager pages = (ViewPager) ((FlashView) home.findViewById(R.id.flash_view)).getChildAt(0);
		waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 3);

		pages.getChildAt(1).performClick();
		// peek leaves the Intent queued, so next below can still open webActivity from it after
		// its extras are checked.
		Intent web = shadowOf(home).peekNextStartedActivity();
		assertEquals("http://promo.carservice-partner.example/summer", web.getSerializableExtra("URL"));
		assertEquals("夏季保养套餐", web.getSerializableExtra("TITLE"));
		assertEquals("2", web.getSerializableExtra("ID"));
		assertEquals("http://promo.carservice-partner.example/summer", loaded(next(home, webActivity.class)));

		// The zijia tile only shows a toast and starts nothing.
		click(home, R.id.index_zijia);
		assertEquals("建设中！", waitForToast());
		click(home, R.id.index_smby);
		assertEquals("http://zd.mobilesite.example/m/", loaded(next(home, webActivity2.class)));
	}

	@Test
	public void cityChoiceChangesHomeAndGpsLineShowsCity() {
		locate("苏州市");
		IndexActivity home = open(IndexActivity.class, new Intent());
		click(home, R.id.app_update_shortcut_number);
		chengshiActivity city = next(home, chengshiActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		// The GPS line shows the geocoder's locality followed by the GPS label.
		assertEquals("苏州市   GPS 定位", text(city, R.id.tv_dingwei));

		// Choosing a city finishes the screen, updates the home label while home stays open and
		// stores the city number under USERCITYNO.
		click(city, R.id.btn_wuxin);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(city.isFinishing());
		assertEquals("无锡", text(home, R.id.app_update_shortcut_number));
		assertEquals("320200", PreferenceUtils.getPrefString(home, PreferenceConstants.USERCITYNO, ""));
	}

	@Test
	public void gpsLineWithoutCity() {
		// A null locality makes the GPS line show the no-result text.
		locate(null);
		chengshiActivity city = open(chengshiActivity.class, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("GPS 暂无定位结果", text(city, R.id.tv_dingwei));
	}

	@Test
	public void closingCityChoiceBeforeAFixStopsLocating() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Listeners are counted first, so any left by other screens don't matter; opening the
		// screen adds one, and destroying it before any fix must remove it.
		int before = shadowOf(lm).getLocationUpdateListeners().size();
		ActivityController<chengshiActivity> city = Robolectric.buildActivity(chengshiActivity.class, new Intent()).setup();
		assertEquals(before + 1, shadowOf(lm).getLocationUpdateListeners().size());
		city.pause().stop().destroy();
		assertEquals(before, shadowOf(lm).getLocationUpdateListeners().size());
	}
}
