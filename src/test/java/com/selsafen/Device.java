package com.selsafen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.method.TransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.telsarix.maxdialerplus.R;

import contacts.ContactsStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The device around the app under Robolectric: starts what the app asks for, plays the contacts app, acts for the user. */
public class Device {

	/** An activity of the back stack, or the open contacts picker (c == null). */
	static class Act {
		ActivityController<? extends Activity> c;
		Activity caller;
		Intent req;
		int code;
		boolean paused;
	}

	final Application app = RuntimeEnvironment.getApplication();
	final ShadowApplication sa = shadowOf(app);
	final List<Act> stack = new ArrayList<>();
	final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	final Map<String, Uri> contacts = new HashMap<>();
	Act pick;
	int screens, toasts, starts;

	/** Registers the contacts stand-in and launches the app by its launcher intent. */
	public static Device start() {
		Device d = new Device();
		Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
		d.open(d.app.getPackageManager().getLaunchIntentForPackage(d.app.getPackageName()), -1);
		d.follow();
		return d;
	}

	/** The activity on top, or null. */
	public Activity top() {
		return stack.isEmpty() ? null : last().c.get();
	}

	private Act last() {
		return stack.get(stack.size() - 1);
	}

	/** Lets the app's threads work for some seconds, running the main looper and its clock meanwhile. */
	public void run(double seconds) throws InterruptedException {
		for (int i = 0; i < seconds * 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			follow();
			Thread.sleep(50);
		}
	}

	/** Runs the main looper and does what the app asked of the device (start, stop, results) until it asks no more. */
	public void follow() {
		for (boolean more = true; more;) {
			shadowOf(Looper.getMainLooper()).idle();
			more = false;
			for (Intent i; (i = sa.getNextStartedService()) != null; more = true) {
				ServiceController<? extends Service> s = services.get(i.getComponent().getClassName());
				if (s == null)
					services.put(i.getComponent().getClassName(), s = Robolectric.buildService(cls(i, Service.class), i).create());
				s.startCommand(0, ++starts);
			}
			for (Intent i; (i = sa.getNextStoppedService()) != null; more = true)
				if (services.containsKey(i.getComponent().getClassName()))
					services.remove(i.getComponent().getClassName()).destroy();
			for (IntentForResult f; (f = sa.getNextStartedActivityForResult()) != null; more = true) {
				sa.getNextStartedActivity();
				open(f.intent, f.requestCode);
			}
			for (Act a : new ArrayList<>(stack))
				if (a.c.get().isFinishing()) {
					close(a, a == last());
					more = true;
				}
		}
	}

	private static <T> Class<? extends T> cls(Intent i, Class<T> type) {
		try {
			return Class.forName(i.getComponent().getClassName()).asSubclass(type);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void open(Intent i, int code) {
		Act t = stack.isEmpty() ? null : last(), a = new Act();
		a.caller = t == null ? null : t.c.get();
		a.req = i;
		a.code = code;
		if (t != null)
			pause(t, true);
		if (i.getComponent() == null) { // another app's activity: the contacts picker
			pick = a;
			return;
		}
		Class<? extends Activity> cls = cls(i, Activity.class);
		for (Act b : stack)
			if (b.c.get().getClass() == cls && (i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
				while (last() != b) {
					last().c.get().finish();
					close(last(), false);
				}
				b.c.newIntent(i);
				pause(b, false);
				return;
			}
		a.c = Robolectric.buildActivity(cls, i);
		stack.add(a);
		a.c.setup();
	}

	private void close(Act a, boolean back) {
		Activity x = a.c.get();
		pause(a, true);
		stack.remove(a);
		if (a.caller != null && a.code >= 0)
			shadowOf(a.caller).receiveResult(a.req, shadowOf(x).getResultCode(), shadowOf(x).getResultIntent());
		if (back && !stack.isEmpty())
			pause(last(), false);
		a.c.stop().destroy();
	}

	private static void pause(Act a, boolean p) {
		if (a.paused == p)
			return;
		if (p)
			a.c.pause();
		else
			a.c.resume();
		a.paused = p;
	}

	/** The shown view with this id name, else with this text, in a dialog or the top activity; or null. */
	public View view(String what) {
		int id = id(what);
		List<View> roots = new ArrayList<>();
		for (Dialog d : dialogs())
			roots.add(0, d.getWindow().getDecorView());
		if (top() != null)
			roots.add(top().getWindow().getDecorView());
		for (View root : roots) {
			View v = id != 0 ? root.findViewById(id) : find(root, what);
			if (v != null && shown(v))
				return v;
		}
		return null;
	}

	private View need(String what) {
		View v = view(what);
		if (v == null)
			throw new IllegalStateException("not on the screen: " + what);
		return v;
	}

	private static int id(String name) {
		try {
			return R.id.class.getField(name).getInt(null);
		} catch (ReflectiveOperationException e) {
			return 0;
		}
	}

	private static View find(View v, String s) {
		if (v instanceof TextView && text((TextView) v).equals(s) && shown(v))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View t = find(((ViewGroup) v).getChildAt(i), s);
			if (t != null)
				return t;
		}
		return null;
	}

	private static boolean shown(View v) {
		for (; v.getVisibility() == View.VISIBLE; v = (View) v.getParent())
			if (!(v.getParent() instanceof View))
				return true;
		return false;
	}

	/** The shown dialogs of the top activity, the latest last. */
	public List<Dialog> dialogs() {
		List<Dialog> r = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && owner(d.getContext()) == top() && !r.contains(d))
				r.add(d);
		return r;
	}

	private static Activity owner(Context c) {
		return c instanceof Activity || !(c instanceof ContextWrapper) ? (Activity) c : owner(((ContextWrapper) c).getBaseContext());
	}

	/** Clicks a view; a text in a list's row clicks that row. */
	public void click(String what) {
		View v = need(what), row = v;
		while (!v.isClickable() && row.getParent() instanceof View && !(row.getParent() instanceof AdapterView))
			row = (View) row.getParent();
		if (!v.isClickable() && row.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) row.getParent();
			int p = list.getPositionForView(row);
			list.performItemClick(row, p, list.getItemIdAtPosition(p));
		} else
			v.performClick();
		follow();
	}

	public void longClick(String what) {
		need(what).performLongClick();
		follow();
	}

	/** Types the text into the field in place of what it held; the cursor ends after it. */
	public void type(String idName, String text) {
		TextView v = (TextView) need(idName);
		v.setText(text);
		if (v instanceof EditText)
			((EditText) v).setSelection(text.length());
		follow();
	}

	/** Chooses a shown item of the top activity's options menu. */
	public void menu(String idName) {
		final Activity a = top();
		MenuBuilder m = new MenuBuilder(a);
		m.setCallback(new MenuBuilder.Callback() {
			public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
				return a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
			}

			public void onMenuModeChange(MenuBuilder menu) {
			}
		});
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
		a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, m);
		MenuItem item = m.findItem(id(idName));
		if (item == null || !item.isVisible())
			throw new IllegalStateException("not in the menu: " + idName);
		m.performItemAction(item, 0);
		follow();
	}

	/** Presses back: to the contacts picker (cancelled), else the latest dialog, else the top activity. */
	public void back() {
		List<Dialog> ds = dialogs();
		if (pick != null)
			answer(null);
		else if (!ds.isEmpty())
			ds.get(ds.size() - 1).onBackPressed();
		else
			top().onBackPressed();
		follow();
	}

	/** Presses the positive or negative button of the latest dialog. */
	public void dialog(boolean positive) {
		List<Dialog> ds = dialogs();
		Dialog d = ds.isEmpty() ? null : ds.get(ds.size() - 1);
		View b = d instanceof AlertDialog ? ((AlertDialog) d).getButton(positive ? -1 : -2) : null;
		if (b == null || !shown(b))
			throw new IllegalStateException("no such dialog button");
		b.performClick();
		follow();
	}

	/** Adds a contact to the device's contacts. */
	public void contact(String name, String number) {
		ContentValues v = new ContentValues();
		v.put(ContactsContract.PhoneLookup.DISPLAY_NAME, name);
		v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
		contacts.put(name, app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v));
	}

	/** Picks this contact in the contacts picker that the app opened. */
	public void pick(String name) {
		if (pick == null || !contacts.containsKey(name))
			throw new IllegalStateException("no contacts picker open or no contact " + name);
		answer(new Intent().setData(contacts.get(name)));
		follow();
	}

	private void answer(Intent data) {
		shadowOf(pick.caller).receiveResult(pick.req, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
		pick = null;
		pause(last(), false);
	}

	/** The screen as text, its picture saved as target/screens/NN-Activity.png. */
	public String screen() throws IOException {
		follow();
		return screen(String.format("target/screens/%02d-%s.png", ++screens, top() == null ? "none" : top().getClass().getSimpleName()));
	}

	/** The screen as text (activity, "id: text" of each shown text, dialogs, new toast); a picture goes to png unless null. */
	public String screen(String png) throws IOException {
		follow();
		Activity a = top();
		StringBuilder s = new StringBuilder("== " + (a == null ? "no activity" : a.getClass().getSimpleName())
				+ (pick != null ? " (contacts picker open)" : "") + "\n");
		List<Dialog> ds = dialogs();
		if (a != null)
			texts(a.getWindow().getDecorView(), s, "  ");
		for (Dialog d : ds)
			texts(d.getWindow().getDecorView(), s.append("  dialog:\n"), "    ");
		if (ShadowToast.shownToastCount() > toasts)
			s.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		toasts = ShadowToast.shownToastCount();
		if (png != null && a != null)
			draw(a.getWindow().getDecorView(), ds, new File(png));
		return s.toString();
	}

	private static void texts(View v, StringBuilder s, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && (v.getId() != View.NO_ID || ((TextView) v).length() > 0)) {
			s.append(indent).append(v.getId() == View.NO_ID ? "-" : v.getResources().getResourceEntryName(v.getId()));
			s.append(": ").append(text((TextView) v));
			if (v instanceof CompoundButton)
				s.append(((CompoundButton) v).isChecked() ? " [x]" : " [ ]");
			s.append('\n');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			texts(((ViewGroup) v).getChildAt(i), s, indent);
	}

	/** The text as shown (in capitals, password dots). */
	private static String text(TextView t) {
		TransformationMethod m = t.getTransformationMethod();
		return "" + (m == null ? t.getText() : m.getTransformation(t.getText(), t));
	}

	private static void draw(View decor, List<Dialog> ds, File f) throws IOException {
		int w = decor.getWidth(), h = decor.getHeight();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		decor.draw(c);
		for (Dialog d : ds) {
			View v = d.getWindow().getDecorView();
			c.drawColor(0x80000000);
			c.save();
			c.translate((w - v.getWidth()) / 2f, (h - v.getHeight()) / 2f);
			v.draw(c);
			c.restore();
		}
		f.getParentFile().mkdirs();
		try (OutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}
}
