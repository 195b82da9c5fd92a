/*
 * Registers this device and its user with the server as a bound service. onCreate marks four
 * registration steps as pending in a concurrent map, starts asynchronous queries of the devices
 * and users providers, and starts a cursor loader for each. Clients bind through
 * RegistrationConnection, which holds listener registration and start requests until the binder
 * arrives. startRegistration runs a RegistrationTask over the step map, one task at a time, and
 * helper objects call back into the package-private register, startApplogs and notify methods.
 * Completion notifies listeners, releases the worker and loaders and stops the service; errors
 * only notify and clear the running flag so that another request can start.
 */
package jp.co.alvador.trimtab_frame.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.alvador.trimtab_core.applogs.ApplogsService;
import jp.co.alvador.trimtab_core.provider.DevicesContentProvider;
import jp.co.alvador.trimtab_core.provider.UsersContentProvider;
import jp.co.alvador.trimtab_core.util.AppInfoCache;
import jp.co.alvador.trimtab_core.util.ContentValuesLists;
import jp.co.alvador.trimtab_core.util.Logger;
import jp.co.alvador.trimtab_core.util.UriBuilder;
import jp.co.alvador.trimtab_core.util.UserStore;
import jp.co.alvador.trimtab_core.util.async.RequestQueue;
import jp.co.alvador.trimtab_android.Application;
import jp.co.alvador.trimtab_frame.analytics.AnalyticsTracker;
import jp.co.alvador.trimtab_frame.loader.CursorLoader;
import jp.co.alvador.trimtab_frame.util.TermsHelper;

public class RegistrationService extends Service {
	private static final String logTag = "RegistrationService";

    /**
     * Keys of stepStatus; each starts as false in startSetup, and the map is passed to
     * RegistrationTask.
     */
    static final int STEP_DEVICES = 1;
    static final int STEP_USERS = 2;
    static final int STEP_APPLICATIONS = 3;
    static final int STEP_TERMS = 4;

    /**
     * Set when a RegistrationTask starts and cleared by each notify method, so requests made while
     * a task runs are only logged.
     */
    private AtomicBoolean registering;
    private List<RegistrationListener> listeners;
    private IBinder binder;
    Map<Integer, Boolean> stepStatus;
    RequestQueue asyncWorker;
    private CursorLoader deviceRegistrar;
    private CursorLoader userRegistrar;

	static {
		// Runs once when the class loads. The Application's instance must already exist by then.
		final Context applicationContext = Application.getInstance().getApplicationContext();
		// The tracker is created once per class load and names its screen after logTag.
		final AnalyticsTracker tracker = new AnalyticsTracker(applicationContext);
		tracker.setScreenName(logTag);
	}

    public interface RegistrationListener {
        void onRegistrationCompleted();

        void onRegistrationErrorOccured();

        void onCriticalRegistrationErrorOccured();

        void unbindService(ServiceConnection registrationConnection);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, RegistrationService.class);
    }

    private void startSetup() {
        Logger.debug(logTag, "Setup start");
        // A fresh map is built for each setup. It must exist before any connection can call
        // startRegistration, and it does, because onBind and onServiceConnected only follow after
        // onCreate returns.
        stepStatus = new ConcurrentHashMap<>();
        stepStatus.put(STEP_DEVICES, false);
        stepStatus.put(STEP_USERS, false);
        stepStatus.put(STEP_APPLICATIONS, false);
        stepStatus.put(STEP_TERMS, false);

        final Context applicationContext = getApplicationContext();

        // Each provider is queried once through a handler and also watched through a loader;
        // devices are started before users.
        queryDevices(applicationContext);
        setupDeviceRegistrar(applicationContext);

        queryUsers(applicationContext);
        setupUserRegistrar(applicationContext);
    }

    private Uri usersUri(Context rawContext) {
        // Rebuilt on every call, so it uses the term domain accepted at that moment.
        return new UriBuilder(UsersContentProvider.buildUsersUri(this))
                .setDomain(TermsHelper.getAcceptedTermDomain(rawContext)).build();
    }

    private Uri devicesUri(Context rawContext) {
        return new UriBuilder(DevicesContentProvider.getDevicesUri(this))
                .setDomain(TermsHelper.getAcceptedTermDomain(rawContext)).build();
    }

    private void queryUsers(Context rawContext) {
        final Uri usersUri = usersUri(rawContext);
        UserQueryHandler handler = new UserQueryHandler(this, getContentResolver(), rawContext);
        // Uses token 0 with no cookie, projection, selection or sort, so the handler receives all
        // rows.
        handler.startQuery(0, null, usersUri, null, null, null, null);
    }

    private void setupUserRegistrar(Context rawContext) {
        userRegistrar = new UserRegistrationStep(this, this);
        userRegistrar.load(usersUri(rawContext));
    }

    private void queryDevices(Context rawContext) {
        final Uri devicesUri = devicesUri(rawContext);
        RegistrationQueryHandler handler = new RegistrationQueryHandler(this, getContentResolver(), rawContext);
        handler.startQuery(0, null, devicesUri, null, null, null, null);
    }

    private void setupDeviceRegistrar(Context rawContext) {
        deviceRegistrar = new RegistrationCallback(this, this);
        deviceRegistrar.load(devicesUri(rawContext));
    }

    private void startRegistration() {
        final Context applicationContext = getApplicationContext();
        // A second request while a task is running is only logged, so this guard starts at most
        // one RegistrationTask at a time.
        if (registering.get()) {
            Logger.debug(logTag, "Registration has already started");
        } else {
            registering.set(true);
            new RegistrationTask(this, stepStatus, applicationContext).execute();
        }
    }

    private void addListener(RegistrationListener l) {
        listeners.add(l);
    }

    private boolean removeListener(RegistrationListener l) {
        return listeners.remove(l);
    }

    /**
     * Holds a client's listener and defers its requests until the service is connected: calls made
     * while unbound set pending flags, which onServiceConnected applies.
     */
    public static class RegistrationConnection implements ServiceConnection {

        private RegistrationService service;
        private boolean bound;
        private final RegistrationListener listener;
        private boolean pendingListenerAdd;
        private boolean pendingStart;

        public RegistrationConnection(RegistrationListener listener) {
            this.listener = listener;
            this.bound = false;
            this.pendingListenerAdd = false;
            this.pendingStart = false;
        }

        public void requestRegistration() {
            if (bound) {
                service.startRegistration();
            } else {
                pendingStart = true;
            }
        }

        public void registerListener() {
            if (bound) {
                service.addListener(listener);
            } else {
                pendingListenerAdd = true;
            }
        }

        public void unregisterListener() {
            if (bound) {
                service.removeListener(listener);
            } else {
                // Cancels a listener add that was still waiting for the connection.
                pendingListenerAdd = false;
            }
        }

        /**
         * Does the same as onServiceDisconnected and also logs the listener's class name.
         */
        public void handleDisconnect() {
            Logger.debug(logTag, "onServiceDisconnected " + listener.getClass().getSimpleName());
            bound = false;
            listener.unbindService(this);
        }

        public boolean isBound() {
            return bound;
        }

        @Override
        public void onServiceConnected(
                ComponentName className,
                IBinder serviceBinder
        ) {
            // The cast only holds for the local binder that onBind returns, so this connection
            // works only within this app's process.
            LocalBinder binder = (LocalBinder) serviceBinder;
            this.service = binder.getService();
            this.bound = true;

            // The listener is added before a pending start runs, so it hears the result of that
            // registration.
            if (pendingListenerAdd) {
                pendingListenerAdd = false;
                service.addListener(listener);
            }

            if (pendingStart) {
                pendingStart = false;
                service.startRegistration();
            }
            Logger.debug(logTag, "onServiceConnected " + listener.getClass().getSimpleName());
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Logger.debug(logTag, "onServiceDisconnected");
            bound = false;
            listener.unbindService(this);
        }
    }

    /**
     * Returned by onBind, so a bound client gets this service instance directly.
     */
    private class LocalBinder extends Binder {
        public RegistrationService getService() {
            return RegistrationService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder();
        // A listener may remove itself while it is told of the result (MainActivity does).
        listeners = new CopyOnWriteArrayList<>();
        asyncWorker = new RequestQueue();
        registering = new AtomicBoolean(false);
        startSetup();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // The worker and loaders are released here as well as on completion.
        asyncWorker.shutdown(true);
        deviceRegistrar.stop();
        userRegistrar.stop();
        super.onDestroy();
    }

    final void registerDevice(Context rawContext, String deviceId) {
        // Only an unregistered user inserts the device; the single id goes under "devices" to the
        // users URI.
        if (!UserStore.isRegistered(rawContext)) {
            Uri uri = usersUri(rawContext);
            List<String> deviceIds = new ArrayList<>();
            deviceIds.add(deviceId);
            final ContentValues values = new ContentValues();
            ContentValuesLists.putStringList(values, deviceIds, "devices");
            try {
                getContentResolver().insert(uri, values);
            } catch (RuntimeException e) {
                // Provider failures are printed and swallowed so the service keeps running.
                e.printStackTrace();
            }
        }
    }

    final void registerApplications(Context context) {
        // With a stored device id this delegates to registerDevice. Otherwise it inserts the
        // installed package names, held in the list named deviceIds, under "applications" to the
        // devices URI.
        if (UserStore.hasDeviceId(context)) {
            String deviceId = UserStore.getDeviceId(context);
            registerDevice(context, deviceId);
        } else {
            final List<String> deviceIds = AppInfoCache.getInstance(this).getPackageNames();
            final ContentValues values = new ContentValues();
            ContentValuesLists.putStringList(values, deviceIds, "applications");
            Uri uri = devicesUri(context);
            try {
                getContentResolver().insert(uri, values);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    final void startApplogs(Context rawContext) {
        // Starts the app-log service with the stored key, the secret, the accepted term domain and
        // the device id.
        startService(
                ApplogsService.createStartIntent(
                        this,
                        UserStore.getKey(rawContext),
                        UserStore.getSecret(rawContext),
                        TermsHelper.getAcceptedTermDomain(rawContext),
                        UserStore.getDeviceId(rawContext)
                )
        );
    }

    final void notifyRegistrationCompleted() {
        Logger.debug(logTag, "Registration is completed");
        // The flag is cleared before listeners are told, so a listener may request registration
        // again from its callback.
        registering.set(false);
        for (RegistrationListener listener : listeners) {
            listener.onRegistrationCompleted();
        }
        asyncWorker.shutdown(true);
        deviceRegistrar.stop();
        userRegistrar.stop();
        // After the worker and loaders are released, the service stops itself; onDestroy then runs
        // its own release steps.
        stopSelf();
    }

    final void notifyRegistrationError() {
        Logger.debug(logTag, "Registration error occured");
        // The service, worker and loaders stay alive, so a client can call requestRegistration
        // again for a new attempt.
        registering.set(false);
        for (RegistrationListener listener : listeners) {
            listener.onRegistrationErrorOccured();
        }
    }

    final void notifyCriticalRegistrationError() {
        Logger.debug(logTag, "Registration error occured some times");
        // Differs from notifyRegistrationError only in the listener callback it calls.
        registering.set(false);
        for (RegistrationListener listener : listeners) {
            listener.onCriticalRegistrationErrorOccured();
        }
    }
}
