package com.galvinex.solat.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * Android's part for the app under Robolectric: starts the launcher activity named by the manifest,
 * runs the activities that the app starts (a back stack; results go back to the caller), lets the
 * app's time pass while network answers arrive, reads what the screen shows and taps on it as a
 * user would. The start command and the tests drive the app through it.
 */
public class Host {

    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Entry> stack = new ArrayList<>();
    /** Intents the app sent to other apps (browser, store, share, dialer ...). */
    public final List<Intent> outside = new ArrayList<>();
    private int toastsSeen;
    /** The activity that waits for the answer to its permission request (the system's dialog). */
    private Activity asking;

    /** Starts the app as the launcher does. */
    public Activity launch() {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        return top();
    }

    /** Starts an activity of the app with the given intent, as another app or the system would. */
    public Activity start(Intent intent) {
        start(intent, -1);
        step();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> clazz) {
        Activity top = top();
        if (!clazz.isInstance(top)) throw new AssertionError("not " + clazz.getSimpleName() + "; on screen:\n" + screen());
        return (T) top;
    }

    /** Lets ms of the app's time pass, while answers from the network arrive. */
    public void run(long ms) {
        for (long t = 0; t < ms; t += 100) {
            step();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(15);
        }
        step();
    }

    /** Runs the app until the condition holds (at most 10 s of real time), like a user who waits. */
    public void await(BooleanSupplier condition) {
        waitFor(condition, 50);
    }

    /** Runs the app until something shows this text (or has this id name or description). */
    public void await(String text) {
        await(() -> find(text) != null);
    }

    /**
     * Runs what is due until the condition holds (at most 10 s of real time) while the network
     * answers, the app's clock standing still: for screens that move on after a time of their own.
     */
    public void settle(BooleanSupplier condition) {
        waitFor(condition, 0);
    }

    private void waitFor(BooleanSupplier condition, long stepMs) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            step();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("still waiting; on screen:\n" + screen());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            sleep(10);
        }
    }

    /** Taps the view that shows this text (or has this id name or description), topmost window first. */
    public void tap(String text) {
        View view = find(text);
        if (view == null) throw new AssertionError("nothing shows \"" + text + "\"; on screen:\n" + screen());
        click(view);
        step();
    }

    /** Types text into the first text field of the topmost window, as a user would. */
    public void type(String text) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            EditText field = field(roots.get(i));
            if (field != null) {
                field.setText(text);
                step();
                return;
            }
        }
        throw new AssertionError("no text field; on screen:\n" + screen());
    }

    private static EditText field(View view) {
        if (view instanceof EditText && view.isShown()) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = field(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The view that shows this text (or has this id name or description), topmost window first. */
    public View find(String text) {
        List<View> roots = roots();
        for (int exact = 1; exact >= 0; exact--) {
            for (int i = roots.size() - 1; i >= 0; i--) {
                View found = find(roots.get(i), text.trim().toLowerCase(), exact == 1);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The text that the view with this id name (or text or description) shows. */
    public String text(String id) {
        return ((TextView) find(id)).getText().toString();
    }

    /** Answers the app's permission request as the user would in the system's dialog. */
    public void answerPermissions(boolean allow) {
        if (asking == null) throw new AssertionError("no permission request; on screen:\n" + screen());
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) shadowOf(app).grantPermissions(request.requestedPermissions);
        Activity activity = asking;
        asking = null;
        // as the system's answer does, so that the activity may ask again
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        step();
    }

    /** The device finds itself at lat, lng: the location providers report that fix. */
    public void locate(double lat, double lng) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lng);
            location.setTime(System.currentTimeMillis());
            shadowOf(manager).simulateLocation(location);
        }
        step();
    }

    /** The back key: to the dialog or pop-up on top of the activity, else to the activity. */
    public void back() {
        List<View> roots = roots();
        if (roots.size() > 1) {
            View window = roots.get(roots.size() - 1);
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (top() != null) {
            top().onBackPressed();
        }
        step();
    }

    /** The top activity, with its top fragment, then the texts it shows, one a line. */
    public String screen() {
        StringBuilder sb = new StringBuilder("== ").append(describe()).append('\n');
        for (View root : roots()) texts(root, sb);
        List<Toast> toasts = shadowOf(app).getShownToasts();
        if (toasts.size() > toastsSeen) sb.append("  (toast) ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        toastsSeen = toasts.size();
        if (asking != null) {
            sb.append("  (the system asks) allow ").append(TextUtils.join(", ", shadowOf(asking).getLastRequestedPermission().requestedPermissions)).append("?\n");
        }
        for (Intent intent : outside) sb.append("  (opens outside) ").append(intent.toUri(0)).append('\n');
        outside.clear();
        return sb.toString();
    }

    public String describe() {
        Activity top = top();
        if (top == null) return "(no activity)";
        String name = top.getClass().getSimpleName();
        if (top instanceof SupportActivity && ((SupportActivity) top).getTopFragment() != null) {
            name += " / " + ((SupportActivity) top).getTopFragment().getClass().getSimpleName();
        }
        return name;
    }

    /** Runs what is due now: the main thread's tasks, newly started and finished activities. */
    public void step() {
        shadowOf(Looper.getMainLooper()).idle();
        boolean changed = true;
        while (changed) {
            changed = false;
            // as on a phone, what an activity started goes on top before it finishes, so the one below is not resumed in between
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                start(next, requestCode(next));
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry entry = stack.get(i);
                if (entry.controller.get().isFinishing()) {
                    finish(i);
                    changed = true;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void start(Intent intent, int requestCode) {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            asking = top();
            return;
        }
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
            outside.add(intent);
            return;
        }
        if (!stack.isEmpty()) {
            Entry below = stack.get(stack.size() - 1);
            if (!below.controller.get().isFinishing()) below.controller.pause().stop();
        }
        Intent explicit = new Intent(intent).setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        try {
            Class<? extends Activity> clazz = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(clazz, explicit);
            // started for a result, it knows its caller (getCallingActivity), as on a phone
            if (requestCode >= 0 && !stack.isEmpty()) shadowOf(controller.get()).setCallingActivity(top().getComponentName());
            stack.add(new Entry(controller.setup(), requestCode));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void finish(int index) {
        Entry entry = stack.remove(index);
        Activity finished = entry.controller.get();
        boolean wasTop = index == stack.size();
        ShadowActivity shadow = shadowOf(finished);
        if (!stack.isEmpty() && wasTop) {
            Entry caller = stack.get(stack.size() - 1);
            if (entry.requestCode >= 0) {
                shadowOf(caller.controller.get()).callOnActivityResult(entry.requestCode, shadow.getResultCode(), shadow.getResultIntent());
            }
        }
        entry.controller.pause().stop().destroy();
        if (!stack.isEmpty() && wasTop) {
            Entry caller = stack.get(stack.size() - 1);
            if (!caller.controller.get().isFinishing()) caller.controller.restart().resume();
        }
    }

    private int requestCode(Intent intent) {
        for (Entry entry : stack) {
            ShadowActivity.IntentForResult forResult = shadowOf(entry.controller.get()).peekNextStartedActivityForResult();
            if (forResult != null && forResult.intent.filterEquals(intent)) {
                shadowOf(entry.controller.get()).getNextStartedActivityForResult();
                return forResult.requestCode;
            }
        }
        return -1;
    }

    /** The windows of the top activity (its own, then its dialogs and pop-ups), bottom first. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Activity top = top();
        if (top == null) return roots;
        roots.add(top.getWindow().getDecorView());
        List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View root : new ArrayList<>(views)) {
            if (root.isShown() && root != roots.get(0) && activityOf(root.getContext()) == top) roots.add(root);
        }
        return roots;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static void texts(View view, StringBuilder sb) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                sb.append("  ");
                if (view instanceof CompoundButton) sb.append(((CompoundButton) view).isChecked() ? "[x] " : "[ ] ");
                sb.append(text.toString().trim().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), sb);
        }
    }

    private static View find(View view, String text, boolean exact) {
        if (!view.isShown()) return null;
        if (matches(view, text, exact)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text, exact);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean matches(View view, String text, boolean exact) {
        List<String> names = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText() != null) names.add(((TextView) view).getText().toString());
        if (view.getContentDescription() != null) names.add(view.getContentDescription().toString());
        if (view.getId() > 0 && exact) {
            try {
                names.add(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id made in code has no name
            }
        }
        for (String name : names) {
            String n = name.trim().toLowerCase();
            if (exact ? n.equals(text) : n.contains(text)) return true;
        }
        return false;
    }

    private static void click(View view) {
        for (View v = view; v != null; v = parentView(v)) {
            if (v.isClickable()) {
                v.performClick();
                return;
            }
            ViewParent parent = v.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    private static View parentView(View v) {
        return v.getParent() instanceof View ? (View) v.getParent() : null;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The fragment shown on top of the app's fragment stack, or null. */
    public Fragment topFragment() {
        Activity top = top();
        return top instanceof SupportActivity ? ((SupportActivity) top).getTopFragment() : null;
    }
}
