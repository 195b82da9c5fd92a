package jp.co.alvador.trimtab_frame.ui.activity;

import jp.co.alvador.trimtab_frame.model.CharacterProduct;
import jp.co.alvador.trimtab_frame.ui.callback.Callback;

/**
 * An owned character was chosen on the purchase screen: it becomes the current character and the
 * pages are redrawn.
 */
class SelectionCallbackImpl implements Callback<Long> {
    private final PurchaseActivity activity;

    SelectionCallbackImpl(PurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Long id) {
        CharacterProduct product = activity.productManager.loadCharacter(id);
        activity.productManager.setCurrentCharacter(product);
        activity.refreshProducts();
    }
}
