/*
 * Drives the account screens end to end against the stub server: login, registration, password
 * reset, the user centre and the avatar upload. Each step types into real views, clicks a button
 * and compares the toast that comes back, while PreferenceUtils shows what the app stored for the
 * member. The helpers chain open, click and next, so each screen is reached from the one that
 * started it, with the Intent it sent. AppTest starts a new server for every test, so a password
 * or sex changed in one test is back to the stub's value in the next.
 */
package com.fenvivex.zdcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvivex.zdcar.activity.Forget1Activity;
import com.fenvivex.zdcar.activity.Forget2Activity;
import com.fenvivex.zdcar.activity.GerenActivity;
import com.fenvivex.zdcar.activity.IndexActivity;
import com.fenvivex.zdcar.activity.LoginActivity;
import com.fenvivex.zdcar.activity.RegActivity;
import com.fenvivex.zdcar.activity.UsersettingActivity;
import com.fenvivex.zdcar.activity.changepassActivity;
import com.fenvivex.zdcar.db.PreferenceConstants;
import com.fenvivex.zdcar.db.PreferenceUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class AccountTest extends AppTest {

	/**
	 * Missing keys read as "", so a logged-out state and a cleared key both compare equal to "".
	 */
	private static String pref(String key) {
		return PreferenceUtils.getPrefString(RuntimeEnvironment.getApplication(), key, "");
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks, then returns the toast the click produced; waitForToast also clears it, so the next
	 * submit sees only its own toast.
	 */
	private static String submit(Activity activity, int id) {
		click(activity, id);
		return waitForToast();
	}

	/** Asks for an SMS code on the screen and returns the one the app kept. */
	private static String smsCode(Activity activity, String mobile) {
		type(activity, R.id.reg_mobile_edit, mobile);
		assertEquals("已下发短信，请注意接收！", submit(activity, R.id.btn_getyzm));
		// The code is read from the activity's private field getyzm, not from any screen text; the
		// wait is needed because the field is filled only after the server answers, which can be
		// later than the toast.
		waitFor(() -> ReflectionHelpers.getField(activity, "getyzm") != null);
		return ReflectionHelpers.getField(activity, "getyzm");
	}

	/**
	 * Unlike AppTest.login, this returns the toast instead of waiting for the screen to finish, so
	 * it also works for failed logins.
	 */
	private static String tryLogin(String mobile, String password) {
		LoginActivity login = open(LoginActivity.class, new Intent());
		type(login, R.id.login_user_edit, mobile);
		type(login, R.id.login_passwd_edit, password);
		return submit(login, R.id.login_main);
	}

	/**
	 * The user centre's seltype button opens the personal page; GerenActivity reuses the same id
	 * for its photo dialog.
	 */
	private static GerenActivity geren() {
		UsersettingActivity user = open(UsersettingActivity.class, new Intent());
		click(user, R.id.seltype);
		return next(user, GerenActivity.class);
	}

	@Test
	public void loginFromHomeStoresTheMember() {
		IndexActivity home = open(IndexActivity.class, new Intent());
		click(home, R.id.index_per);
		LoginActivity login = next(home, LoginActivity.class);
		// The checks run in order: mobile first, then password, then the credentials with the
		// server, so each toast appears only once the fields before it are filled.
		assertEquals("手机号必须填写哦！", submit(login, R.id.login_main));
		type(login, R.id.login_user_edit, "13800000001");
		assertEquals("密码必须填写哦！", submit(login, R.id.login_main));
		type(login, R.id.login_passwd_edit, "111111");
		assertEquals("手机号或密码错误", submit(login, R.id.login_main));
		// A rejected login keeps the screen open and writes no UID.
		assertFalse(login.isFinishing());
		assertEquals("", pref(PreferenceConstants.UID));

		type(login, R.id.login_passwd_edit, "123456");
		// On success the screen finishes and stores the member fields from the server's answer;
		// 13800000001 with 123456 comes back as UID 1.
		assertEquals("登陆成功！", submit(login, R.id.login_main));
		assertTrue(login.isFinishing());
		assertEquals("1", pref(PreferenceConstants.UID));
		assertEquals("张三", pref(PreferenceConstants.REALNAME));
		assertEquals("13800000001", pref(PreferenceConstants.MOBILE));
		assertEquals("0", pref(PreferenceConstants.SEX));
		assertEquals("2", pref(PreferenceConstants.CAR));
		assertEquals("http://www.carservice.example/uploads/face1.png", pref(PreferenceConstants.FACE));

		// After login the app starts the home screen, and the same person tile that led to
		// LoginActivity above now leads to the user centre.
		IndexActivity again = next(login, IndexActivity.class);
		click(again, R.id.index_per);
		next(again, UsersettingActivity.class);
		// A fresh login screen is prefilled with the stored mobile.
		assertEquals("13800000001", text(open(LoginActivity.class, new Intent()), R.id.login_user_edit));
	}

	@Test
	public void signUpWithTheSmsCodeThenLogin() {
		LoginActivity login = open(LoginActivity.class, new Intent());
		click(login, R.id.reg_main);
		RegActivity reg = next(login, RegActivity.class);
		// code + "1" always differs from the real code, so the first submit must fail on the code
		// even though the passwords also differ; this pins the code check before the password
		// comparison.
		String code = smsCode(reg, "13900000009");
		type(reg, R.id.reg_yanzheng_edit, code + "1");
		type(reg, R.id.reg_passwd1_edit, "abc123");
		type(reg, R.id.reg_passwd2_edit, "abc124");
		assertEquals("验证码不正确！", submit(reg, R.id.login_main));
		type(reg, R.id.reg_yanzheng_edit, code);
		assertEquals("两次输入密码不一致哦！", submit(reg, R.id.login_main));
		type(reg, R.id.reg_passwd2_edit, "abc123");
		// Registration finishes the screen without logging in, so the UID is checked only after an
		// explicit login.
		assertEquals("注册成功！", submit(reg, R.id.login_main));
		assertTrue(reg.isFinishing());

		login("13900000009", "abc123");
		// The new member gets UID 3 from the stub.
		assertEquals("3", pref(PreferenceConstants.UID));
		assertEquals("13900000009", pref(PreferenceConstants.MOBILE));

		// A mobile the stub already knows is refused even with a valid code, and the screen stays
		// open.
		RegActivity twice = open(RegActivity.class, new Intent());
		type(twice, R.id.reg_yanzheng_edit, smsCode(twice, "13800000001"));
		type(twice, R.id.reg_passwd1_edit, "x");
		type(twice, R.id.reg_passwd2_edit, "x");
		assertEquals("该手机号已注册", submit(twice, R.id.login_main));
		assertFalse(twice.isFinishing());
	}

	@Test
	public void forgottenPasswordIsReset() {
		LoginActivity login = open(LoginActivity.class, new Intent());
		click(login, R.id.forget_main);
		Forget1Activity first = next(login, Forget1Activity.class);
		String code = smsCode(first, "13800000002");
		type(first, R.id.reg_yanzheng_edit, code + "1");
		assertEquals("验证码不正确！", submit(first, R.id.login_main));
		// A wrong code starts nothing, so the reset screen can only be reached through a matching
		// code.
		assertNull(shadowOf(first).getNextStartedActivity());
		type(first, R.id.reg_yanzheng_edit, code);
		// A matching code moves on without a toast, so this is a plain click and the next screen
		// is taken from the started Intent.
		click(first, R.id.login_main);
		Forget2Activity second = next(first, Forget2Activity.class);
		type(second, R.id.login_passwd1_edit, "new111");
		type(second, R.id.login_passwd2_edit, "new112");
		assertEquals("两次输入密码不一致哦！", submit(second, R.id.login_main));
		type(second, R.id.login_passwd2_edit, "new111");
		assertEquals("修改成功！", submit(second, R.id.login_main));
		assertTrue(second.isFinishing());

		// The old password 654321 stops working, and the new one logs in as the same member.
		assertEquals("手机号或密码错误", tryLogin("13800000002", "654321"));
		assertEquals("登陆成功！", tryLogin("13800000002", "new111"));
		assertEquals("李四", pref(PreferenceConstants.REALNAME));
	}

	@Test
	public void userCentreSexPasswordAndLogout() {
		login("13800000001", "123456");
		assertEquals("张三", text(open(UsersettingActivity.class, new Intent()), R.id.tv_realname));
		GerenActivity geren = geren();
		assertEquals("张三", text(geren, R.id.nicheng));
		assertEquals("13800000001", text(geren, R.id.mobile));
		assertEquals("男", text(geren, R.id.sex));

		// Item 1 of the sex dialog is the second choice; the label switches from 男 to 女 once the
		// server confirms.
		click(geren, R.id.btn_sex);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("修改成功！", waitForToast());
		assertEquals("女", text(geren, R.id.sex));

		click(geren, R.id.btn_changepass);
		changepassActivity change = next(geren, changepassActivity.class);
		type(change, R.id.login_passwd1_edit, "pass88");
		type(change, R.id.login_passwd2_edit, "pass88");
		assertEquals("修改成功！", submit(change, R.id.login_main));
		// Logging in with the new password and reopening the personal page shows the server kept
		// the sex change, not only the screen.
		login("13800000001", "pass88");
		GerenActivity after = geren();
		assertEquals("女", text(after, R.id.sex));

		// Logout finishes the page and clears UID, and the home tile then leads to LoginActivity
		// again.
		click(after, R.id.btn_logout);
		assertTrue(after.isFinishing());
		assertEquals("", pref(PreferenceConstants.UID));
		IndexActivity home = open(IndexActivity.class, new Intent());
		click(home, R.id.index_per);
		next(home, LoginActivity.class);
	}

	@Test
	public void avatarFromAlbumIsUploaded() throws Exception {
		// hadSdcard decides the cleanup below: if /sdcard existed before, only its zdcar folder is
		// removed; otherwise the whole /sdcard tree is removed.
		File sdcard = new File("/sdcard");
		boolean hadSdcard = sdcard.exists();
		// Reports external storage as mounted to the app for the rest of this test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			login("13800000001", "123456");
			GerenActivity geren = geren();
			click(geren, R.id.seltype);
			// Robolectric never lays out the dialog's ListView by itself, so rows() does it before
			// the row count is read and before the child views exist.
			ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.simple_list_dialog_list);
			assertEquals(2, rows(list));
			assertEquals("拍照", list.getAdapter().getItem(0));
			assertEquals("从相册选择", list.getAdapter().getItem(1));
			// Position 1 is the album choice, and picking it must dismiss the dialog.
			list.performItemClick(list.getChildAt(1), 1, 1);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());

			// receiveResult hands each result to GerenActivity's onActivityResult, so the flow
			// runs pick, then a crop of the picked URI, then an upload of the cropped bitmap.
			ShadowActivity shadow = shadowOf(geren);
			Intent pick = shadow.getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			assertEquals("image/*", pick.getType());
			Uri photo = Uri.parse("content://media/external/images/media/7");
			shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
			Intent crop = shadow.getNextStartedActivityForResult().intent;
			assertEquals("com.android.camera.action.CROP", crop.getAction());
			assertEquals(photo, crop.getData());
			// The crop result carries a 20 by 20 bitmap in the "data" extra; that width is what
			// the face view is checked for below.
			shadow.receiveResult(crop, Activity.RESULT_OK,
					new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
			assertEquals("上传成功！", waitForToast());

			UsersettingActivity user = open(UsersettingActivity.class, new Intent());
			// The stored face path ends with face_1_1.jpg for member 1, and the user centre's
			// image view must end up showing a bitmap 20 pixels wide.
			waitFor(() -> pref(PreferenceConstants.FACE).endsWith("/uploads/face_1_1.jpg"));
			ImageView face = user.findViewById(R.id.cover_user_photo);
			waitFor(() -> ((BitmapDrawable) face.getDrawable()).getBitmap() != null
					&& ((BitmapDrawable) face.getDrawable()).getBitmap().getWidth() == 20);
		} finally {
			File root = hadSdcard ? new File(sdcard, "zdcar") : sdcard;
			if (root.exists()) {
				// Sorting the paths in reverse order puts each entry before its parent folder, so
				// every folder is already empty when File.delete reaches it.
				Files.walk(root.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
			}
		}
	}
}
