package jp.co.alvador.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jp.co.alvador.trimtab_frame.service.RegistrationService;

/**
 * Runs the app as a user sees it: launch() starts the activity of the manifest's launcher intent;
 * settle() runs the main looper, starts each screen of this app that the top screen asked for and
 * closes each finished one, handing its result back to the screen that asked for it. As the system
 * does, it runs the app's services that were started (each created once, then given each start)
 * and binds a screen to a service through the service's own binder. Intents for other apps
 * (store, browser, share) are kept in outside.
 */
public final class AppDriver {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<IntentForResult> requests = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    public final List<Intent> outside = new ArrayList<>();

    private AppDriver() {
    }

    /**
     * With the replacement server running, starts the app from its launcher intent.
     */
    public static AppDriver launch() throws Exception {
        forgetSingletons();
        // AsyncTasks of this test run in their own threads: a task an earlier test left waiting
        // does not hold them up in the shared serial queue.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
        StubServer.ensureRunning();
        Context app = RuntimeEnvironment.getApplication();
        // As on a device, unbinding does not call onServiceDisconnected (only a crash of the
        // service does).
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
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
        // Robolectric hands a binding the binder known when bindService is called, so the one
        // service the screens bind exists before a screen starts, once the terms are accepted.
        Context app = RuntimeEnvironment.getApplication();
        if (PreferenceManager.getDefaultSharedPreferences(app).getBoolean("PREFKEY_FLAG_TERM_ACCEPTED", false)) {
            ensureService(RegistrationService.createIntent(app));
        }
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(type, request.intent).create();
        runStartedServices();
        controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        stack.add(controller);
        requests.add(request);
    }

    /** The service of this app of that class, once started. */
    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        return controller == null ? null : type.cast(controller.get());
    }

    /**
     * Creates the service of the intent once, as the system does on its first start or binding,
     * and lets bindService hand out its binder.
     */
    private ServiceController<? extends Service> ensureService(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
            controller = Robolectric.buildService(type, intent).create();
            services.put(name, controller);
            IBinder binder = controller.get().onBind(intent);
            if (binder != null) {
                shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                        intent, intent.getComponent(), binder);
            }
        }
        return controller;
    }

    private boolean runStartedServices() throws ClassNotFoundException {
        boolean any = false;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (isOurs(intent)) {
                ensureService(intent).withIntent(intent).startCommand(0, ++startId);
                any = true;
            }
        }
        return any;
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
            if (runStartedServices()) {
                changed = true;
            }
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

    /**
     * Settles again and again for the given time, so work of background threads (server
     * requests) reaches the screen.
     */
    public void settleFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            Thread.sleep(100);
            settle();
        } while (System.currentTimeMillis() < end);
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

    /**
     * Robolectric gives each test a new application but keeps the classes' statics: the
     * singletons that hold an application (and what it cached) are dropped, so each test starts
     * as a fresh install. Tests that launch the app also call this when they end.
     */
    public static void forgetSingletons() throws ReflectiveOperationException {
        String[][] singletons = {
                {"jp.co.alvador.trimtab_frame.util.RecommendedAppsManager", "INSTANCE"},
                {"jp.co.alvador.trimtab_core.util.AppInfoCache", "instance"},
                {"jp.co.alvador.trimtab_core.util.PackageInfoCache", "instance"},
                {"jp.co.alvador.trimtab_core.util.ProcessManager", "instance"}};
        for (String[] singleton : singletons) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * The state a later launch finds: the bundled terms (1.2.0 from the server's domain) were
     * accepted on an earlier one.
     */
    public static void termsAcceptedBefore() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("PREFKEY_FLAG_TERM_ACCEPTED", true)
                .putString("PREFKEY_VALUE_LATEST_ACCEPTED_TERM_VERISON", "1.2.0")
                .putString("PREFKEY_VALUE_DOMAIN_OF_LATEST_ACCEPTED_TERM", "127.0.0.1:" + StubServer.PORT)
                .commit();
    }

    /** Installs a user application (not a system one) on the device. */
    public static void installUserApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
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
        view.performClick();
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
