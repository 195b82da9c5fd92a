package jp.co.alvador.trimtab_frame.ui.activity;

import jp.co.alvador.trimtab_frame.ui.callback.PageSelectedCallback;

/**
 * Another character's page came up on the purchase screen: the page sound plays.
 */
class PurchaseListenerImpl implements PageSelectedCallback {
    private final PurchaseActivity activity;

    PurchaseListenerImpl(PurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.soundManager.playRawResource("forward");
    }
}
