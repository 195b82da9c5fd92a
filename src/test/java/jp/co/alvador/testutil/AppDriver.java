package jp.co.alvador.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app as a user sees it: launch() starts the activity of the manifest's launcher intent;
 * settle() runs the main looper, starts each screen of this app that the top screen asked for and
 * closes each finished one, handing its result back to the screen that asked for it. Intents for
 * other apps (store, browser, share) are kept in outside.
 */
public final class AppDriver {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<IntentForResult> requests = new ArrayList<>();
    public final List<Intent> outside = new ArrayList<>();

    private AppDriver() {
    }

    /**
     * With the replacement server running, starts the app from its launcher intent.
     */
    public static AppDriver launch() throws Exception {
        StubServer.ensureRunning();
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        AppDriver driver = new AppDriver();
        driver.start(new IntentForResult(launcher, -1));
        driver.settle();
        return driver;
    }

    private void start(IntentForResult request) throws ClassNotFoundException {
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                request.intent.getComponent().getClassName());
        stack.add(Robolectric.buildActivity(type, request.intent).setup());
        requests.add(request);
    }

    private boolean isOurs(Intent intent) {
        return intent.getComponent() != null && intent.getComponent().getPackageName()
                .equals(RuntimeEnvironment.getApplication().getPackageName());
    }

    /**
     * Runs the main looper for a while (animations included) until no screen starts or ends.
     */
    public void settle() throws Exception {
        boolean changed = true;
        while (changed) {
            changed = false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            int top = stack.size() - 1;
            if (top < 0) {
                return;
            }
            Activity activity = stack.get(top).get();
            if (activity.isFinishing()) {
                close(top);
                changed = true;
                continue;
            }
            IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null) {
                if (isOurs(next.intent)) {
                    start(next);
                } else {
                    outside.add(next.intent);
                }
                changed = true;
            }
        }
    }

    private void close(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        IntentForResult request = requests.remove(index);
        Activity finished = controller.get();
        controller.pause().stop().destroy();
        if (index > 0 && index == stack.size()) {
            ActivityController<? extends Activity> parent = stack.get(index - 1);
            parent.restart();
            if (request.requestCode >= 0) {
                shadowOf(parent.get()).receiveResult(request.intent,
                        shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            }
            parent.resume();
        }
    }

    /** The screen on top, or null once the app has closed. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        Activity top = top();
        if (!type.isInstance(top)) {
            throw new AssertionError("on top: " + (top == null ? "nothing" : top.getClass().getName())
                    + ", expected " + type.getName());
        }
        return (T) top;
    }

    /** The dialog showing over the top screen, or null. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public void click(View view) throws Exception {
        if (!view.performClick()) {
            throw new AssertionError("nothing handles a click on " + view);
        }
        settle();
    }

    /** Clicks the view of the top screen (or of its dialog) whose tag is the given text. */
    public void clickTag(String tag) throws Exception {
        View view = findByTag(tag);
        if (view == null) {
            throw new AssertionError("no view tagged " + tag);
        }
        click(view);
    }

    public View findByTag(String tag) {
        Dialog dialog = dialog();
        View found = dialog == null ? null : dialog.getWindow().getDecorView().findViewWithTag(tag);
        return found != null ? found : top().getWindow().getDecorView().findViewWithTag(tag);
    }

    /** Every text shown on the top screen and on its dialog, in view order. */
    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        if (top() != null) {
            collectTexts(top().getWindow().getDecorView(), texts);
        }
        if (dialog() != null) {
            collectTexts(dialog().getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
