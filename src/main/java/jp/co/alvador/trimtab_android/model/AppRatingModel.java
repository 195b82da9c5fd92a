/*
 * Rates each installed app on storage size, launch frequency and server-side popularity, caches
 * the ratings in the app_rating table and reports them to registered listeners.
 * getRatingCandidates pairs the candidate package names with the stored ratings;
 * partitionPackagesToFetch immediately reports the stored values and selects the stale or missing
 * packages. refreshRatings then joins three rate sources (storage, launch counts, the popularities
 * API) in combineRates, and onRatingsComputed writes the result before notifying listeners. The
 * singleton's updating flag keeps one refresh running at a time.
 */
package jp.co.alvador.trimtab_android.model;

import android.annotation.TargetApi;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Pair;

import f.h_2;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import jp.co.alvador.trimtab_android.api.TrimtabXApi;
import jp.co.alvador.trimtab_android.api.response.PopularitiesResponseBody;
import jp.co.alvador.trimtab_android.database.AppRatingDbHelper;
import jp.co.alvador.trimtab_android.entity.AppRating;
import jp.co.alvador.trimtab_android.entity.Popularity;
import jp.co.alvador.trimtab_android.util.ApplicationUtil;
import jp.co.alvador.trimtab_android.util.ListConverter;
import jp.co.alvador.trimtab_android.util.Logger;
import jp.co.alvador.trimtab_android.util.UsageStatsUtil;

import retrofit2.Response;

public class AppRatingModel {

  /**
   * Eagerly created singleton; the private constructor leaves getInstance as the only way to
   * obtain it.
   */
  private static AppRatingModel INSTANCE = new AppRatingModel();
  /**
   * Size tier limits in bytes; 15 << 20 is 15 MiB (15,728,640 bytes), and each tier boundary marks
   * where the storage rate drops by one.
   */
  private static final long TIER1_SIZE_BYTES = 15 << 20;
  private static final long TIER2_SIZE_BYTES = 30 << 20;
  private static final long TIER3_SIZE_BYTES = 50 << 20;
  private static final long TIER4_SIZE_BYTES = 70 << 20;
  private static final float MAX_RATING_SCORE = 5.f;

  /**
   * A stored rating older than this (900,000 ms) counts as stale and is fetched again.
   */
  private static final long CACHE_TTL_MILLIS = TimeUnit.MINUTES.toMillis(15L);

  /**
   * onRatingsLoaded receives the cached view before refresh (values may be null); onRatingsChanged
   * receives freshly computed ratings.
   */
  public interface RatingListener {
    void onRatingsLoaded(Map<String, AppRating> ratings);
    void onRatingsChanged(Map<String, AppRating> ratings);
  }

  /**
   * Copy-on-write, so a listener may add or remove listeners during a notification without
   * disturbing the loop in progress.
   */
  private List<RatingListener> listeners = new CopyOnWriteArrayList<>();
  /**
   * Set by refreshRatings and cleared only in onRatingsComputed once the ratings are saved.
   */
  private boolean updating = false;

  private AppRatingModel() {
  }

  public void addListener(RatingListener l) {
    listeners.add(l);
  }

  public void removeListener(RatingListener l) {
    listeners.remove(l);
  }

  /**
   * Builds the candidate/stored pair, hands it to partitionPackagesToFetch, then starts a refresh
   * via processPartition when anything needs fetching.
   */
  public void loadRatings(Context context) {
    getRatingCandidates(context)
      .d(f.i.e_2.e())
      .a(f.a.b.a_2.a())
      .g(pair -> processPartition(context, pair));
  }

  public void refreshInBackground(Context context) {
    getRatingCandidates(context)
      .d(f.i.e_2.e())
      .a(f.a.b.a_2.a())
      .g(pair -> processPartition(context, pair));
  }

  // Returns the packages whose stored rating is missing or stale, paired with all packages.
  private Pair partitionPackagesToFetch(List packages, Map stored) {
    Map<String, AppRating> ratings = new HashMap<>();
    long now = System.currentTimeMillis();
    List<String> toFetch = new ArrayList<>();
    for (String pn : (List<String>) packages) {
      AppRating r = null;
      if (stored.containsKey(pn)) {
        AppRating sr = (AppRating) stored.get(pn);
        // Example: a rating stored 20 minutes ago gives 1,200,000 ms > 900,000 ms, so the package
        // is refetched while its old value is still reported.
        if (now - sr.getTimestamp() > CACHE_TTL_MILLIS) {
          toFetch.add(pn);
        }
        // Stale ratings are kept in the map so listeners get a value to show until the refresh
        // completes.
        r = sr;
      } else {
        toFetch.add(pn);
      }
      ratings.put(pn, r);
    }
    // Listeners hear about the cached ratings before any network or storage query runs.
    notifyRatingsLoaded(ratings);
    return new Pair<>(toFetch, packages);
  }

  @SuppressWarnings("unchecked")
  private void processPartition(Context ctx, Pair p) {
    List<String> toFetch = (List<String>) p.first;
    // Nothing is stale or missing, so no refresh starts and the updating flag is left as it is.
    if (toFetch.size() == 0) {
      return;
    }
    refreshRatings(ctx, toFetch, (List<String>) p.second);
  }

  public static AppRatingModel getInstance() {
    return AppRatingModel.INSTANCE;
  }

  private void refreshRatings(Context ctx, final List<String> packages, final List<String> blacklisted) {
    // A second call while a refresh is running is dropped rather than queued.
    if (updating) {
      return;
    }
    updating = true;
    f.b_2.a(
      observeStorageRates(ctx, packages),
      observePopularityRates(ctx, packages, blacklisted),
      observeUsageRates(ctx, packages),
      (s, p, u) -> combineRates(packages, s, p, u)
    ).d(f.i.e_2.e())
      .a(f.a.b.a_2.a())
      .g(r -> onRatingsComputed(ctx, r));
  }

  private void onRatingsComputed(Context ctx, Map r) {
    if (r == null) {
      return;
    }
    // Saving comes before the flag reset and notification, so listeners see ratings that are
    // already in the database.
    saveRatings(ctx, r);
    updating = false;
    notifyRatingsChanged(r);
  }

  private f.b_2<Map<String, Float>> observePopularityRates(Context ctx, List<String> packages, List<String> blacklisted) {
    return f.b_2.a((f.b_2.f_2<Map<String, Float>>) subscriber -> computePopularityRates(ctx, blacklisted, packages, subscriber));
  }

  /**
   * Scores launch counts linearly against the highest count on a 0–5 scale; for example, maxCount
   * 40 and count 10 gives 10/40 × 5 = 1.25.
   */
  private static void computePopularityRates(Context ctx, List blacklisted, List packages, h_2 subscriber) {
    Map<String, Integer> stats = AppUsageModel.getInstance().queryLaunchCountByPackageName(ctx);
    int maxCount = 0;
    List<Integer> counts = new ArrayList<>();
    for (Map.Entry<String, Integer> e : stats.entrySet()) {
      // Only entries whose package appears in the blacklisted list argument take part in maxCount
      // and the distinct counts; that argument is the full candidate list passed from
      // processPartition.
      if (!blacklisted.contains(e.getKey())) {
        continue; // skip
      }
      int count = e.getValue();
      if (count > maxCount) {
        maxCount = count;
      }
      if (!counts.contains(count)) {
        counts.add(count);
      }
    }
    Map<Integer, Float> countToRate = new HashMap<>();

    // Each distinct count is converted once, and every package sharing that count reuses the
    // value.
    for (int count : counts) {
      countToRate.put(count, (count / (float) maxCount) * MAX_RATING_SCORE);
    }

    Map<String, Float> rates = new HashMap<>();
    for (String p : (List<String>) packages) {
      float rate = 0.f;
      // Packages with no launch record get 0.
      if (stats.containsKey(p)) {
        int count = stats.get(p);
        rate = countToRate.get(count);
      }
      rates.put(p, rate);
    }
    subscriber.a_(rates);
    subscriber.m_();
  }

  private static Boolean isNotBlacklisted(String packageName) {
    return !ApplicationUtil.INSTANCE.isBlacklisted(packageName);
  }

  private f.b_2<Map<String, Float>> observeUsageRates(Context ctx, List<String> packages) {
    return f.b_2.a((f.b_2.f_2<Map<String, Float>>) subscriber -> fetchUsageRates(packages, ctx, subscriber));
  }

  /**
   * Sends all package names joined by commas in a single popularities request; an IOException or
   * unsuccessful response yields an empty map, so every package ends up with rate 0 in
   * combineRates.
   */
  private static void fetchUsageRates(List packages, Context ctx, h_2 subscriber) {
    TrimtabXApi api = TrimtabXApi.INSTANCE;
    String v = ListConverter.INSTANCE.convertToString(",", packages);
    Response<PopularitiesResponseBody> r = null;

    // API request
    try {
      r = api.getService(ctx).getPopularities(v).execute();
    } catch (IOException e) {
    }

    Map<String, Float> rates = new HashMap<>();
    if (r != null && r.isSuccessful() && r.body() != null) {
      PopularitiesResponseBody body = r.body();
      for (Popularity p : body.getItems()) {
        rates.put(p.getPackageName(), p.getRate());
      }
    }

    subscriber.a_(rates);
    subscriber.m_();
  }

  /**
   * Merges the three per-package maps into AppRating objects stamped with the same time; a package
   * missing from a map falls back to storage 10 or 0 for the other two.
   */
  private static Map combineRates(List packages, Map sRate, Map pRates, Map uRates) {
    Map<String, AppRating> rates = new HashMap<>();
    long now = System.currentTimeMillis();
    for (String pn : (List<String>) packages) {
      float bRate = 10.f;
      float uRate = 0.f;
      float pRate = 0.f;
      if (sRate.containsKey(pn)) {
        bRate = (float) sRate.get(pn);
      }
      if (uRates.containsKey(pn)) {
        uRate = (float) uRates.get(pn);
      }
      if (pRates.containsKey(pn)) {
        pRate = (float) pRates.get(pn);
      }
      AppRating r = new AppRating(
        bRate,
        pRate,
        uRate,
        now
      );
      rates.put(pn, r);
    }
    return rates;
  }

  private void notifyRatingsChanged(Map<String, AppRating> r) {
    for (RatingListener l :listeners) {
      l.onRatingsChanged(r);
    }
  }

  private void notifyRatingsLoaded(Map<String, AppRating> r) {
    for (RatingListener l :listeners) {
      l.onRatingsLoaded(r);
    }
  }

  /**
   * Upserts every non-null rating in a single transaction; an SQLiteException skips
   * setTransactionSuccessful, so endTransaction rolls back all rows written in this call.
   */
  private void saveRatings(Context ctx, Map<String, AppRating> ratings) {
    Logger.INSTANCE.debug("AppRatingModel#updateAppRatings");
    long now = System.currentTimeMillis();
    SQLiteDatabase db = AppRatingDbHelper.getInstance(ctx).getWritableDatabase();
    db.beginTransaction();
    try {
      for (Map.Entry<String, AppRating> e : ratings.entrySet()) {
        AppRating r = e.getValue();
        if (r == null) {
          continue;
        }
        String packageName = e.getKey();
        ContentValues v = toContentValues(packageName, r, now);
        // Update by package_name first, then insert when no row matched, keeping one row per
        // package.
        int updated = db.update(
          "app_rating",
          v,
          "package_name = ?",
          new String[] { packageName }
        );
        if (updated == 0) {
          db.insert("app_rating", null, v);
        }
      }
      Logger.INSTANCE.debug("AppRatingModel#updateAppRatings, transaction was successful - done");
      db.setTransactionSuccessful();
    } catch (SQLiteException e) {
      e.printStackTrace();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * battery_rate is always written as 0, and timestamp takes the save time passed in rather than
   * the time stored in the rating.
   */
  private ContentValues toContentValues(String packageName, AppRating rating, long timestamp) {
    ContentValues v = new ContentValues();
    v.put("package_name", packageName);
    v.put("battery_rate", 0.f);
    v.put("storage_rate", rating.getStorageRate());
    v.put("usage_rate", rating.getUsageRate());
    v.put("popularity_rate", rating.getPopularityRate());
    v.put("timestamp", timestamp);
    return v;
  }

  private f.b_2<Map<String, Float>> observeStorageRates(Context ctx, List<String> packages) {
    return f.b_2.a((f.b_2.f_2<Map<String, Float>>) subscriber -> computeStorageRates(packages, ctx, subscriber));
  }

  /**
   * Maps each package's byte size onto 5 (smallest) down to 1; for example, 20 MiB is not below 15
   * MiB but is below 30 MiB, giving 4.
   */
  private void computeStorageRates(List packages, Context ctx, h_2 subscriber) {
    Map<String, Float> rates = new HashMap<>();
    for (String pn : (List<String>) packages) {
      float rate;
      long bytes = getPackageSize(ctx, pn);
      if (bytes < TIER1_SIZE_BYTES) {
        rate = 5;
      } else if (bytes < TIER2_SIZE_BYTES) {
        rate = 4;
      } else if (bytes < TIER3_SIZE_BYTES) {
        rate = 3;
      } else if (bytes < TIER4_SIZE_BYTES) {
        rate = 2;
      } else {
        rate = 1;
      }
      rates.put(pn, rate);
    }

    subscriber.a_(rates);
    subscriber.m_();
  }

  @TargetApi(Build.VERSION_CODES.O)
  private static long getStorageStatsBytes(Context ctx, String packageName) {
    if (!UsageStatsUtil.INSTANCE.isUsageStatsAllowed(ctx)) {
      // We do not have permission to check apps' storage usage
      return 0;
    }

    final StorageStatsManager storageStatsManager = (StorageStatsManager)
      ctx.getSystemService(Context.STORAGE_STATS_SERVICE);
    final StorageManager storageManager = (StorageManager)
      ctx.getSystemService(Context.STORAGE_SERVICE);
    final UserHandle user = android.os.Process.myUserHandle();

    if (storageStatsManager == null || storageManager == null) {
      return 0;
    }

    long totalBytes = 0;

    // A UUID string that cannot be parsed abandons the whole package with 0, discarding bytes
    // already counted; a failed query instead keeps the bytes summed so far.
    for (StorageVolume volume: storageManager.getStorageVolumes()) {
      UUID uuid;
      String uuidStr = volume.getUuid();
      try {
        uuid = uuidStr == null ?
          StorageManager.UUID_DEFAULT :
          UUID.fromString(uuidStr);
      } catch (IllegalArgumentException e) {
        return 0;
      }
      try {
        StorageStats stats = storageStatsManager.queryStatsForPackage(uuid, packageName, user);
        totalBytes += stats.getAppBytes();
        totalBytes += stats.getCacheBytes();
        totalBytes += stats.getDataBytes();
      } catch (PackageManager.NameNotFoundException | IOException e) {
        // Stop at the first volume where the query fails
        break;
      }
    }

    return totalBytes;
  }

  /**
   * API 26 and later use StorageStatsManager; older releases use the reflective PackageManager
   * call.
   */
  private long getPackageSize(Context ctx, String packageName) {
    long bytes;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      bytes = getStorageStatsBytes(ctx, packageName);
    } else {
      bytes = getPackageSizeBytes(ctx, packageName);
    }
    return bytes;
  }

  /**
   * Takes the PackageStats that queryPackageSize hands its subscriber and adds cache, code and
   * data sizes.
   */
  private long getPackageSizeBytes(Context ctx, String packageName) {
    PackageStats stats = (PackageStats) f.b_2.a(
      (f.b_2.f_2<Object>) subscriber -> queryPackageSize(ctx, packageName, subscriber)
    ).D().b();
    return stats.cacheSize + stats.codeSize + stats.dataSize;
  }

  /**
   * Reflection is needed to call getPackageSizeInfo; the result arrives through the observer
   * callback, not a return value.
   */
  private void queryPackageSize(Context ctx, String packageName, h_2 subscriber) {
    PackageManager pm = ctx.getPackageManager();
    try {
      Method getPackageSizeInfo = pm.getClass().getMethod(
        "getPackageSizeInfo",
        String.class, IPackageStatsObserver.class
      );
      getPackageSizeInfo.invoke(pm, packageName, new IPackageStatsObserver.Stub() {
        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
          subscriber.a_(pStats);
          subscriber.m_();
        }
      });
    } catch (Exception e) {
      // On any failure it emits an empty PackageStats, whose size fields are zero, so the package
      // lands in the smallest tier.
      subscriber.a_(new PackageStats(packageName));
      subscriber.m_();
    }
  }

  /**
   * Reads every row of app_rating into a map keyed by package name; if two rows share a name, the
   * later row wins.
   */
  private Map<String, AppRating> readStoredRatings(Context ctx) {
    Logger.INSTANCE.debug("AppRatingModel#getAppRatings");

    AppRatingDbHelper h = AppRatingDbHelper.getInstance(ctx);

    SQLiteDatabase db = h.getReadableDatabase();

    Cursor c = db.query(
      "app_rating",
      null,
      null,
      null,
      null,
      null,
      null
    );

    // The empty-table case closes the cursor early and returns an empty map, so every package is
    // treated as missing.
    if (c.getCount() == 0) {
      c.close();
      Logger.INSTANCE.debug("AppRatingModel#getAppRatings, count is zero - returning empty map");
      return new HashMap<>();
    }

    Map<String, AppRating> ratings = new HashMap<>();

    while (c.moveToNext()) {
      Pair<String, AppRating> r = readRatingRow(c);
      ratings.put(r.first, r.second);
    }

    c.close();

    Logger.INSTANCE.debug("AppRatingModel#getAppRatings, done - return app ratings");

    return ratings;
  }

  /**
   * Column lookups go by name, so the read does not depend on the table's column order.
   */
  private Pair<String, AppRating> readRatingRow(Cursor c) {
    String packageName = c.getString(c.getColumnIndex("package_name"));
    AppRating r = new AppRating(
      c.getFloat(c.getColumnIndex("storage_rate")),
      c.getFloat(c.getColumnIndex("usage_rate")),
      c.getFloat(c.getColumnIndex("popularity_rate")),
      c.getLong(c.getColumnIndex("timestamp"))
    );
    return new Pair<>(packageName, r);
  }

  /**
   * Installed package names are checked with isNotHiddenPackage (system apps) and
   * isNotBlacklisted, then combined with the stored ratings in partitionPackagesToFetch.
   */
  private f.b_2<Pair<List<String>, List<String>>> getRatingCandidates(Context ctx) {
    return f.b_2.a(
      f.b_2.b(
        ApplicationUtil.INSTANCE.loadInstalledPackageNames(ctx)
      ).j(pn -> isNotHiddenPackage(ctx, pn))
        .j(AppRatingModel::isNotBlacklisted)
        .E(),
      f.b_2.a((f.b_2.f_2<Object>) subscriber -> loadStoredRatings(ctx, subscriber)),
      (all, stored) -> partitionPackagesToFetch(all, stored)
    );
  }

  @SuppressWarnings("unchecked")
  private void loadStoredRatings(Context ctx, h_2 subscriber) {
    subscriber.a_(readStoredRatings(ctx));
    subscriber.m_();
  }

  private static Boolean isNotHiddenPackage(Context ctx, String pn) {
    return !ApplicationUtil.INSTANCE.isSystemApp(ctx, pn);
  }
}
