/*
 * Covers the member card and garage screens for member 1 and the card list of member 2. Lists are
 * read through their adapters: loaded waits until the ListView's count reaches the expected size
 * after the server answers, and row builds a fresh row view so its text and click listeners can be
 * checked without layout. After an add, activate or delete, the same ListView object is watched
 * for the new count, which shows that the open list refreshed itself.
 */
package com.fenvivex.zdcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvivex.zdcar.activity.UsersettingActivity;
import com.fenvivex.zdcar.activity.cheku_add;
import com.fenvivex.zdcar.activity.cheku_main;
import com.fenvivex.zdcar.activity.huiyuanka_info;
import com.fenvivex.zdcar.activity.huiyuanka_jihuo;
import com.fenvivex.zdcar.activity.huiyuanka_main;

import org.junit.Test;

public class CardTest extends AppTest {

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static View row(ListView list, int i) {
		// A null convertView makes the adapter inflate and bind a new row, so this works for rows
		// that are not on screen.
		return list.getAdapter().getView(i, null, list);
	}

	private static ListView loaded(Activity a, int id, int count) {
		ListView list = a.findViewById(id);
		waitFor(() -> list.getCount() == count); // the ListView saw notifyDataSetChanged
		return list;
	}

	private static UsersettingActivity member() {
		login("13800000001", "123456");
		return open(UsersettingActivity.class, new Intent());
	}

	@Test
	public void activateCardAndShowItsUsage() {
		UsersettingActivity user = member();
		click(user, R.id.btn_huiyuanka);
		huiyuanka_main cards = next(user, huiyuanka_main.class);
		// Member 1 starts with one card, 88000001.
		ListView list = loaded(cards, R.id.lv_keshi, 1);
		assertEquals("88000001", text(row(list, 0), R.id.kahao));

		click(cards, R.id.jihuo_main);
		huiyuanka_jihuo jh = next(cards, huiyuanka_jihuo.class);
		type(jh, R.id.jh_kahao_edit, "88000002");
		type(jh, R.id.jh_pass_edit, "000000");
		type(jh, R.id.jh_mobile_edit, "13800000001");
		type(jh, R.id.jh_chepai_edit, "苏E67890");
		click(jh, R.id.login_main);
		// A wrong card password is refused, and the screen stays open for another try.
		assertEquals("卡号或密码错误", waitForToast());
		type(jh, R.id.jh_pass_edit, "222222");
		click(jh, R.id.login_main);
		assertEquals("激活成功！", waitForToast());
		assertTrue(jh.isFinishing());
		// The card list behind the activation screen grows to two without being reopened; the new
		// card is row 1, with a wash count of 5.
		waitFor(() -> list.getCount() == 2);
		assertEquals("88000002", text(row(list, 1), R.id.kahao));
		assertEquals("5", text(row(list, 1), R.id.xichenum));

		// The row's top layout carries the click that opens the details for that card.
		assertTrue(row(list, 0).findViewById(R.id.layout_top).performClick());
		huiyuanka_info info = next(cards, huiyuanka_info.class);
		View page = info.getWindow().getDecorView();
		// The details load after the screen opens, so the wait on the plate comes before the other
		// fields and the tab labels, which carry a count for each kind.
		waitFor(() -> "苏E12345".equals(text(page, R.id.chepai)));
		assertEquals("13800000001", text(page, R.id.shouji));
		int[] tabs = {R.id.right_btn1, R.id.right_btn2, R.id.right_btn3};
		String[] titles = {"保养4", "洗车10", "维修2"};
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], text(page, tabs[i]));
		}
		ListView lv1 = loaded(info, R.id.lv_1, 1);
		assertEquals("小保养（吴中洗车中心）", text(row(lv1, 0), R.id.name));
		click(info, R.id.right_btn2);
		// The second tab's list, lv_2, has two entries.
		ListView lv2 = loaded(info, R.id.lv_2, 2);
		assertEquals("精致洗车（苏州洗车一号店）", text(row(lv2, 0), R.id.name));
	}

	@Test
	public void cardWithoutEndDateIsListed() {
		login("13800000002", "654321");
		ListView list = loaded(open(huiyuanka_main.class, new Intent()), R.id.lv_keshi, 1);
		// The stub's card for member 2 has no end date, so the label shows with nothing after it
		// instead of failing.
		assertEquals("有效期：", text(row(list, 0), R.id.youxiaoqi));
	}

	@Test
	public void addAndDeleteCar() {
		UsersettingActivity user = member();
		click(user, R.id.btn_cheku);
		cheku_main cars = next(user, cheku_main.class);
		// Member 1 starts with two cars.
		ListView list = loaded(cars, R.id.lv_keshi, 2);
		assertEquals("苏E12345 大众朗逸 白色", text(row(list, 0), R.id.titmiaoshu));

		click(cars, R.id.index_per);
		cheku_add add = next(cars, cheku_add.class);
		click(add, R.id.login_main);
		// Validation runs the name first, then the description.
		assertEquals("车名必须填写哦！", waitForToast());
		type(add, R.id.ck_cheming_edit, "苏E00001");
		click(add, R.id.login_main);
		assertEquals("描述必须填写哦！", waitForToast());
		type(add, R.id.ck_miaoshu_edit, "本田雅阁 银色");
		click(add, R.id.login_main);
		assertEquals("添加成功！", waitForToast());
		assertTrue(add.isFinishing());
		waitFor(() -> list.getCount() == 3);
		// The added car is appended as the third row.
		assertEquals("苏E00001 本田雅阁 银色", text(row(list, 2), R.id.titmiaoshu));

		// Deleting row 0 leaves the former row 1 at the top, followed by the new car.
		assertTrue(row(list, 0).findViewById(R.id.bt_del).performClick());
		assertEquals("删除成功！", waitForToast());
		waitFor(() -> list.getCount() == 2);
		assertEquals("苏E67890 丰田卡罗拉 黑色", text(row(list, 0), R.id.titmiaoshu));
		assertEquals("苏E00001 本田雅阁 银色", text(row(list, 1), R.id.titmiaoshu));
	}
}
