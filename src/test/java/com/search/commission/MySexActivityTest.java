/*
 * Tests MySexActivity under Robolectric against a BackendStandIn server that is started on a free
 * loopback port before each test and stopped after it. Each test points IpConfig at that server
 * through the system property, stores login data in shared preferences and CookieUtil, and drives
 * the screen by clicking its views. It then checks what the screen shows, what it saved and which
 * request lines the server recorded. Replies arrive off the main thread, so tests that submit poll
 * with await until the expected effect appears.
 */
package com.search.commission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;


import backend.BackendStandIn;

import com.example.utils.CookieUtil;
import com.example.utils.IpConfig;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MySexActivityTest {
	private BackendStandIn backend;

	@Before
	public void startBackend() throws Exception {
		// Port 0 lets the system choose a free port, and port() then reports the one chosen.
		backend = new BackendStandIn(0).start();
		// IpConfig reads this property on each call, so setting it before open() sends the
		// activity's requests to this server.
		System.setProperty(IpConfig.SERVER_PROPERTY, "http://127.0.0.1:" + backend.port());
	}

	@After
	public void stopBackend() {
		backend.stop();
		// The property and CookieUtil's list are process-wide statics, so they are reset here to
		// keep one test's address and cookie out of the next test.
		System.clearProperty(IpConfig.SERVER_PROPERTY);
		CookieUtil.setCookies(null);
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication()
				.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static void login(String uid, String token) {
		// commit() writes at once, so the uid and token are stored before the activity reads them.
		prefs("userInfo").edit().putString("Login_UID", uid).putString("Login_TOKEN", token).commit();
		BasicClientCookie cookie = new BasicClientCookie("session", "abc");
		cookie.setDomain("127.0.0.1");
		cookie.setPath("/");
		CookieUtil.setCookies(Collections.<Cookie>singletonList(cookie));
	}

	private static MySexActivity open() {
		return Robolectric.buildActivity(MySexActivity.class).setup().get();
	}

	private static String shownSex(MySexActivity activity) {
		return ((TextView) activity.findViewById(R.id.sex_edit)).getText().toString();
	}

	/** Taps the sex row and picks row pos of the popup list. */
	private static PopupWindow pick(MySexActivity activity, int pos) {
		activity.findViewById(R.id.sex_rel).performClick();
		// The activity gives no handle to its popup, so the test takes the latest PopupWindow that
		// the application's shadow recorded.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = popup.getContentView().findViewById(R.id.lv_dialog);
		// The row is clicked with no item view, and pos serves as both position and id. For
		// example, 1 picks the second row, 女士.
		list.performItemClick(null, pos, pos);
		return popup;
	}

	/** Opens the screen, picks row pos and taps submit. */
	private static MySexActivity submitPick(int pos) {
		MySexActivity activity = open();
		pick(activity, pos);
		activity.findViewById(R.id.mysex_submit).performClick();
		return activity;
	}

	/** Lets async-http's worker answer and the main looper run what it posted. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// The loop runs at most 500 rounds of 20 ms, about 10 seconds in all. Each round idles the
		// main looper so callbacks posted there run and can make done true.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	@Test
	public void showsStoredSexCode() {
		// Each open() builds a new activity, so each check sees the "sex" preference as stored at
		// that moment: none gives 未知, "01" gives 男士 and "02" gives 女士.
		assertEquals("未知", shownSex(open()));
		prefs("otherinfo").edit().putString("sex", "01").commit();
		assertEquals("男士", shownSex(open()));
		prefs("otherinfo").edit().putString("sex", "02").commit();
		assertEquals("女士", shownSex(open()));
	}

	@Test
	public void popupListsChoicesAndShowsPick() {
		MySexActivity activity = open();
		activity.findViewById(R.id.sex_rel).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = popup.getContentView().findViewById(R.id.lv_dialog);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("男士", list.getAdapter().getItem(0));
		assertEquals("女士", list.getAdapter().getItem(1));
		assertEquals("取消", list.getAdapter().getItem(2));

		// Row 2 is the cancel entry: it closes the popup and leaves 未知, since nothing was picked
		// yet.
		popup = pick(activity, 2);
		assertFalse(popup.isShowing());
		assertEquals("未知", shownSex(activity));

		popup = pick(activity, 1);
		assertFalse(popup.isShowing());
		assertEquals("女士", shownSex(activity));
	}

	@Test
	public void submitWithoutPickAsksForOne() {
		login("u1", "t1");
		MySexActivity activity = open();
		activity.findViewById(R.id.mysex_submit).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("提示", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertEquals("请选择性别", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		TextView confirm = dialog.findViewById(R.id.confirm_btn);
		assertEquals("确定", confirm.getText().toString());
		// The confirm tap closes the prompt, and the empty request list shows that the submit
		// reached no server.
		confirm.performClick();
		assertFalse(dialog.isShowing());
		assertTrue(backend.requests().isEmpty());
	}

	@Test
	public void submitSavesPickOnErrcodeZero() throws Exception {
		login("u1", "t1");
		// Row 1 is 女士, sent as "02". The test waits on isFinishing before checking the saved code.
		MySexActivity activity = submitPick(1);
		await(activity::isFinishing);
		assertEquals("02", prefs("otherinfo").getString("sex", null));
		assertEquals("02", backend.sexOf("u1"));
		String request = backend.requests().get(0);
		// The recorded line has the form path, space, "?" and query, then " Cookie: " and the
		// header. The trailing space therefore pins the exact path, and the cookie value ends the
		// line.
		assertTrue(request, request.startsWith("/api/change_sex "));
		assertTrue(request, request.contains("user_id=u1") && request.contains("token=t1")
				&& request.contains("sex=02") && request.endsWith("Cookie: session=abc"));
	}

	@Test
	public void submitShowsToastOnOtherErrcode() throws Exception {
		// BackendStandIn treats "none" as missing and answers errcode "1", so the submit gets a
		// real reply that is not zero.
		login("none", "none");
		MySexActivity activity = submitPick(0);
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("性别修改失败！", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertNull(prefs("otherinfo").getString("sex", null));
	}

	@Test
	public void submitShowsNetworkFailureOnEmptyBody() throws Exception {
		// This separate server answers 200 with length -1, which sends headers and no body. The
		// test expects the network-failure toast for that empty body.
		HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		empty.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		empty.start();
		try {
			// This overrides the address set in startBackend. finally stops this server even when
			// an assertion fails.
			System.setProperty(IpConfig.SERVER_PROPERTY, "http://127.0.0.1:" + empty.getAddress().getPort());
			login("u1", "t1");
			MySexActivity activity = submitPick(0);
			await(() -> ShadowToast.getLatestToast() != null);
			assertEquals("网络连接失败，请确认网络连接后重试", ShadowToast.getTextOfLatestToast());
			assertFalse(activity.isFinishing());
		} finally {
			empty.stop(0);
		}
	}

	@Test
	public void submitWithoutCookiesSendsNothing() throws Exception {
		login("u1", "t1");
		CookieUtil.setCookies(null);
		MySexActivity activity = submitPick(0);
		// No callback is expected, so there is nothing for await to poll. The test waits a fixed
		// 500 ms and idles once before checking that no request, toast or finish happened.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(backend.requests().isEmpty());
		assertNull(ShadowToast.getLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void backClosesScreen() {
		MySexActivity activity = open();
		activity.findViewById(R.id.mysex_back).performClick();
		assertTrue(activity.isFinishing());
	}
}
