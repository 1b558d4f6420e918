/*
 * Robolectric tests that start on the home screen, open a category's shop list (xiche_main) and go
 * on to its map, a shop's page and the booking form, checking the shop names, services and
 * bookings each screen shows against fixed expectations. The private helpers at the bottom read
 * the list screen. list() taps a tile and waits for the type list to fill. load() runs an action
 * and waits until the type adapter reports a change. names() builds each row's view from the
 * adapter and reads its name. Opening screens, following started activities and waiting come from
 * AppTest.
 */
package com.fenvivex.zdcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvivex.zdcar.activity.IndexActivity;
import com.fenvivex.zdcar.activity.chengshiActivity;
import com.fenvivex.zdcar.activity.xiche_add;
import com.fenvivex.zdcar.activity.xiche_info;
import com.fenvivex.zdcar.activity.xiche_main;
import com.fenvivex.zdcar.activity.xiche_main_map;
import com.fenvivex.zdcar.activity.yuyue_main;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ShopTest extends AppTest {
	/**
	 * Shop names as the list rows show them; every expected list below is built from these, in the
	 * order the rows must appear.
	 */
	static final String S1 = "苏州洗车一号店", S2 = "观前洗车店", S3 = "吴中洗车中心", S4 = "苏州汽车美容馆",
			S5 = "吴中保养维修厂", S6 = "虎丘洗车店";

	@Test
	public void tilesListTheCitysShopsOfTheirCategory() {
		IndexActivity home = open(IndexActivity.class, new Intent());
		int[] tiles = { R.id.index_xiche, R.id.index_meirong, R.id.index_baoyang, R.id.index_weixiu };
		String[] titles = { "洗车", "美容", "保养", "维修" };
		// The i-th list is what the i-th tile must show, in row order; S1, S3 and S5 each appear
		// under two categories, so one shop can be listed in several.
		List<List<String>> shops = List.of(List.of(S1, S2, S3, S6), List.of(S1, S4), List.of(S3, S5), List.of(S5));
		for (int i = 0; i < tiles.length; i++) {
			xiche_main list = list(home, tiles[i]);
			assertEquals(titles[i], text(list, R.id.tv_title));
			assertEquals(shops.get(i), names(list));
		}
	}

	@Test
	public void districtTypeAndSortNarrowAndOrderTheShops() {
		// The fix is handed to Robolectric's LocationManager before any screen opens, so a
		// location client started later finds it as the network provider's last known fix. Idling
		// the main looper runs whatever the simulation queued.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(31.26);
		l.setLongitude(120.64);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();

		xiche_main list = list(open(IndexActivity.class, new Intent()), R.id.index_xiche);
		// With a location set, the first press of btn_paixu turns the unsorted S1,S2,S3,S6 into
		// S3,S2,S1,S6.
		assertEquals(List.of(S3, S2, S1, S6), load(list, () -> click(list, R.id.btn_paixu)));
		ListView types = list.findViewById(R.id.lv_leixing);
		click(list, R.id.btn_leixing);
		assertEquals(View.VISIBLE, list.findViewById(R.id.layout_leixing).getVisibility());
		// Picking type 0 drops S6, and the reload comes back in the unsorted order S1,S2,S3 even
		// though sort was pressed before. The next press sorts it again as S3,S2,S1.
		assertEquals(List.of(S1, S2, S3), load(list, () -> types.performItemClick(null, 0, 0)));
		assertEquals(List.of(S3, S2, S1), load(list, () -> click(list, R.id.btn_paixu)));

		View drop = list.findViewById(R.id.layout_quyu);
		click(list, R.id.tv_quyu);
		assertEquals(View.VISIBLE, drop.getVisibility());
		ListView quyu = list.findViewById(R.id.lv_quyu);
		// The district dropdown has four entries. Picking entry 0 labels tv_quyu 姑苏区, hides the
		// dropdown and keeps only S1 and S2 of the type-filtered list.
		assertEquals(4, quyu.getAdapter().getCount());
		assertEquals(List.of(S1, S2), load(list, () -> quyu.performItemClick(null, 0, 0)));
		assertEquals("姑苏区", text(list, R.id.tv_quyu));
		assertEquals(View.GONE, drop.getVisibility());
		// Sorting the district list gives S2,S1, the same relative order those two have in
		// S3,S2,S1.
		assertEquals(List.of(S2, S1), load(list, () -> click(list, R.id.btn_paixu)));
	}

	@Test
	public void categoryWithoutShopInChosenCityShowsNoData() {
		IndexActivity home = open(IndexActivity.class, new Intent());
		// app_update_shortcut_number acts as the city button here: it opens chengshiActivity, and
		// its text becomes the chosen city.
		click(home, R.id.app_update_shortcut_number);
		click(next(home, chengshiActivity.class), R.id.btn_changzhou);
		assertEquals("设置成功！", waitForToast());
		assertEquals("常州", text(home, R.id.app_update_shortcut_number));
		assertEquals(List.of("常州洗车美容店"), names(list(home, R.id.index_xiche)));

		// 维修 has no shop in 常州. So instead of list(), which waits for a filled type list, the test
		// waits for the no-data view tv_meishuju and then checks that the shop list is empty.
		click(home, R.id.index_weixiu);
		xiche_main list = next(home, xiche_main.class);
		waitFor(() -> list.findViewById(R.id.tv_meishuju).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) list.findViewById(R.id.lv_keshi)).getAdapter().getCount());
	}

	@Test
	public void mapShowsAMarkerPerShopAndOpensItsShop() {
		xiche_main list = list(open(IndexActivity.class, new Intent()), R.id.index_xiche);
		click(list, R.id.index_map);
		xiche_main_map map = next(list, xiche_main_map.class);
		ViewGroup markers = map.findViewById(R.id.bmapView);
		// Each shop becomes one marker view inside bmapView, so four 洗车 shops give four children.
		waitFor(() -> markers.getChildCount() == 4);
		assertEquals("洗车", text(map, R.id.tv_title));

		// Children are kept in zIndex order, with ties in the order they were added, so child 3 is
		// expected to be S6's marker. Its click must start xiche_info with S6's ID and address.
		assertTrue(markers.getChildAt(3).performClick());
		Intent shop = shadowOf(map).peekNextStartedActivity();
		assertEquals("6", shop.getSerializableExtra("ID"));
		assertEquals("苏州市虎丘区山塘街8号", shop.getSerializableExtra("ADDRESS"));
		assertEquals(S6, text(next(map, xiche_info.class), R.id.shopname));
	}

	@Test
	public void shopRowShowsServicesAndBookingOneAddsAnOrder() {
		// The open-bookings screen is opened first and kept, holding the two seeded orders, so it
		// can be refreshed after the booking and show three.
		login("13800000001", "123456");
		ListView orders = open(yuyue_main.class, new Intent()).findViewById(R.id.lv_keshi);
		waitFor(() -> orders.getCount() == 2);
		xiche_main list = list(open(IndexActivity.class, new Intent()), R.id.index_xiche);
		// row() builds a detached view. performClick is true only if the adapter set a click
		// listener on that row view.
		assertTrue(row(list.findViewById(R.id.lv_keshi), 0).performClick());
		xiche_info info = next(list, xiche_info.class);
		assertEquals(S1, text(info, R.id.shopname));
		assertEquals("服务热线：0512-61110001", text(info, R.id.fuwutel));
		ListView fuwu = info.findViewById(R.id.lv_fuwu);
		waitFor(() -> fuwu.getCount() == 3);
		String[][] services = { { "普通洗车", "30元", "联信：25元" }, { "精致洗车", "80元", "联信：60元" },
				{ "内饰清洗", "120元", "联信：100元" } };
		for (int i = 0; i < 3; i++) {
			View row = row(fuwu, i);
			assertEquals(services[i][0], text(row, R.id.fuwutit));
			assertEquals(services[i][1], text(row, R.id.fuwutel));
			assertEquals(services[i][2], text(row, R.id.fuwutel1));
		}

		// Row 1 is 精致洗车, so the booking form must carry that service and S1.
		assertTrue(row(fuwu, 1).findViewById(R.id.yuyue).performClick());
		xiche_add add = next(info, xiche_add.class);
		assertEquals("精致洗车", text(add, R.id.tv_fuwu));
		assertEquals(S1, text(add, R.id.tv_shopname));
		// Submitting the empty form must be refused with the name message before the filled form
		// is tried.
		click(add, R.id.login_main);
		assertEquals("姓名必须填写哦！", waitForToast());
		type(add, R.id.yy_name_edit, "王五");
		type(add, R.id.yy_phone_edit, "13900000009");
		type(add, R.id.yy_time_edit, "2024-07-01 09:00");
		click(add, R.id.login_main);
		assertEquals("预约成功！", waitForToast());
		assertTrue(add.isFinishing());

		// the open bookings list shows the new one after a pull down
		rows(orders);
		// Down at y=10, moves to 200 and 400, up at 400, all at x=100 and time t. This is a
		// 390-pixel downward drag sent straight to the ListView.
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 200 },
				{ MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			orders.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
		// The count goes from 2 to 3, and the new booking is expected as row 0.
		waitFor(() -> orders.getCount() == 3);
		View first = row(orders, 0);
		assertEquals("姓名：王五", text(first, R.id.name));
		assertEquals("电话：13900000009", text(first, R.id.phone));
		assertEquals("时间：2024-07-01 09:00", text(first, R.id.time));
	}

	/** Taps a category tile and opens the list it starts; waits until the list, districts and types are in. */
	private static xiche_main list(IndexActivity home, int tile) {
		click(home, tile);
		xiche_main list = next(home, xiche_main.class);
		waitFor(() -> ((ListView) list.findViewById(R.id.lv_leixing)).getCount() > 0);
		return list;
	}

	/** Runs the action, waits for the reload it starts (ending with the types' reload) and returns the shop names. */
	private static List<String> load(xiche_main list, Runnable action) {
		ListView types = list.findViewById(R.id.lv_leixing);
		// A one-element array lets the observer set a flag that the waitFor lambda can read, since
		// locals used in lambdas must be effectively final.
		boolean[] done = { false };
		DataSetObserver o = new DataSetObserver() {
			@Override
			public void onChanged() {
				done[0] = true;
			}
		};
		// The observer is registered before the action runs, so a change the action fires
		// synchronously is not missed.
		types.getAdapter().registerDataSetObserver(o);
		action.run();
		waitFor(() -> done[0]);
		// Unregistering keeps observers from piling up on the same adapter across several load()
		// calls.
		types.getAdapter().unregisterDataSetObserver(o);
		return names(list);
	}

	private static List<String> names(xiche_main list) {
		ListView lv = list.findViewById(R.id.lv_keshi);
		List<String> names = new ArrayList<>();
		// Every adapter position is read, not only the rows on screen, because row() builds each
		// view from the adapter.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			names.add(text(row(lv, i), R.id.name));
		}
		return names;
	}

	private static View row(ListView lv, int i) {
		// With a null convertView nothing is recycled. The view is not attached to lv, so it can
		// be read and clicked but is never drawn.
		return lv.getAdapter().getView(i, null, lv);
	}

	private static String text(Activity a, int id) {
		// The decor view covers the whole window, so any view id in the activity can be found.
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		// An id that is missing (null) or not a TextView makes this throw rather than return,
		// which fails the test at that check.
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
