/*
 * Manages terms-of-use files and acceptance state. It builds paths under the app's files/terms
 * directory, named by a string-resource format and the version, and counts the pages found there.
 * It copies the bundled archive, keeps the stored and accepted versions and domains in default
 * SharedPreferences, and computes a daily check time. nextTermCheckTime derives a minute offset
 * once and persists it, so the check minute stays fixed afterwards. isAcceptanceRequired needs
 * recordTermVersion to have run first.
 */
package jp.co.alvador.trimtab_frame.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import jp.co.alvador.trimtab_core.applogs.ApplogsService;
import jp.co.alvador.trimtab_core.util.PreferenceStore;
import jp.co.alvador.trimtab_frame.AppConfig;
import jp.co.alvador.trimtab_frame.service.AgreementSenderService;

/**
 * このクラスの一部の public な static method は内部的にファイルI/Oを行うので、
 * 非UIスレッドで呼び出してください。
 */
public class TermsHelper {
	
	public static final String termsDirName = "terms";
	
	/**
	 * 利用規約の状態を確認/同期するために起動されるアラーム（≒タイマー）が鳴る時刻のオフセット（単位：分）を計算します。
	 * 
	 * @param time 基準とする時刻 [msec]
	 * @return ０～７１９（time が負の場合は０）
	 */
	static int termCheckOffset(long time) {
		// The offset comes from the millisecond part of time: 1234567 gives 567 % 720 = 567, and
		// 1999 gives 999 % 720 = 279.
		return (int)(time >= 0 ? ((int)((time % 1000)) % 720) : 0);
	}
	
	/**
	 * 利用規約ファイルの数をカウントします。
	 * @return 利用規約ファイルの数
	 */
	public static int countTermFiles(Context context, String version) {
		int count = 0;;
		String[] contentsOfDir = new File(termDirectory(context, version)).list();
		// File.list returns null when the directory is missing or cannot be read, and that counts
		// as no pages.
		if (contentsOfDir == null) {
			return 0;
		}
		for (String filename: contentsOfDir) {
			// Counts names such as term01.html, with exactly two digits.
			if (filename.matches("^term[0-9]{2}.html$")) {
				count ++;
			}
		}
		return count;
	}
	
	/**
	 * 利用規約ファイルの状態確認を行うアラームが次に鳴る日時を計算します。
	 * @param context  Contextオブジェクト
	 * @param timeInMillis 基準とする時刻の時間 [msec]
	 * @return アラームが次に鳴る日時 [msec]
	 */
	public static long nextTermCheckTime(Context context, Long timeInMillis) {
		Calendar baseDate = Calendar.getInstance();
		baseDate.setTimeInMillis(timeInMillis);
		int oyear = baseDate.get(Calendar.YEAR);
		int omonth = baseDate.get(Calendar.MONTH);
		int oday = baseDate.get(Calendar.DATE);
		
		Calendar alarmDate = Calendar.getInstance();
		// Starting from 0 leaves seconds and milliseconds zero after the set below, which only
		// assigns date, hour and minute.
		alarmDate.setTimeInMillis(0);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int offsetInMinutes;
		if (prefs.contains("PREFKEY_VALUE_TERM_CHECK_TIME")) {
			offsetInMinutes = prefs.getInt("PREFKEY_VALUE_TERM_CHECK_TIME", 0);
		} else {
			offsetInMinutes = TermsHelper.termCheckOffset(timeInMillis);
			// Stored on first use so later calls reuse the same minute.
			new PreferenceStore(prefs).putIntAndCommit("PREFKEY_VALUE_TERM_CHECK_TIME", offsetInMinutes);
		}
		
		// Calendar is lenient, so minutes past 59 roll into hours: an offset of 135 gives 02:15.
		alarmDate.set(oyear, omonth, oday, 0, offsetInMinutes);

		if (alarmDate.compareTo(baseDate) <= 0) {
			// A time that is not later than the base moves to the next day, and day overflow rolls
			// into the next month. For example, base 10:00 with offset 135 gives 02:15 tomorrow.
			alarmDate.set(oyear, omonth, oday + 1, 0, offsetInMinutes);
		}

		return alarmDate.getTimeInMillis();
	}

	/**
	 * 利用規約ファイルのパスを取得します。
	 * @param context  コンテキストオブジェクト
	 * @param version  利用規約のバージョン
	 * @param page     利用規約のページ番号
	 * @return 利用規約ファイルのパス
	 */
	public static String termFilePath(Context context, String version, int page) {
		// Page 3 gives term03.html; Locale.ROOT keeps the digits ASCII.
		return termDirectory(context, version) + "/term" + String.format(Locale.ROOT, "%02d", page) + ".html";
	}
	
	/**
	 * バージョン文字列の先頭の "v" と アーカイブファイル拡張子の ".tar.gz" を外します。
	 */
	public static String normalizeVersion(String version) {
		// For example, "v1.2.tar.gz" becomes "1.2".
		return version.replaceAll("^v", "").replaceAll(".tar.gz$", "");
	}
	
	/**
	 * 同梱された利用規約を Internal Storage のファイルに解凍します。
	 */
	public static void extractTerms(Context context) throws IOException {
		FileUtils.copyAssetFile(context, archiveName(AppConfig.DEFAULT_TERM_VERSION), new File(context.getFilesDir(), TermsHelper.termsDirName));
	}
	
	/**
	 * 同意した利用規約のバージョンを永続化します。
	 * @param context コンテキストオブジェクト
	 * @param version 利用規約のバージョン
	 * @param domain 利用規約配布時のドメイン
	 */
	public static void recordAcceptedTerm(Context context, String version, String domain) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		PreferenceStore store = new PreferenceStore(prefs);
		store.putStringAndCommit("PREFKEY_VALUE_LATEST_ACCEPTED_TERM_VERISON", version);
		store.putStringAndCommit("PREFKEY_VALUE_DOMAIN_OF_LATEST_ACCEPTED_TERM", domain);
		// The accepted flag is written only once; later acceptances leave it untouched.
		if (!store.contains("PREFKEY_FLAG_TERM_ACCEPTED")) {
			store.putBooleanAndCommit("PREFKEY_FLAG_TERM_ACCEPTED", true);
		}
		// Log collection starts after acceptance if it is not already running.
		if (!ApplogsService.isRunning(context)) {
			ApplogsService.start(context);
		}
	}
	
	/**
	 * 端末に保存された最新の利用規約のバージョンと配布時ドメインを記録します。
	 * @param context コンテキストオブジェクト
	 * @param version 利用規約のバージョン
	 * @param domain 利用規約配布時のドメイン
	 */
	public static void recordTermVersion(Context context, String version, String domain) {
		PreferenceStore store = PreferenceStore.getDefault(context);
		store.putStringAndCommit("PREFKEY_VALUE_LATEST_STORED_TERM_VERISON", version);
		store.putStringAndCommit("PREFKEY_VALUE_DOMAIN_OF_LATEST_STORED_TERM", domain);
	}

	/**
	 * 最後に利用規約に同意した時点における利用規約の配布時ドメインを取得します。
	 * @param context  Contextオブジェクト
	 * @return 利用規約配布時ドメイン
	 */
	public static String getAcceptedTermDomain(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Null when no term has been accepted.
		return prefs.getString("PREFKEY_VALUE_DOMAIN_OF_LATEST_ACCEPTED_TERM", null);
	}
	
	private static String archiveName(String version) {
		return "v" + version + ".tar.gz";
	}
	
	public static void sendAgreement(Context context, String version) {
		context.startService(AgreementSenderService.createIntent(context, version));
	}
	
	private static String termDirectory(Context context, String version) {
		ResourceHelper resourceFinder = new ResourceHelper(context);
		int directoryNameFormatResourceId = resourceFinder.getIdentifier("format_term_dir_name", "string");
		String pathFormat = context.getString(directoryNameFormatResourceId);
		// The directory name is the format_term_dir_name string resource with the version
		// substituted.
		String directoryName = String.format(pathFormat, version);
		
		File termsDir = new File(context.getFilesDir(), TermsHelper.termsDirName);
		File termDir = new File(termsDir, directoryName);
		
		return termDir.getAbsolutePath();
	}
	
	/**
	 * 利用規約の更新確認が有効かどうかを返します。常に有効です。
	 */
	public static boolean isTermCheckEnabled(Context context) {
		return true;
	}
	
	public static boolean isAcceptanceRequired(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String storedVersion = prefs.getString("PREFKEY_VALUE_LATEST_STORED_TERM_VERISON", null);
		if (storedVersion == null) {
			// No stored version means recordTermVersion never ran, which is treated as a state
			// error.
			throw new IllegalStateException("No term was decompressed.");
		}
		String acceptedVersion = prefs.getString("PREFKEY_VALUE_LATEST_ACCEPTED_TERM_VERISON", null);
		// Acceptance is needed when nothing was accepted yet or the stored version compares newer
		// than the accepted one.
		if (acceptedVersion == null || AppVersion.compareVersions(storedVersion, acceptedVersion) > 0) {
			return true;
		} else {
			return false;
		}
	}
}
