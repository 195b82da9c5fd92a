package jp.co.alvador.trimtab_frame.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.alvador.trimtab_android.Application;
import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_frame.dao.DaoSession;
import jp.co.alvador.trimtab_frame.dao.OrderLog;
import jp.co.alvador.trimtab_frame.model.OrderStatus;
import jp.co.alvador.trimtab_frame.util.CharacterManager;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    /** The store of the tests: it pays, and hands back the payload it is given or a forged one. */
    private static void storePays(final boolean forgedPayload) {
        OpenIabHelper.setPurchaseAnswer(new OpenIabHelper.PurchaseAnswer() {
            @Override
            public Purchase answer(String sku, String developerPayload) {
                return new Purchase(sku, forgedPayload ? "forged" : developerPayload, "{}", "signature");
            }
        });
    }

    @After
    public void storeAnswersUnpaidAgain() {
        OpenIabHelper.setPurchaseAnswer(null);
    }

    private static PurchaseActivity open() {
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the button on the large page of the character with the given name. */
    static void tapButtonOf(PurchaseActivity activity, int nameId) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        String name = activity.getString(nameId);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (name.equals(((TextView) page.findViewById(R.id.text_view_name)).getText().toString())) {
                page.findViewById(R.id.button).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no page of " + name);
    }

    private static CharacterManager characters() {
        return new CharacterManager(Application.getInstance(), Application.getInstance().getDaoSession());
    }

    private static int[] statuses() {
        List<OrderLog> logs = Application.getInstance().getDaoSession().getOrderLogDao().loadAll();
        int[] statuses = new int[logs.size()];
        for (int i = 0; i < statuses.length; i++) {
            statuses[i] = logs.get(i).getOrderStatus();
        }
        return statuses;
    }

    @Test
    public void anOwnedCharacterBecomesCurrent() {
        PurchaseActivity activity = open();
        tapButtonOf(activity, R.string.character_blue_name);
        assertEquals("character_blue", characters().getCurrentCharacter().getSku());
        assertEquals(View.GONE, activity.findViewById(R.id.view_waiting).getVisibility());
    }

    @Test
    public void theStandInStoreAnswersUnpaidAndNothingIsUnlocked() {
        PurchaseActivity activity = open();
        tapButtonOf(activity, R.string.character_pink_name);

        DaoSession session = Application.getInstance().getDaoSession();
        assertEquals(1, session.getDeveloperPayloadLogDao().count());
        assertFalse(characters().findCharacter("character_pink").isOwned());
        assertEquals(1, statuses().length);
        assertEquals(OrderStatus.ErroredOrCanceled.getValue(), statuses()[0]);
    }

    @Test
    public void aPaidPurchaseUnlocksOnlyWhenItsPayloadWasRecorded() {
        storePays(true);
        PurchaseActivity activity = open();
        tapButtonOf(activity, R.string.character_gold_name);
        assertFalse(characters().findCharacter("character_gold").isOwned());
        assertEquals(OrderStatus.VerifyErrored.getValue(), statuses()[0]);

        storePays(false);
        tapButtonOf(activity, R.string.character_gold_name);
        assertTrue(characters().findCharacter("character_gold").isOwned());
        assertEquals("character_gold", characters().getCurrentCharacter().getSku());
        int[] statuses = statuses();
        assertEquals(3, statuses.length);
        assertEquals(OrderStatus.Purchased.getValue(), statuses[1]);
        assertEquals(OrderStatus.Consumed.getValue(), statuses[2]);
    }
}
