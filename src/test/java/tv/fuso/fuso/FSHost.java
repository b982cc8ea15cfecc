package tv.fuso.fuso;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import tv.fuso.stubserver.FusoServer;

/**
 * The host's part, as a phone does it, for the app under Robolectric: starts the launcher activity, starts the
 * activities the app starts (and hands results back), finishes those it finishes, and runs the main looper
 * (with the app's background tasks) until the app rests. Intents for other programs are only recorded.
 */
public class FSHost {
	final Application app = RuntimeEnvironment.getApplication();
	final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	final List<Integer> requestCodes = new ArrayList<>();
	Bitmap frame;
	/** Intents the app sent to other programs (browser, share chooser, ...). */
	public final List<Intent> external = new ArrayList<>();

	/** Starts the replacement server (once) and restores its data; the phone's calendar provider is there, as on a phone. */
	public FSHost() {
		FusoServer.start();
		FusoServer.reset();
		Robolectric.setupContentProvider(FSCalendarProvider.class, "com.android.calendar");
		// View animations run as the frames draw them, as on a phone. Robolectric's own runner clears an ended
		// animation itself, so a removed view (the old scene) stayed among its parent's disappearing children.
		ShadowView.setUseRealViewAnimations(true);
	}

	/** Typed login on the login screen (no guest start); the host then shows the main activity. */
	public FusoMainActivity login(String user, String password) {
		return type(user, password).top(FusoMainActivity.class);
	}

	/**
	 * Types the user name and password into the login screen and presses Login; runs the app until the login has
	 * ended, however long it takes (Login is off while it runs): the main activity shows, or the login screen again.
	 */
	public FSHost type(String user, String password) {
		launch(new Intent().putExtra("checkGuest", false));
		Activity login = top();
		((EditText) login.findViewById(R.id.eloginname)).setText(user);
		((EditText) login.findViewById(R.id.eloginpw)).setText(password);
		View button = login.findViewById(R.id.blogin);
		button.performClick();
		do rest(); while (!login.isFinishing() && !button.isEnabled());
		return this;
	}

	/** Starts the app as the launcher does; a null intent means the plain launch intent. */
	public FSHost launch(Intent extras) {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (extras != null) intent.putExtras(extras);
		start(intent, -1);
		return rest();
	}

	public Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T top(Class<T> cls) {
		return (T) top();
	}

	void start(Intent intent, int requestCode) {
		if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			stack.add(Robolectric.buildActivity(cls, intent).setup());
			requestCodes.add(requestCode);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** One step of the phone: deliver started activities, finish finished ones. True if anything changed. */
	boolean step() {
		boolean changed = false;
		// Starts first, while a finishing starter still stands (else a start is taken twice). Starts are recorded
		// twice: with their request code, and in the application's list.
		ShadowActivity.IntentForResult next;
		while (!stack.isEmpty() && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
			shadowOf(app).getNextStartedActivity();
			open(next.intent, next.requestCode);
			changed = true;
		}
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			open(intent, -1);
			changed = true;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			if (!a.isFinishing()) continue;
			ShadowActivity sa = shadowOf(a);
			boolean wasTop = i == stack.size() - 1;
			ActivityController<? extends Activity> c = stack.remove(i);
			int requestCode = requestCodes.remove(i);
			if (wasTop) c.pause().stop();
			c.destroy();
			if (wasTop && !stack.isEmpty()) {
				Activity caller = top();
				if (requestCode >= 0) shadowOf(caller).receiveResult(new Intent(app, a.getClass()), sa.getResultCode(), sa.getResultIntent());
				stack.get(stack.size() - 1).restart().resume();
			}
			changed = true;
		}
		return changed;
	}

	void open(Intent intent, int requestCode) {
		if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName()))
			start(intent, requestCode);
		else
			external.add(intent);
	}

	/** Runs the app until it rests: no server request and nothing due on the main looper for a while. */
	public FSHost rest() {
		long end = System.currentTimeMillis() + 30000, quietSince = System.currentTimeMillis();
		int requests = FusoServer.requests;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			draw();
			boolean changed = step();
			if (changed || requests != FusoServer.requests || !shadowOf(Looper.getMainLooper()).isIdle()) {
				requests = FusoServer.requests;
				quietSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quietSince > 600) {
				break;
			}
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				break;
			}
		}
		return this;
	}

	/** Draws a frame of the top activity as the phone's screen does: what moves by drawing (the drawer's slide) moves. */
	void draw() {
		if (stack.isEmpty()) return;
		View root = top().getWindow().getDecorView();
		if (root.getWidth() == 0 || root.getHeight() == 0) return;
		if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight())
			frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		draw(root, new Canvas(frame));
	}

	/** Draws a window at the clock's time, as the phone's frame does (else its views draw at time 0). */
	static void draw(View root, Canvas canvas) {
		ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
		root.draw(canvas);
	}

	/** Saves what the screen shows as a PNG: the top activity, and its open popups over it, each dimming what is behind it. */
	public void screenshot(String file) throws Exception {
		View root = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		draw(root, canvas);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (!dialog.isShowing()) continue;
			View view = dialog.getWindow().getDecorView();
			WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
			if ((attrs.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb(Math.round(attrs.dimAmount * 255), 0, 0, 0));
			canvas.save();
			canvas.translate((bitmap.getWidth() - view.getWidth()) / 2f, (bitmap.getHeight() - view.getHeight()) / 2f);
			draw(view, canvas);
			canvas.restore();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
