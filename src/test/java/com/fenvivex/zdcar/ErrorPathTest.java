/*
 * Checks that five forms report failures the same way when the server can't be reached and when it
 * answers with something that is not JSON. submitForms fills and submits each form with
 * valid-looking input; every toast must be that form's failure prefix followed by the common
 * ending. Each test therefore passes only if all five flows share that handling.
 */
package com.fenvivex.zdcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.fenvivex.zdcar.activity.Forget1Activity;
import com.fenvivex.zdcar.activity.LoginActivity;
import com.fenvivex.zdcar.activity.changepassActivity;
import com.fenvivex.zdcar.activity.cheku_add;
import com.fenvivex.zdcar.activity.huiyuanka_jihuo;
import com.fenvivex.zdcar.activity.webActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ErrorPathTest extends AppTest {

	/** Fills and submits each screen's form; its toast must be the flow's failure text with that ending. */
	private static void submitForms(String ending) {
		submit(LoginActivity.class, R.id.login_main, "登陆失败", ending,
				R.id.login_user_edit, "13800000001", R.id.login_passwd_edit, "123456");
		submit(Forget1Activity.class, R.id.btn_getyzm, "短信发送失败", ending,
				R.id.reg_mobile_edit, "13800000001");
		submit(huiyuanka_jihuo.class, R.id.login_main, "激活失败", ending,
				R.id.jh_kahao_edit, "88000002", R.id.jh_pass_edit, "222222", R.id.jh_mobile_edit, "13800000002");
		submit(cheku_add.class, R.id.login_main, "添加失败", ending,
				R.id.ck_cheming_edit, "宝马", R.id.ck_miaoshu_edit, "白色");
		submit(changepassActivity.class, R.id.login_main, "修改失败", ending,
				R.id.login_passwd1_edit, "abc123", R.id.login_passwd2_edit, "abc123");
	}

	/**
	 * fields holds view ids and texts in pairs, id first, so its length must be even.
	 */
	private static void submit(Class<? extends Activity> type, int button, String flow, String ending, Object... fields) {
		Activity a = open(type, new Intent());
		for (int i = 0; i < fields.length; i += 2) {
			type(a, (Integer) fields[i], (String) fields[i + 1]);
		}
		// Reset before the click, so a toast from opening the screen or from an earlier form
		// cannot be matched.
		ShadowToast.reset();
		click(a, button);
		// Waiting for the prefix first and then comparing the full text keeps an unrelated toast
		// from being taken as the answer.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(flow));
		assertEquals(flow + ending, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverDownGivesNetworkFaultToasts() {
		// The proxy properties still name the stopped server's port, so every request fails to
		// connect.
		server.stop();
		submitForms("，网络通讯故障！");
	}

	@Test
	public void nonJsonAnswerGivesParseErrorToasts() throws IOException {
		HttpServer busy = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// Answers any path with a 200 HTML page after reading the request body.
		busy.createContext("/", ex -> {
			ex.getRequestBody().readAllBytes();
			byte[] body = "<html>busy</html>".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		busy.start();
		// Only the port is redirected; the host stays localhost from startServer.
		System.setProperty("http.proxyPort", String.valueOf(busy.getAddress().getPort()));
		try {
			// This ending's commas differ from those in the network-fault ending, and the text
			// must match exactly.
			submitForms(",解析错误,请重试！");
		} finally {
			busy.stop(0);
		}
	}

	@Test
	public void offlineWebPageShowsAlertAndLoadsNothing() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the web screen shows its alert during setup and loads no URL.
		shadowOf(cm).setActiveNetworkInfo(null);
		webActivity web = open(webActivity.class, new Intent().putExtra("URL", "http://promo.carservice-partner.example/wash"));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("查询失败", shadowOf(alert).getTitle().toString());
		assertEquals("当前网络不可用,请检查", shadowOf(alert).getMessage().toString());
		assertNull(shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
