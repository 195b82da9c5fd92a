package jp.co.alvador.trimtab_frame.ui.activity;

import java.util.UUID;

import jp.co.alvador.trimtab_frame.dao.DeveloperPayloadLog;
import jp.co.alvador.trimtab_frame.model.CharacterProduct;
import jp.co.alvador.trimtab_frame.ui.callback.Callback;

/**
 * Buy was tapped for a character: a new developer payload is recorded first, then the store's
 * purchase flow starts with it. The activity accepts the store's answer only for a recorded
 * payload.
 */
class PurchaseCallbackImpl implements Callback<Long> {
    private final PurchaseActivity activity;

    PurchaseCallbackImpl(PurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Long id) {
        CharacterProduct product = activity.productManager.loadCharacter(id);
        String sku = product.getSku();
        String developerPayload = UUID.randomUUID().toString();
        activity.developerPayloadLogDao.insert(
                new DeveloperPayloadLog(null, developerPayload, System.currentTimeMillis(), sku));

        activity.setWaitingVisible(true);
        activity.iabHelper.launchPurchaseFlow(
                activity, sku, PurchaseActivity.PURCHASE_REQUEST_CODE, activity, developerPayload);
    }
}
