package com.albeto.android.hanatalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.albeto.android.common.transfer.FileTransferManager;
import com.albeto.android.hanatalk.common.data.Announcement;
import com.albeto.android.hanatalk.common.data.EmployeeSelectInfo;
import com.albeto.android.hanatalk.common.data.EmployeeSelectInfo_cc;
import com.albeto.android.hanatalk.common.ui.SplashActivity;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.login.SessionManager;
import com.albeto.android.hanatalk.login.SessionStateUpdater;
import com.albeto.android.hanatalk.preference.PreferencesHelper;
import com.albeto.android.hanatalk.provider.DatabaseHelper;
import com.albeto.android.hanatalk.tab.ui.MainTabActivity;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.BindException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/**
 * Drives the app as a user and the host would: starts the stand-in backend, grants the runtime
 * permissions, opens each screen that the app starts, types and taps, and lets the main looper run
 * while the socket and HTTP threads work.
 *
 * Each test class runs in a JVM of its own (surefire reuseForks=false), because the app's static
 * state (the session, the preferences and database helpers) lives as long as its process: a test
 * class holds one run of the app from its start.
 */
public final class AppDriver {

	public interface Condition {
		boolean holds();
	}

	private static final List<ActivityController<? extends Activity>> sOpen = new ArrayList<ActivityController<? extends Activity>>();

	private AppDriver() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The backend, the permissions, and the push token that the push service hands out at install. */
	public static void install() throws Exception {
		try {
			Backend.start();
		} catch (BindException e) {
			// the backend already runs alone (README), and this app talks to it
		}
		freshProcess();
		sOpen.clear();
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CONTACTS);
		Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
	}

	/** Taps the launcher icon (declining the first run's shortcut offer) and follows the screens the app opens until one of the given type shows. */
	public static <T extends Activity> T launch(Class<T> until) {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), SplashActivity.class);
		open(launcher);
		AlertDialog shortcut = ShadowAlertDialog.getLatestAlertDialog();
		if (shortcut != null && shortcut.isShowing()) {
			press(AlertDialog.BUTTON_NEGATIVE);
		}
		return follow(until);
	}

	/** Waits for a dialog and returns its message. */
	public static String dialogMessage(long timeoutMillis) {
		return shadowOf(dialogOnTop(timeoutMillis)).getMessage().toString();
	}

	/** Presses a button of the dialog on top. */
	public static void press(int which) {
		dialogOnTop(10000).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app run until a dialog shows on top with no spinner over it (as a user waits for the spinner to go). */
	private static AlertDialog dialogOnTop(long timeoutMillis) {
		idleUntil(new Condition() {
			@Override
			public boolean holds() {
				return alertOnTop() != null && !(alertOnTop() instanceof ProgressDialog);
			}
		}, timeoutMillis);
		return alertOnTop();
	}

	/** The latest shown of the alert dialogs (spinners among them) that still show. */
	private static AlertDialog alertOnTop() {
		AlertDialog top = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			top = dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : top;
		}
		return top;
	}

	/** Opens the activities the app starts, one after another, until one of the given type is on top. */
	public static <T extends Activity> T follow(final Class<T> until) {
		idleUntil(new Condition() {
			@Override
			public boolean holds() {
				Intent next = shadowOf(app()).getNextStartedActivity();
				if (next != null) {
					open(next);
				}
				return onTop(until) != null;
			}
		}, 20000);
		return onTop(until);
	}

	/** The screen on top if it is of the given type, or the main tabs that hold it. */
	private static <T extends Activity> T onTop(Class<T> type) {
		Activity top = top();
		if (top != null && !type.isInstance(top)) {
			top = top.getParent();
		}
		return type.isInstance(top) ? type.cast(top) : null;
	}

	public static Activity top() {
		for (int i = sOpen.size() - 1; i >= 0; i--) {
			Activity activity = sOpen.get(i).get();
			if (!activity.isFinishing()) {
				return activity;
			}
		}
		return null;
	}

	private static void open(Intent intent) {
		endFinished();
		Activity current = top();
		if (current != null) {
			for (ActivityController<? extends Activity> controller : sOpen) {
				if (controller.get() == current) {
					controller.pause().stop();
				}
			}
		}
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// the system's task list names the activity on top, as ActivityManager does on a device
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = intent.getComponent();
			shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
			sOpen.add(controller);
			if (controller.get() instanceof TabActivity) {
				// the main tabs start the screen of their current tab while they are created
				TabActivity tabs = (TabActivity) controller.create().start().postCreate(null).get();
				if (tabs.getTabHost().getCurrentTabTag() != null) {
					startTab(tabs, tabs.getTabHost().getCurrentTabTag());
				}
				controller.resume().visible();
			} else {
				controller.setup();
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Lets the main looper run in small steps, with real time for the other threads, until the condition holds. */
	public static void idleUntil(Condition condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out; on top: " + top());
			}
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static void type(Activity activity, int id, String text) {
		EditText field = (EditText) activity.findViewById(id);
		assertNotNull(field);
		field.setText(text);
	}

	public static void tap(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A new process (each test, a restart): nothing of the old one runs on, its screens go with the
	 * sockets they hold; and as Robolectric keeps static fields, the app's process-wide state (session
	 * socket and flags, user, database and preference holders, file transfer binding, presence, the picker's selection)
	 * goes back to its initial values, the old session socket closed.
	 */
	private static void freshProcess() throws Exception {
		for (ActivityController<? extends Activity> controller : sOpen) {
			try {
				controller.destroy();
			} catch (RuntimeException e) {
				// it undoes what it did in an application that is gone
			}
		}
		SessionManager.getSocketClient().disconnect();
		for (Class<?> type : new Class<?>[] { SessionManager.class, UserConstants.class, DatabaseHelper.class, PreferencesHelper.class,
				FileTransferManager.class, SessionStateUpdater.class, Announcement.class, EmployeeSelectInfo.class, EmployeeSelectInfo_cc.class }) {
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
					field.setAccessible(true);
					field.set(null, Array.get(Array.newInstance(field.getType(), 1), 0));
				}
			}
		}
	}

	/**
	 * The app's process ends: its screens and its socket go, its memory is new; what it stored
	 * (preferences, database) stays for the next start.
	 */
	public static void restart() throws Exception {
		freshProcess();
		sOpen.clear();
	}

	/** From the launcher through the login screen to the main tabs. */
	public static MainTabActivity login(String id, String password) {
		Activity login = launch(com.albeto.android.hanatalk.login.ui.LoginActivity.class);
		type(login, R.id.login_id_text, id);
		type(login, R.id.login_pass_text, password);
		tap(login, R.id.login_button);
		return follow(MainTabActivity.class);
	}

	// ---- tabs and going back (settings) ----

	/**
	 * Taps a tab button and starts that tab's screen inside the main tabs, as TabActivity's
	 * LocalActivityManager does on a device (Robolectric's TabHost starts none).
	 */
	public static Activity tab(MainTabActivity tabs, int buttonId, String tag) {
		tap(tabs, buttonId);
		return startTab(tabs, tag);
	}

	private static Activity startTab(TabActivity tabs, String tag) {
		Intent intent = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		ActivityController<? extends Activity> child;
		try {
			child = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		shadowOf(child.get()).setParent(tabs);
		sOpen.add(child.setup());
		((ShadowActivityGroup) Shadow.extract(tabs)).setCurrentActivity(child.get());
		return child.get();
	}

	/** After the top screen finished, it goes (pause, stop, destroy) and the screen under it comes to the front again. */
	public static Activity back() {
		Activity below = top();
		endFinished();
		for (ActivityController<? extends Activity> controller : sOpen) {
			if (controller.get() == below) {
				controller.restart().resume();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return below;
	}

	/** The screens that finished go through their lifecycle's end (pause, stop, destroy), as the host takes them. */
	private static void endFinished() {
		for (ActivityController<? extends Activity> controller : sOpen) {
			if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
				if (ReflectionHelpers.<Boolean>getField(controller.get(), "mResumed")) {
					controller.pause();
				}
				if (!ReflectionHelpers.<Boolean>getField(controller.get(), "mStopped")) {
					controller.stop();
				}
				controller.destroy();
			}
		}
	}

	// ---- notes ----

	/** The texts that show in a view, a line per row of a list. */
	public static String texts(View view) {
		if (!view.isShown()) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText() + " ";
		}
		StringBuilder out = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.append(texts(((ViewGroup) view).getChildAt(i))).append(view instanceof AbsListView ? "\n" : "");
		}
		return out.toString();
	}

	/** The text of a text view of a screen. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text of a text view in a view (a list's row). */
	public static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Lets the app run until the view shows the text. */
	public static void waitFor(View view, String text) {
		waitFor(view, text, true);
	}

	/** Lets the app run until the view shows the text, or no longer shows it. */
	public static void waitFor(final View view, final String text, final boolean shown) {
		idleUntil(new Condition() {
			@Override
			public boolean holds() {
				return texts(view).contains(text) == shown;
			}
		}, 10000);
	}

	/** Taps the row of a list that shows the text, scrolling down to it. */
	public static void tapRow(ListView list, String text) {
		for (int first = 0; first < list.getCount(); first += Math.max(1, list.getChildCount() - 1)) {
			list.setSelection(first);
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < list.getChildCount(); i++) {
				if (texts(list.getChildAt(i)).contains(text)) {
					list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
					shadowOf(Looper.getMainLooper()).idle();
					return;
				}
			}
		}
		fail("no row " + text);
	}

	/** A content provider of the device's (media, contacts) that a test fills: query alone. */
	public abstract static class DeviceProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	// ---- pushes ----

	/** Delivers an FCM data message as the push service does: "msg" = "mapParam:{"d":"<record>"}". */
	public static void push(String record) {
		Intent message = new Intent(app(), MyFirebaseMessagingService.class).putExtra("msg", "mapParam:{\"d\":\"" + record + "\"}");
		Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user leaves the app (home key): the screen on top pauses and stops; back() brings it again. */
	public static void home() {
		Activity top = top();
		for (ActivityController<? extends Activity> controller : sOpen) {
			if (controller.get() == top) {
				controller.pause().stop();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user's session is live on both sides (the backend has it online, the app a ticket), or on neither. */
	public static Condition online(final String uniqueId, final boolean online) {
		return new Condition() {
			@Override
			public boolean holds() {
				return Backend.online(uniqueId) == online && SessionManager.isTicketValid == online;
			}
		};
	}

	/** The notification on show (the app keeps at most one). */
	public static Notification notification() {
		List<Notification> shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		return shown.get(0);
	}

	/** The top screen has finished: its result goes to the screen under it, which comes to the front. */
	public static Activity backWithResult(Activity finished) {
		assertTrue(finished.isFinishing());
		shadowOf(top()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		return back();
	}

	/** A quick horizontal swipe across the screen at the height y: to the left when dx < 0. */
	public static void swipe(Activity activity, float y, float dx) {
		long start = android.os.SystemClock.uptimeMillis();
		float x = dx < 0 ? 300 : 20;
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			MotionEvent event = MotionEvent.obtain(start, start + i * 10, actions[i], x + dx * i / 3, y, 0);
			activity.dispatchTouchEvent(event);
			event.recycle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
