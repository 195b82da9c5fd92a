/*
 * Maps each of four colour themes to the Android resource IDs that restyle the app: a style, a
 * display-name string and four drawables for the background, the settings sample image, the title
 * bar and the menu content. Each constant fixes its IDs at construction, and the getters only
 * return them. Activities call getStyleId to pass to setTheme before inflating views, and use the
 * drawable getters to set backgrounds afterwards.
 */
package jp.co.alvador.trimtab_android.ui;

import jp.co.alvador.trimtab_android.NonObfuscation;
import jp.co.alvador.trimtab_android.R;

public enum Theme implements NonObfuscation {
    /**
     * Constructor arguments are positional, in this order: style, name string, background, sample
     * image, title image, menu content; swapping two drawables compiles but shows the wrong image.
     */
    Orange(R.style.Orange, R.string.theme_orange, R.drawable.bkg_common_theme_orange,
            R.drawable.img_character_setting_pattern_orange, R.drawable.bkg_common_title_orange,
            R.drawable.bkg_menu_content_orange),
    Pink(R.style.Pink, R.string.theme_pink, R.drawable.bkg_common_theme_pink,
            R.drawable.img_character_setting_pattern_pink, R.drawable.bkg_common_title_pink,
            R.drawable.bkg_menu_content_pink),
    Blue(R.style.Blue, R.string.theme_blue, R.drawable.bkg_common_theme_blue,
            R.drawable.img_character_setting_pattern_blue, R.drawable.bkg_common_title_blue,
            R.drawable.bkg_menu_content_blue),
    Gray(R.style.Gray, R.string.theme_gray, R.drawable.bkg_common_theme_gray,
            R.drawable.img_character_setting_pattern_gray, R.drawable.bkg_common_title_gray,
            R.drawable.bkg_menu_content_gray),;

    /**
     * All six fields are final, set once per constant in the constructor and never changed, so
     * every caller sees the same IDs for a given theme.
     */
    private final int mStyleId;
    private final int mThemeNameId;
    private final int mBackgroundResourceId;
    private final int mSampleImageId;
    private final int mTitleImageId;
    private final int mMenuContentImageId;

    /**
     * Enum constructors are implicitly private, so these four constants are the only Theme
     * instances.
     */
    Theme(int styleId, int themeNameId, int backgroundResourceId, int sampleImageId, int titleImageId, int menuContentImageId) {
        this.mStyleId = styleId;
        this.mThemeNameId = themeNameId;
        this.mBackgroundResourceId = backgroundResourceId;
        this.mSampleImageId = sampleImageId;
        this.mTitleImageId = titleImageId;
        this.mMenuContentImageId = menuContentImageId;
    }

    public final int getBackgroundResourceId() {
        return mBackgroundResourceId;
    }

    public final int getMenuContentImageId() {
        return mMenuContentImageId;
    }

    public final int getSampleImageId() {
        return mSampleImageId;
    }

    public final int getStyleId() {
        return mStyleId;
    }

    public final int getThemeNameId() {
        return mThemeNameId;
    }

    public final int getTitleImageId() {
        return mTitleImageId;
    }
}
