/*
 * Routes app start-up before the title screen. On a fresh start only, onCreate finishes if the
 * stored migrated version differs from the running one. Otherwise it records acceptance of a newer
 * terms version with the same major number, starts the terms notification service, and sends a
 * user who has not accepted the terms to the how-to-use screen. When that screen returns
 * RESULT_OK, or at once for users who have accepted, routeToStartScreen either shows the terms
 * dialog or opens the main activity. onActivityResult finishes this activity for every other
 * result.
 */
package jp.co.alvador.trimtab_frame.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import jp.co.alvador.trimtab_android.Application;
import jp.co.alvador.trimtab_core.util.Logger;
import jp.co.alvador.trimtab_core.util.PreferenceStore;
import jp.co.alvador.trimtab_frame.AppConfig;
import jp.co.alvador.trimtab_frame.analytics.AnalyticsScreen;
import jp.co.alvador.trimtab_frame.model.AppSettings;
import jp.co.alvador.trimtab_frame.service.TermNotificationService;
import jp.co.alvador.trimtab_frame.ui.base.BaseActivity;
import jp.co.alvador.trimtab_frame.ui.dialog.TermsDialog;
import jp.co.alvador.trimtab_frame.util.AppVersion;
import jp.co.alvador.trimtab_frame.util.NotificationManager;
import jp.co.alvador.trimtab_frame.util.ResourceHelper;
import jp.co.alvador.trimtab_frame.util.TermsHelper;

/**
 * トップ画面の表示前に遷移するActivity.
 * 起動時にマイグレーションと利用規約の状態を確認し、
 * 使い方画面、利用規約ダイアログ、メイン画面のいずれかへ遷移する.
 */
public class EntranceActivity extends BaseActivity {
    private static final String TAG = "EntranceActivity";

    /**
     * Request codes checked in onActivityResult; only REQUEST_HOW_TO_USE together with RESULT_OK
     * continues the flow.
     */
    private static final int REQUEST_TERMS = 1;
    private static final int REQUEST_HOW_TO_USE = 2;

    /**
     * Set when the dialog is shown and never cleared, so every resume after that point reports the
     * terms screen.
     */
    private TermsDialog termsDialog;

    /**
     * 最新の利用規約への同意を記録する
     */
    private void recordTermsAccepted() {
		// Both the stored terms version and the accepted version are set to the built-in default.
		TermsHelper.recordTermVersion(this, AppConfig.DEFAULT_TERM_VERSION, AppConfig.DEFAULT_TERM_DOMAIN);
		TermsHelper.recordAcceptedTerm(this, AppConfig.DEFAULT_TERM_VERSION, AppConfig.DEFAULT_TERM_DOMAIN);
    }

	/**
	 * 直前に同意した規約が最新の物かチェックする.
	 *
	 * @param context
	 *            コンテキスト.
	 */
	private void checkTermsAccepted(final Context context) {
		// 直前に同意した規約バージョンを所得
		final PreferenceStore store = PreferenceStore.getDefault(context);
		final String acceptedVer = store.getString(
				"PREFKEY_VALUE_LATEST_ACCEPTED_TERM_VERISON", null);

		boolean isUpdated;
		// A null accepted version, meaning nothing has been accepted yet, yields false and leaves
		// acceptance to the dialog flow.
		isUpdated = isTermsUpdated(acceptedVer, AppConfig.DEFAULT_TERM_VERSION);

		// 利用規約が更新されていたら、現在起動中のバージョンに対する利用規約に同意したことを記録する
		if (isUpdated) {
			recordTermsAccepted();
		}
	}

    /**
     * アプリケーションのスタート画面へ遷移する
     */
    private void routeToStartScreen() {

    	// Any exception from the acceptance check or from the launches ends this activity instead
    	// of leaving it blank.
    	try {
            final Context context = getApplicationContext();
    		final boolean shouldTerm = TermsHelper.isAcceptanceRequired(context);

			if (shouldTerm) {
				// 端末で利用規約の表示が必要な場合
				showTermsDialog();
			} else {
				// 端末で利用規約の表示が不要な場合
				launchMainActivity();
			}
		} catch (Exception e) {
			// 何らかのエラーが発生した場合、アプリケーションは正しく動作しない為終了
			e.printStackTrace();
			finish();
		}
    }

    /**
     * メインアクティビティ（タイトル画面）に遷移する
     */
	final void launchMainActivity() {
		final Intent intent = new Intent(EntranceActivity.this,
				MainActivity.class);
		// Started for a result so that onActivityResult runs when the main activity ends; that
		// request code never matches REQUEST_HOW_TO_USE, so this activity then finishes too.
		startActivityForResult(intent, REQUEST_TERMS);
	}

    /**
     * 使い方画面に遷移する
     */
    private void launchHowToUse() {
    	final Context context = this.getApplicationContext();
    	final Intent intent = HowToUseActivity.newIntent(context);
    	startActivityForResult(intent, REQUEST_HOW_TO_USE);
    }

    /**
     * 利用規約の同意ダイアログを表示させる
     */
	private void showTermsDialog() {
    	final Context context = getApplicationContext();
		// Any pending terms notification is removed before the dialog is shown in its place.
		NotificationManager.cancelTermNotification(context);

		final SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(context);
		final String latestStoredTerm = preference.getString(
				"PREFKEY_VALUE_LATEST_STORED_TERM_VERISON",
				null);

		final ResourceHelper resUtil = new ResourceHelper(context);

		// 利用規約が更新されていたら、その旨をトーストで表示する
		final int diff = AppVersion.compareVersions(
				latestStoredTerm, AppConfig.DEFAULT_TERM_VERSION);
		// A positive comparison of the stored terms version against the built-in one shows the
		// updated-terms toast; a null stored value is passed to the comparison unchanged.
		if (diff > 0) {
			final String updatedToast = getString(resUtil.getIdentifier(
					"terms_toast_updated", "string"));
			Toast.makeText(EntranceActivity.this, updatedToast,
					Toast.LENGTH_SHORT).show();
		}

		// 利用規約の同意ダイアログを表示
		termsDialog = new TermsAcceptDialog(this, this, latestStoredTerm,
				preference, resUtil, latestStoredTerm, context);
		termsDialog.show();
	}

	/**
	 * 自身のマイグレーションが完了しているかどうかチェックする.
	 *
	 * @return 完了していたらtrue、まだの場合false.
	 */
	private boolean isMigrationCompleted() {
		boolean isCompleted = true;

    	final Context context = getApplicationContext();
		final SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(context);

		final String currentVersion = AppVersion.getVersionName(EntranceActivity.this);
		final String migratedVersion = preference.getString(
				"PREFKEY_VALUE_APPLICATION_VERSION", null);

		// A missing stored version, or any nonzero comparison with the running version name,
		// counts as not migrated.
		if (migratedVersion == null
				|| AppVersion.compareVersions(currentVersion, migratedVersion) != 0) {
			isCompleted = false;
        	Logger.error(TAG, "Migration not completed.");
		}

		return isCompleted;
	}

	/**
	 * 利用規約が更新されたかどうかチェックする
	 *
	 * @param base
	 *            基準となるバージョン
	 * @param compare
	 *            現在アプリが持っているバージョン
	 * @return 更新された場合true、同一の場合false
	 */
	boolean isTermsUpdated(final String base, final String compare) {
		boolean isUpdated = false;

		if (base != null) {
			// Counts as updated only when compare ranks above base and both share a major version;
			// a change of major version returns false, so it is not accepted automatically.
			final boolean isBigger = AppVersion.compareVersions(compare, base) > 0;
			final boolean isSameMajor = AppVersion.compareMajor(compare, base) == 0;

			if (isBigger && isSameMajor) {
				isUpdated = true;
			}
		}

		return isUpdated;
	}

    @Override
	protected void
    onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// A cancelled how-to-use screen and the return from the main activity both end in finish.
    	if (requestCode == REQUEST_HOW_TO_USE && resultCode == RESULT_OK) {
    		routeToStartScreen();
    	} else {
    		this.finish();
    	}
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
    	// テーマの設定(Activityの前に設定)
    	final Context context = this.getApplicationContext();
    	final ResourceHelper resUtil = new ResourceHelper(context);
    	final AppSettings appSettings = AppSettings.getInstance();
    	this.setTheme(resUtil.getStyleId(appSettings.getThemeName()));

        super.onCreate(savedInstanceState);

		// A non-null bundle means the activity is being recreated after the flow has already
		// started, so the checks and launches are skipped.
		if (savedInstanceState == null) {
			if (!isMigrationCompleted()) {
				// マイグレーションの未完了または、未チェックの場合、アプリを終了させる
				finish();
			} else {

				// 利用規約チェック
				checkTermsAccepted(context);

				NotificationManager.clearTermFlagIfFromNotification(context, getIntent());

				// 利用規約通知サービスを起動
				if (!TermNotificationService.isServiceRunning(getApplicationContext())) {
					Logger.info(TAG, "TermNotificationService START");
					startService(new Intent(context,
							TermNotificationService.class));
				}

				// 利用規約に同意済みかどうか調べる
				final SharedPreferences preference = PreferenceManager
						.getDefaultSharedPreferences(context);
				// The flag defaults to false, so a device that has never stored it goes to the
				// how-to-use screen first.
				final boolean termAccepted = preference.getBoolean(
						"PREFKEY_FLAG_TERM_ACCEPTED", false);
				if (!termAccepted) {
					launchHowToUse();
				} else {
					// 同意済みの場合スタート画面へ
					routeToStartScreen();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 利用規約ダイアログを表示している場合は画面表示を記録する
		if (termsDialog != null) {
			final Application app = (Application) (this.getApplication());
			app.getAnalyticsTracker().sendScreen(AnalyticsScreen.TERMS);
		}
	}
}
