package jp.co.alvador.trimtab_frame.util;

import android.content.Context;

/**
 * The recommended-apps state as UpdateRecommendApplicationsService reads it, kept by
 * RecommendedAppsManager in the "recommended_applications" preferences: the feature is enabled by
 * update_enabled, the recommendation is already under way while an update runs (the updating
 * flag, which lapses after the update timeout), and marking it starts the update, which sets that
 * flag and fetches the list, labels and icons anew.
 */
public class PrefsHelper {
    private final RecommendedAppsManager manager;

    private PrefsHelper(RecommendedAppsManager manager) {
        this.manager = manager;
    }

    public static PrefsHelper getInstance(Context context) {
        return new PrefsHelper(RecommendedAppsManager.getInstance(context));
    }

    public boolean isRecommendEnabled() {
        return manager.isUpdateEnabled();
    }

    public boolean isAlreadyNotified() {
        return manager.isUpdating();
    }

    public void markNotified() {
        manager.startUpdate();
    }
}
