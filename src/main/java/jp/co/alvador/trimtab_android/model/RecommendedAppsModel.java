/*
 * Coordinates recommended apps: fetching them, tracking clicks on them, and recording installs.
 * fetchRecommendedApps either replays the saved list or makes two chained network calls. The first
 * call gets recommended package names and fetchApps then gets their details; every outcome reaches
 * the registered observers as a list or as null. Click times, the set of installed packages and an
 * install counter live in RecommendedAppsPreference, which is reloaded on each call. A single
 * shared instance is reached through getInstance.
 */
package jp.co.alvador.trimtab_android.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import jp.co.alvador.trimtab_android.api.ApiClient;
import jp.co.alvador.trimtab_android.api.request.RecommendedAppsRequest;
import jp.co.alvador.trimtab_android.api.response.AppsResponse;
import jp.co.alvador.trimtab_android.api.response.RecommendedAppsResponse;
import jp.co.alvador.trimtab_android.entity.RecommendApp;
import jp.co.alvador.trimtab_android.preference.RecommendedAppsPreference;
import jp.co.alvador.trimtab_android.util.RecommendAppsUtil;
import jp.co.alvador.trimtab_android.util.StringUtil;
import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * おすすめアプリを扱うクラス
 */
public final class RecommendedAppsModel {
    /**
     * Upper bound on results, sent as the limit field of the recommendation request.
     */
    private static final int LIMIT_REQUEST = 10;
    /**
     * A click stays valid for 3,600,000 ms; both pruning and isClickedBeforeExpires compare
     * against this value.
     */
    private static final long CLICK_EXPIRES_IN_MILLIS = TimeUnit.MINUTES.toMillis(60L);
    @NotNull
    private static final jp.co.alvador.trimtab_android.model.RecommendedAppsModel sInstance = new RecommendedAppsModel();
    /**
     * Copy-on-write list, so an observer can register or unregister during a notification loop
     * without breaking the iteration.
     */
    private final java.util.List<jp.co.alvador.trimtab_android.model.RecommendedAppsModel.Observer> mObservers = new CopyOnWriteArrayList<>();
    public static final jp.co.alvador.trimtab_android.model.RecommendedAppsModel.Companion Companion = new Companion();
    
    private RecommendedAppsModel() {
        super();
    }
    
    /**
     * Second network step: sends the package names as one comma-joined string. On success it saves
     * the returned apps before notifying, so later calls can serve the saved list when no fetch is
     * needed.
     */
    private final void fetchApps(final android.content.Context context, java.util.List<java.lang.String> packageNames) {
        String joinedPackageNames = StringUtil.INSTANCE.join(",", packageNames);
        ApiClient.Companion.getService(context).getApps(joinedPackageNames).enqueue(new Callback<AppsResponse>() {
            @Override
            public void onFailure(@NotNull Call<AppsResponse> call, @NotNull Throwable t) {
                notifyFetchedRecommendedApps(null);
            }

            @Override
            public void onResponse(@NotNull Call<AppsResponse> call, @NotNull Response<AppsResponse> response) {
                if (!response.isSuccessful()) {
                    notifyFetchedRecommendedApps(null);
                    return;
                }
                // Notifying here ends the fetch chain; observers get exactly one callback per
                // successful two-step fetch.
                List<RecommendApp> recommendApps = response.body().getApps();
                RecommendAppsUtil.INSTANCE.saveRecommendApps(context, recommendApps);
                notifyFetchedRecommendedApps(recommendApps);
            }
        });
    }
    
    public final void clearInstalledApps(@NotNull
    android.content.Context context) {
        RecommendedAppsPreference.Companion.getInstance(context).clearInstalledApps();
    }
    
    private final void notifyInstalledRecommendedApp(java.lang.String packageName) {
        for (Observer observer : mObservers) {
            observer.onInstalledRecommendedApp(packageName);
        }
    }
    
    private final void notifyFetchedRecommendedApps(java.util.List<jp.co.alvador.trimtab_android.entity.RecommendApp> recommendApps) {
        for (Observer observer : mObservers) {
            observer.onFetchedRecommendedApps(recommendApps);
        }
    }
    
    @JvmStatic
    @NotNull
    public static final jp.co.alvador.trimtab_android.model.RecommendedAppsModel getInstance() {
        return Companion.getInstance();
    }
    
    /**
     * First network step: builds the request from the sex value, the age parameter, the caller's
     * package names and LIMIT_REQUEST. A failure notifies null at once; a success hands the
     * recommended names to fetchApps instead of notifying.
     */
    private final void fetchRecommendedAppsFromInternet(final android.content.Context context, jp.co.alvador.trimtab_android.character.Sex sex, int age, java.util.List<java.lang.String> packageNames) {
        String sexValue = sex.getValue();
        String ageValue = RecommendAppsUtil.INSTANCE.getAgeParam(age);
        RecommendedAppsRequest request = new RecommendedAppsRequest(sexValue, ageValue, packageNames, LIMIT_REQUEST);
        ApiClient.Companion.getService(context).getRecommendedApps(request).enqueue(new Callback<RecommendedAppsResponse>() {
            @Override
            public void onFailure(@NotNull Call<RecommendedAppsResponse> call, @NotNull Throwable t) {
                notifyFetchedRecommendedApps(null);
            }

            @Override
            public void onResponse(@NotNull Call<RecommendedAppsResponse> call,
                    @NotNull Response<RecommendedAppsResponse> response) {
                if (!response.isSuccessful()) {
                    notifyFetchedRecommendedApps(null);
                    return;
                }
                List<String> recommendedPackageNames = response.body().getPackageNames();
                fetchApps(context, recommendedPackageNames);
            }
        });
    }
    
    /**
     * Copies the stored set into a new list, so the caller can change the list without touching
     * the preference. Order follows the set's iteration order. With nothing saved, an empty list
     * is returned.
     */
    @NotNull
    public final java.util.List<java.lang.String> getInstalledApps(@NotNull
    android.content.Context context) {
        RecommendedAppsPreference preference = RecommendedAppsPreference.Companion.getInstance(context);
        if (!preference.hasInstalledApps()) {
            return new ArrayList<>();
        }
        ArrayList<String> installedApps = new ArrayList<>();
        Set<String> savedApps = preference.getInstalledApps();
        for (String packageName : savedApps) {
            installedApps.add(packageName);
        }
        return installedApps;
    }
    
    /**
     * Records a click time for packageName, first dropping entries older than the expiry. Example:
     * an entry clicked at minute 0, seen at minute 61, gives 61 > 0 + 60, so it is removed.
     * Re-clicking the same package overwrites its time.
     */
    public final void clickRecommendedApp(@NotNull
    android.content.Context context, @NotNull
    java.lang.String packageName) {
        RecommendedAppsPreference preference = RecommendedAppsPreference.Companion.getInstance(context);
        Map<String, Long> clickedApps = RecommendAppsUtil.INSTANCE.getClickedApps(preference);
        long currentTimeMillis = System.currentTimeMillis();
        // 期限切れのクリック記録を取り除く
        Iterator<Map.Entry<String, Long>> iterator = clickedApps.entrySet().iterator();
        while (iterator.hasNext()) {
            if (currentTimeMillis > iterator.next().getValue() + CLICK_EXPIRES_IN_MILLIS) {
                iterator.remove();
            }
        }
        clickedApps.put(packageName, System.currentTimeMillis());
        RecommendAppsUtil.INSTANCE.saveClickedApps(preference, clickedApps);
    }
    
    /**
     * When no fetch is needed, observers are called synchronously before this method returns. The
     * network path notifies them later from the Retrofit callbacks.
     */
    public final void fetchRecommendedApps(@NotNull
    android.content.Context context, @NotNull
    jp.co.alvador.trimtab_android.character.Sex sex, int age, @NotNull
    java.util.List<java.lang.String> packageNames) {
        if (RecommendAppsUtil.INSTANCE.shouldFetchRecommendApps(context)) {
            fetchRecommendedAppsFromInternet(context, sex, age, packageNames);
        } else {
            notifyFetchedRecommendedApps(RecommendAppsUtil.INSTANCE.getSavedRecommendApps(context));
        }
    }
    
    public final void registerObserver(@NotNull
    jp.co.alvador.trimtab_android.model.RecommendedAppsModel.Observer observer) {
        mObservers.add(observer);
    }
    
    public final void unregisterObserver(@NotNull
    jp.co.alvador.trimtab_android.model.RecommendedAppsModel.Observer observer) {
        mObservers.remove(observer);
    }
    
    /**
     * The boundary is inclusive: exactly 60 minutes after the click still returns true. This
     * matches the pruning, which removes an entry only when it is strictly past the expiry.
     */
    public final boolean isClickedBeforeExpires(@NotNull
    android.content.Context context, @NotNull
    java.lang.String packageName) {
        RecommendedAppsPreference preference = RecommendedAppsPreference.Companion.getInstance(context);
        Map<String, Long> clickedApps = RecommendAppsUtil.INSTANCE.getClickedApps(preference);
        if (!clickedApps.containsKey(packageName)) {
            return false;
        }
        long clickedAt = clickedApps.get(packageName);
        return System.currentTimeMillis() <= clickedAt + CLICK_EXPIRES_IN_MILLIS;
    }
    
    public final int getInstallCount(@NotNull
    android.content.Context context) {
        return RecommendedAppsPreference.Companion.getInstance(context).getInstallCount();
    }
    
    /**
     * Writes back only when the package was present, so removing an unknown package leaves storage
     * untouched.
     */
    public final void removeClickedApp(@NotNull
    android.content.Context context, @NotNull
    java.lang.String packageName) {
        RecommendedAppsPreference preference = RecommendedAppsPreference.Companion.getInstance(context);
        Map<String, Long> clickedApps = RecommendAppsUtil.INSTANCE.getClickedApps(preference);
        if (!clickedApps.containsKey(packageName)) {
            return;
        }
        clickedApps.remove(packageName);
        RecommendAppsUtil.INSTANCE.saveClickedApps(preference, clickedApps);
    }
    
    /**
     * Stops at Integer.MAX_VALUE instead of incrementing, so the stored count never wraps to a
     * negative number.
     */
    public final void increaseInstallCount(@NotNull
    android.content.Context context) {
        RecommendedAppsPreference preference = RecommendedAppsPreference.Companion.getInstance(context);
        int installCount = preference.getInstallCount();
        if (installCount >= Integer.MAX_VALUE) {
            return;
        }
        installCount++;
        preference.setInstallCount(installCount);
    }
    
    /**
     * Builds a new HashSet from the saved set before adding, so the set returned by the preference
     * is never modified in place. Adding a package that is already present leaves the set
     * unchanged, but observers are still notified.
     */
    public final void saveInstalledApp(@NotNull
    android.content.Context context, @NotNull
    java.lang.String packageName) {
        RecommendedAppsPreference preference = RecommendedAppsPreference.Companion.getInstance(context);
        HashSet<String> installedApps;
        if (preference.hasInstalledApps()) {
            installedApps = new HashSet<>(preference.getInstalledApps());
        } else {
            installedApps = new HashSet<>();
        }
        installedApps.add(packageName);
        preference.setInstalledApps(installedApps);
        notifyInstalledRecommendedApp(packageName);
    }
    
    /**
     * Callbacks for both results; a null list in onFetchedRecommendedApps means either network
     * step failed or returned a non-success response.
     */
    public static abstract interface Observer {
        
        public abstract void onFetchedRecommendedApps(@Nullable
        java.util.List<jp.co.alvador.trimtab_android.entity.RecommendApp> recommendApps);
        
        public abstract void onInstalledRecommendedApp(@NotNull
        java.lang.String packageName);
    }
    
    /**
     * Holds the static accessors; getInstance simply returns the eagerly created sInstance.
     */
    public static final class Companion {
        
        private Companion() {
            super();
        }
        
        @NotNull
        public final jp.co.alvador.trimtab_android.model.RecommendedAppsModel getSInstance() {
            return sInstance;
        }
        
        @JvmStatic
        @NotNull
        public final jp.co.alvador.trimtab_android.model.RecommendedAppsModel getInstance() {
            return getSInstance();
        }
    }
}
