package jp.co.alvador.trimtab_frame.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.TypedValue;
import android.widget.Checkable;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_frame.model.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class ThemeSettingActivityTest {

    private static int windowBackground(android.app.Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.windowBackground, value, true);
        return value.resourceId;
    }

    @Test
    public void aChosenThemeIsStoredAndTheNextScreenUsesIt() {
        ActivityController<ThemeSettingActivity> controller =
                Robolectric.buildActivity(ThemeSettingActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        controller.windowFocusChanged(true);
        ThemeSettingActivity activity = controller.get();
        GridView grid = (GridView) activity.findViewById(R.id.gv_character_setting);
        assertTrue(((Checkable) grid.getChildAt(0)).isChecked());

        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));

        assertEquals("Pink", AppSettings.getCurrent().getName());
        assertFalse(((Checkable) grid.getChildAt(0)).isChecked());
        assertTrue(((Checkable) grid.getChildAt(1)).isChecked());
        CollectionCatalogActivity next = Robolectric.buildActivity(CollectionCatalogActivity.class).setup().get();
        assertEquals(R.drawable.bkg_common_theme_pink, windowBackground(next));
    }
}
