package com.fenvivex.zdcar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.fenvivex.zdcar.activity.IndexActivity;
import com.fenvivex.zdcar.activity.webActivity;
import com.fenvivex.zdcar.activity.webActivity2;
import com.fenvivex.zdcar.flashview.FlashView;

import org.junit.Test;

public class HomeTest extends AppTest {

	@Test
	public void homeShowsCityBannersAndTiles() {
		IndexActivity home = open(IndexActivity.class, new Intent());
		assertEquals("苏州", ((TextView) home.findViewById(R.id.app_update_shortcut_number)).getText().toString());
		ViewPager pages = (ViewPager) ((FlashView) home.findViewById(R.id.flash_view)).getChildAt(0);
		waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 3);

		pages.getChildAt(1).performClick();
		Intent web = shadowOf(home).peekNextStartedActivity();
		assertEquals("http://promo.carservice-partner.example/summer", web.getSerializableExtra("URL"));
		assertEquals("2", web.getSerializableExtra("ID"));
		webActivity page = next(home, webActivity.class);

		click(home, R.id.index_zijia);
		assertEquals("建设中！", waitForToast());
	}
}
