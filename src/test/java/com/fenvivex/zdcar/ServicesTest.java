/*
 * Exercises the service screens reached from the home tiles and the user centre: loans, insurance,
 * traffic violations, messages, notices, about, tours and bookings. Lists are read through their
 * adapters after waiting for the expected count, and forms are judged by their toasts. The last
 * test opens and destroys screens one by one and checks that each leaves the application's
 * receiver count as it found it.
 */
package com.fenvivex.zdcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvivex.zdcar.activity.IndexActivity;
import com.fenvivex.zdcar.activity.LvyouActivity;
import com.fenvivex.zdcar.activity.UsersettingActivity;
import com.fenvivex.zdcar.activity.about_main;
import com.fenvivex.zdcar.activity.baoxian_add;
import com.fenvivex.zdcar.activity.cheku_main;
import com.fenvivex.zdcar.activity.daikuan_main;
import com.fenvivex.zdcar.activity.huiyuanka_info;
import com.fenvivex.zdcar.activity.huiyuanka_main;
import com.fenvivex.zdcar.activity.lvyou_add;
import com.fenvivex.zdcar.activity.lvyou_info;
import com.fenvivex.zdcar.activity.myxiaoxi_main;
import com.fenvivex.zdcar.activity.tongzhi_main;
import com.fenvivex.zdcar.activity.weizhang_first;
import com.fenvivex.zdcar.activity.yuyue_main;
import com.fenvivex.zdcar.db.PreferenceConstants;
import com.fenvivex.zdcar.db.PreferenceUtils;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ServicesTest extends AppTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String rowText(ListView list, int row, int id) {
		// Builds a fresh row view from the adapter, so the row need not be laid out.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	private static ListView loaded(Activity a, int id, int count) {
		ListView list = a.findViewById(id);
		waitFor(() -> list.getCount() == count); // the ListView saw notifyDataSetChanged
		return list;
	}

	@Test
	public void loansInsuranceAndViolationsFromHomeTiles() {
		IndexActivity home = open(IndexActivity.class, new Intent());
		click(home, R.id.index_daikuan);
		// The loan list has two entries, and row 1 is checked by its title.
		ListView loans = loaded(next(home, daikuan_main.class), R.id.lv_keshi, 2);
		assertEquals("二手车置换贷款", rowText(loans, 1, R.id.title));

		click(home, R.id.index_baoxian);
		baoxian_add bx = next(home, baoxian_add.class);
		// An empty submit names the name field first.
		click(bx, R.id.login_main);
		assertEquals("姓名必须填写哦！", waitForToast());
		type(bx, R.id.bx_name_edit, "王五");
		type(bx, R.id.bx_mobile_edit, "13900000000");
		type(bx, R.id.bx_chepai_edit, "苏E11111");
		click(bx, R.id.login_main);
		assertEquals("提交成功！", waitForToast());
		assertTrue(bx.isFinishing());

		click(home, R.id.index_weizhang);
		weizhang_first wz = next(home, weizhang_first.class);
		type(wz, R.id.wz_chepai_edit, "苏E12345");
		click(wz, R.id.login_main);
		// A known plate gives two violations and hides the no-data label.
		ListView rows = loaded(wz, R.id.lv_weizhang, 2);
		assertEquals("罚款 200", rowText(rows, 0, R.id.tv_money));
		assertEquals(View.GONE, wz.findViewById(R.id.tv_meishuju).getVisibility());
		type(wz, R.id.wz_chepai_edit, "苏E99999");
		click(wz, R.id.login_main);
		// The same ListView empties for an unknown plate, and the no-data label appears with its
		// text.
		waitFor(() -> rows.getCount() == 0);
		assertEquals(View.VISIBLE, wz.findViewById(R.id.tv_meishuju).getVisibility());
		assertEquals("没有数据", text(wz, R.id.tv_meishuju));
	}

	@Test
	public void memberListsAndTourBooking() {
		login("13800000001", "123456");
		UsersettingActivity user = open(UsersettingActivity.class, new Intent());
		// Opening the user centre stores ABOUTUSID from the server; the loop opens the about
		// screen only after it is set.
		waitFor(() -> "1".equals(PreferenceUtils.getPrefString(user, PreferenceConstants.ABOUTUSID, "")));
		String[] msgs = {"您的爱车该做保养了", "会员卡洗车次数已到账"};
		// Messages and notices share the same two titles, and about has three rows.
		String[][] titles = {msgs, msgs, {"公司简介", "服务网点", "联系我们"}};
		int[] buttons = {R.id.btn_myxiaoxi, R.id.btn_tongzhi, R.id.btn_about};
		Class<?>[] screens = {myxiaoxi_main.class, tongzhi_main.class, about_main.class};
		for (int i = 0; i < 3; i++) {
			click(user, buttons[i]);
			// asSubclass turns the Class<?> into a Class of Activity, as next requires.
			ListView list = loaded(next(user, screens[i].asSubclass(Activity.class)), R.id.lv_keshi, titles[i].length);
			for (int j = 0; j < titles[i].length; j++) {
				assertEquals(titles[i][j], rowText(list, j, R.id.title));
			}
		}

		LvyouActivity tours = open(LvyouActivity.class, new Intent());
		// The first tour list, lv_shenghuo, shows by default; the tese tab switches to lv_gongzuo.
		assertEquals("太湖环湖自驾一日游", rowText(loaded(tours, R.id.lv_shenghuo, 2), 0, R.id.title));
		click(tours, R.id.tv_tit_tese);
		ListView tese = loaded(tours, R.id.lv_gongzuo, 2);
		// performItemClick with a fresh row view at position 0 opens the first tour's details.
		tese.performItemClick(tese.getAdapter().getView(0, null, tese), 0, 0);
		lvyou_info info = next(tours, lvyou_info.class);
		assertEquals("周庄古镇特色游", text(info, R.id.shopname));
		assertEquals("水乡古镇，船游双桥", text(info, R.id.service));
		click(info, R.id.btn_yuyue);
		lvyou_add add = next(info, lvyou_add.class);
		// The booking form is prefilled with the tour name passed on from the details screen.
		assertEquals("周庄古镇特色游", text(add, R.id.tv_fuwu));
		type(add, R.id.yy_name_edit, "王五");
		type(add, R.id.yy_phone_edit, "13900000000");
		type(add, R.id.yy_time_edit, "2024-07-01 09:00");
		click(add, R.id.login_main);
		assertEquals("预约成功！", waitForToast());
		assertTrue(add.isFinishing());

		click(user, R.id.btn_yuyue);
		ListView orders = loaded(next(user, yuyue_main.class), R.id.lv_keshi, 3);
		// The booking just made appears as the first of three rows.
		assertEquals("姓名：王五", rowText(orders, 0, R.id.name));
	}

	@Test
	public void closedScreensLetGoOfTheirBroadcastReceivers() {
		login("13800000001", "123456");
		int before = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
		// huiyuanka_info is given a card id, number and end time through this Intent; the other
		// screens receive the same extras.
		Intent card = new Intent().putExtra("ID", "1").putExtra("CARDNUM", "88000001").putExtra("ENDTIME", "1893456000");
		for (Class<? extends Activity> type : List.of(IndexActivity.class, UsersettingActivity.class, cheku_main.class,
				huiyuanka_main.class, LvyouActivity.class, huiyuanka_info.class)) {
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, card).setup();
			screen.pause().stop().destroy();
			// The count must return to its starting value after each destroy, and the message
			// names the screen that left a receiver.
			assertEquals(type.getSimpleName(), before,
					shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
		}
	}
}
