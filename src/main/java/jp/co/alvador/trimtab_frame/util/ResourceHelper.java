package jp.co.alvador.trimtab_frame.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import jp.co.alvador.trimtab_frame.model.AppSettings;

/**
 * リソース取得用ヘルパー
 *
 */
public class ResourceHelper {

    /**
     * リソースが存在しない場合の戻り値。
     */
    public static final int NO_RESOURCE = 0;

    /**
     * Resourcesオブジェクト
     */
    private Resources resources;

    /**
     * Resources are looked up in this package name, so only resources built into the app's own
     * package are found.
     */
    private String packageName;

    /**
     * Takes the Resources and package name once from the given context; both stay fixed for this
     * helper's life.
     */
    public ResourceHelper(Context context) {
        resources = context.getResources();
        packageName = context.getPackageName();
    }

    //==========================================================================
    // private method
    //==========================================================================

    /**
     * Dimension の識別IDを取得する。
     *
     * @param name Dimensionの名前
     * @return int 識別ID
     */
    private int getDimenId(String name) {
        return getIdentifier(name, "dimen");
    }

    /**
     * 指定した名前の配列の識別IDを取得する。
     * この配列は " res/values/" 以下に配置されているXMLファイルで記述される。
     *
     * @param name 取得したい配列の名前
     * @return int 指定した名前の配列の識別ID
     */
    private int getArrayId(String name) {
        return getIdentifier(name, "array");
    }

    //==========================================================================
    // public method
    //==========================================================================

    /**
     * IDの識別IDを取得する。
     *
     * @param name ID名
     * @return int 指定した名前のIDの識別ID
     */
    public int getIdId(String name) {
        return resources.getIdentifier(name, "id", packageName);
    }

    /**
     * Resourceの識別IDを取得する。
     *
     * @param resourceName Resourceの名前
     * @param type リソースタイプ
     * @return int 指定したリソースの識別ID
     */
    public int getIdentifier(String resourceName, String type) {
        // Resources.getIdentifier returns 0 when no resource matches, which equals NO_RESOURCE.
        // Callers should compare with NO_RESOURCE before using the id.
        return resources.getIdentifier(resourceName, type, packageName);
    }

    /**
     * Resourcesを取得する。
     *
     * @return Resources
     */
    public Resources getResources() {
        return resources;
    }

    /**
     * レイアウトファイルの識別IDを取得する。
     * このレイアウトファイルは " res/layout/" 以下に配置する必要がある。
     *
     * @param resourceName 取得したレイアウトファイルの名前
     * @return int 指定した名前のレイアウトの識別ID
     */
    public int getLayoutId(String resourceName) {
        return getIdentifier(resourceName, "layout");
    }

    /**
     * パッケージ名を取得する。
     *
     * @return パッケージ名
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * 文字列の識別IDを取得する。
     *
     * @param name 指定するStringの名前
     * @return int Stringの識別ID NO_RESOURCE:見つからない
     */
    public int getStringId(String name) {
        return getIdentifier(name, "string");
    }

    /**
     * Drawableの識別IDを取得する。
     *
     * @param name 指定するアセットの名前
     * @return int Drawableの識別ID
     */
    public int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    /**
     * Returns 0 when the style does not exist.
     */
    public int getStyleId(String name) {
        return getIdentifier(name, "style");
    }

    /**
     * Returns 0 when the raw resource does not exist.
     */
    public int getRawId(String name) {
        return getIdentifier(name, "raw");
    }

    /**
     * 指定した名前の文字列を取得する。
     *
     * @param name 文字列の名前
     * @return String 指定した名前の文字列
     */
    public String getString(String name) {
        int id = getStringId(name);
        // A missing string gives null instead of throwing Resources.NotFoundException.
        return (id != NO_RESOURCE) ? resources.getString(id) : null;
    }

    /**
     * 指定した名前のDrawableを取得する。
     *
     * @param name 取得したDrawableの名前
     * @return Drawable 指定した名前のDrawable
     */
    public Drawable getDrawable(String name) {
        int id = getDrawableId(name);
        return (id != NO_RESOURCE) ? resources.getDrawable(id) : null;
    }

    /**
     * 指定したDimensionの値を返す。
     *
     * @param name 取得したいDimensionの名前
     * @return int 指定したDimensionの値
     */
    public int getDimensionPixelSize(String name) {
        int id = getDimenId(name);
        // A missing dimension gives -1, not NO_RESOURCE, so check for -1 here.
        return (id != NO_RESOURCE) ? resources.getDimensionPixelSize(id) : -1;
    }

    /**
     * 指定した名前の配列を取得する。
     *
     * @param name 取得したい配列の名前
     * @return String[] 指定した名前の配列
     */
    public String[] getStringArray(String name) {
        int id = getArrayId(name);
        // A missing array gives null.
        return (id != NO_RESOURCE) ? resources.getStringArray(id) : null;
    }

    /**
     * Style of the theme with the given theme id (the theme master id); NO_RESOURCE when there is
     * no such theme.
     */
    public int getThemeId(int themeId) {
        AppSettings theme = findTheme(themeId);
        return (theme != null) ? getStyleId(theme.getStyleResource()) : NO_RESOURCE;
    }

    /**
     * Window background drawable of the theme with the given theme id; NO_RESOURCE when there is
     * no such theme.
     */
    public int getBackgroundDrawableId(int themeId) {
        AppSettings theme = findTheme(themeId);
        return (theme != null) ? getDrawableId(theme.getBackgroundImageResource()) : NO_RESOURCE;
    }

    private static AppSettings findTheme(int themeId) {
        for (AppSettings theme : AppSettings.getAll()) {
            if (theme.getId() == themeId) {
                return theme;
            }
        }
        return null;
    }

    public TypedArray getTypedArray(String name) {
        int id = getArrayId(name);
        // The caller must call recycle() on the returned TypedArray when done. A missing array
        // gives null.
        return (id != NO_RESOURCE) ? resources.obtainTypedArray(id) : null;
    }

}
