/*
 * Runs the character purchase screen on top of OpenIAB. onCreate builds an OpenIabHelper with one
 * public key per store and starts setup, and the helper then calls back into this activity in a
 * fixed chain. A successful setup queries the inventory for every non-empty character SKU. Any
 * purchases still held are consumed first, and only then is the product fragment filled with owned
 * characters plus priced, purchasable ones. A new purchase must match a recorded developer payload
 * before the character is unlocked, selected and consumed, each outcome is stored as an OrderLog
 * row, and every callback stops early once onDestroy has nulled iabHelper.
 */
package jp.co.alvador.trimtab_frame.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;

import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_android.Application;
import jp.co.alvador.trimtab_core.util.PreferenceStore;
import jp.co.alvador.trimtab_frame.analytics.AnalyticsScreen;
import jp.co.alvador.trimtab_frame.analytics.AnalyticsTracker;
import jp.co.alvador.trimtab_frame.annotation.CalledFromView;
import jp.co.alvador.trimtab_frame.dao.DaoSession;
import jp.co.alvador.trimtab_frame.dao.DeveloperPayloadLogDao;
import jp.co.alvador.trimtab_frame.dao.OrderLog;
import jp.co.alvador.trimtab_frame.dao.OrderLogDao;
import jp.co.alvador.trimtab_frame.model.AppSettings;
import jp.co.alvador.trimtab_frame.model.CharacterProduct;
import jp.co.alvador.trimtab_frame.model.OrderStatus;
import jp.co.alvador.trimtab_frame.ui.base.BaseActivity;
import jp.co.alvador.trimtab_frame.ui.callback.Callback;
import jp.co.alvador.trimtab_frame.ui.fragment.PurchaseCharacterFragment;
import jp.co.alvador.trimtab_frame.util.CharacterManager;
import jp.co.alvador.trimtab_frame.util.ResourceHelper;
import jp.co.alvador.trimtab_frame.util.SoundManager;
import jp.co.alvador.trimtab_frame.util.StringCipher;

import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;

/**
 * 課金画面のActivity
 */
public class PurchaseActivity extends BaseActivity implements
        IabHelper.OnConsumeFinishedListener,
        IabHelper.OnConsumeMultiFinishedListener,
        IabHelper.OnIabPurchaseFinishedListener,
        IabHelper.OnIabSetupFinishedListener,
        IabHelper.QueryInventoryFinishedListener {
    /**
     * Log tag used by logFailure for its warnings.
     */
    private static final String TAG = "Purchase";

    /**
     * Private preferences file in which markFirstLaunch keeps its launch flag.
     */
    private static final String PREFS_NAME = "PURCHASE_ACTIVITY";
    private static final String KEY_HAS_LAUNCHED = "KEY_HAS_LAUNCHED";

    /**
     * Encoded Google Play public key; getPlayStoreKey decodes it with DECRYPT_KEY, and onCreate
     * hands the result to the helper under the Google store name.
     */
    private static final String PLAY_STORE_KEY_ENCODED =
            "KSt4dHsLIC1vVwhIWUZdI19DHSAkNH1rdHB+diNmDyR0fH8jJwV6dXMwJCJDagFqeHlEAg4FTBskB3FCcwZUVlt9YylvT0w4UQlWTmoSICR3XxVIBBtyTyJ8ehA3TkAfA2UGcjNfAhFQY1ciNFZ0eFMVBlV8AjlwVFgCL1MHFA4WLghJWFl3dxdFcT9dZg8LLBVURFYoEFIfAQIICRpSUClHZwkXE3xoRXppR1QFezF4GgEPABJfDgNWACAfQkxyZWp2VR9ETlM/AnNoHh5yYVV5QwxzBWY3M01YRQVKKQt6BDtRSHhALlZcSCc8EQtlB1IBYS5zDxx8YHIGElRgQ3AGVBlfXwIAa0h2LCJVWVI2BllpQHxWbyRVbhwObwYTIyMabFxYKQl8eFVTQ3RlDydeXlY1IXR+dAd2dhIEQ1BjRHlWVABQf2oMNkx5chZ1WXkDNT5HXw4jNGFHV0JgQlQORFxdfWNVUTpnRV0ZUhpqAi0OWX5wIFNSWi02AxNneGB4cSNmdic=";
    /**
     * Encoded public key for the second store, decoded by getXgenStoreKey and registered in
     * onCreate under the same store name used in the static block.
     */
    private static final String XGEN_STORE_KEY_ENCODED =
            "KSt4dHsLIC1vVwhIWUZdI19DHSAkNH1rdHB+diNmDyR0fH8jJwV6dXMwJCJGVFZpB1lXMj96TFYdI1NmfUUEDFB/WypgR3AQXTYAeV4lFwhrQAhdfxRbT1ZXWzYjV1F8DVdbZTN9AAB+A1UTUypSAXEJUQ5/RBEIVhl4IiplZFtXKkphdHZldgNQAjBAXhkbUBd6bGc1FS0CX1YNYX5jKR4FGzoMEEJMfgcHeDVaeQNtW3M3MAAFQ2s5EA1MWjlSf0dSJVBlSRoxVQtOBkt8eTdAQgMJXn0WNwNjXF82GDoaYgESXEdmCR5SHVsjLFNZdwhXbzJQBilqbW4oNwNdYQYyIlZFeFR6aH1MBwcFYxcvCHRcBER/BSN5ZQJaXV5XDjRpeVoDSipsQFp7REpeCCwEYSMjH2l4AgdceipYWAtATBkKIFNQVHUOTjRfRShRCQZ4ESVGRxQzVUgacHtJZ1J2bSB/W3EYFxZbYH4WLRBgYAtxQhpFUzJEGlUrFVRFY0Z4cSNmdic=";

    /**
     * Product IDs registered for Google Play in the static block, where each ID is mapped to
     * itself.
     */
    private static final String SKU_PINK = "character_pink";
    private static final String SKU_GRAY = "character_gray";
    private static final String SKU_WIG = "character_wig";
    private static final String SKU_INVISIBLE = "character_invisible";
    private static final String SKU_GOLD = "character_gold";

    /**
     * Product IDs registered for the second store, again with each ID mapped to itself.
     */
    private static final String SKU_PINK_ALT = "character_pink";
    private static final String SKU_GRAY_ALT = "character_gray";
    private static final String SKU_WIG_ALT = "character_wig";
    private static final String SKU_INVISIBLE_ALT = "character_invisible";
    private static final String SKU_GOLD_ALT = "character_gold";

    private static final String SKU_PINK_ALT2 = "character_pink";
    private static final String SKU_GRAY_ALT2 = "character_gray";
    private static final String SKU_WIG_ALT2 = "character_wig";
    private static final String SKU_INVISIBLE_ALT2 = "character_invisible";
    private static final String SKU_GOLD_ALT2 = "character_gold";

    /**
     * Request code that identifies the purchase flow's activity result.
     */
    static final int PURCHASE_REQUEST_CODE = 10001;

    /**
     * Key bytes StringCipher uses to decode both store keys.
     */
    private static final byte[] DECRYPT_KEY =
            "DECRYPT_KEY_PLACEHOLDER".getBytes();

    SoundManager soundManager;
    CharacterManager productManager;
    /**
     * Set in onCreate and nulled in onDestroy. Every IAB callback reads null as "screen gone" and
     * returns without touching views or the database.
     */
    OpenIabHelper iabHelper;
    /**
     * Latest successful inventory result. It stays null until onQueryInventoryFinished succeeds,
     * so a refresh before then shows only owned characters.
     */
    Inventory inventory;
    OrderLogDao orderLogDao;
    DeveloperPayloadLogDao developerPayloadLogDao;

    static {
        OpenIabHelper.enableDebugLogging(false);

        /* Google Playにおける商品IDを設定 */
        Map<String, String> playStoreMap = OpenIabHelper.getAllStoreSkus(OpenIabHelper.NAME_GOOGLE);
        // The SKU table lives in OpenIabHelper's static state, so these mappings are added only
        // while Google Play has none registered.
        if (playStoreMap.size() == 0) {
            OpenIabHelper.mapSku(SKU_PINK, OpenIabHelper.NAME_GOOGLE, SKU_PINK);
            OpenIabHelper.mapSku(SKU_GRAY, OpenIabHelper.NAME_GOOGLE, SKU_GRAY);
            OpenIabHelper.mapSku(SKU_WIG, OpenIabHelper.NAME_GOOGLE, SKU_WIG);
            OpenIabHelper.mapSku(SKU_INVISIBLE, OpenIabHelper.NAME_GOOGLE, SKU_INVISIBLE);
            OpenIabHelper.mapSku(SKU_GOLD, OpenIabHelper.NAME_GOOGLE, SKU_GOLD);
        }

        /* xgenにおける商品IDを設定 */
        Map<String, String> xgenStoreMap = OpenIabHelper.getAllStoreSkus("com.mobiroo.xgen");
        // Same guard for the second store: its mappings are registered only when that store has
        // none yet.
        if (xgenStoreMap.size() == 0) {
            OpenIabHelper.mapSku(SKU_PINK_ALT, "com.mobiroo.xgen", SKU_PINK_ALT);
            OpenIabHelper.mapSku(SKU_GRAY_ALT, "com.mobiroo.xgen", SKU_GRAY_ALT);
            OpenIabHelper.mapSku(SKU_WIG_ALT, "com.mobiroo.xgen", SKU_WIG_ALT);
            OpenIabHelper.mapSku(SKU_INVISIBLE_ALT, "com.mobiroo.xgen", SKU_INVISIBLE_ALT);
            OpenIabHelper.mapSku(SKU_GOLD_ALT, "com.mobiroo.xgen", SKU_GOLD_ALT);
        }
    }

    /**
     * Handed to the fragment in refreshProducts together with purchaseCallback and a new
     * PurchaseListenerImpl; all three are built with this activity.
     */
    private Callback<Long> selectionCallback = new SelectionCallbackImpl(this);

    Callback<Long> purchaseCallback = new PurchaseCallbackImpl(this);

    /**
     * The first entry stores true; on later entries the read returns true and the write is
     * skipped.
     */
    private void markFirstLaunch() {
        PreferenceStore store = new PreferenceStore(getSharedPreferences(PREFS_NAME, MODE_PRIVATE));
        if (!store.getBoolean(KEY_HAS_LAUNCHED, false)) {
            store.putBooleanAndCommit(KEY_HAS_LAUNCHED, true);
        }
    }

    /**
     * 商品IDの一覧を取得する。
     * @return 商品IDの一覧
     */
    List<String> collectSkus() {
        List<CharacterProduct> products = productManager.loadAllCharacters();
        List<String> skus = new ArrayList<>();
        for (CharacterProduct product : products) {
            // Characters with an empty SKU are left out of the inventory query. For example, SKUs
            // ["", pink, gold] yield [pink, gold].
            if (!product.getSku().equals("")) {
                skus.add(product.getSku());
            }
        }
        return skus;
    }

    /**
     * 課金アクション記録を生成
     * @param now 実行日時
     * @param purchase 購入
     * @param result 処理結果
     * @param status 購入ステータス
     * @return 課金アクション記録
     */
    OrderLog createOrderLog(
            final long now, final Purchase purchase, final IabResult result, final OrderStatus status) {
        // purchase may be null, as onIabPurchaseFinished logs failures with whatever it received.
        // In that case every purchase-derived column is null, but the response code and status are
        // still stored. result must be non-null.
        String developerPayload = purchase == null ? null : purchase.getDeveloperPayload();
        String sku = purchase == null ? null : purchase.getSku();
        int response = result.getResponse();
        String originalJson = purchase == null ? null : purchase.getOriginalJson();
        String signature = purchase == null ? null : purchase.getSignature();
        int orderStatus = status.getValue();

        // The null first argument leaves the row ID for the DAO to assign on insert.
        return new OrderLog(
                null,
                now,
                developerPayload,
                sku,
                response,
                originalJson,
                signature,
                orderStatus);
    }

    void setWaitingVisible(boolean visible) {
        // GONE also removes the overlay from layout, not just from view.
        findViewById(R.id.view_waiting).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 購入のログを出力する
     * @param message ログメッセージ
     */
    void logFailure(final String message) {
        Log.w(TAG, message);
        // Hiding the waiting overlay here means every failure path also ends the waiting state.
        setWaitingVisible(false);
    }

    /**
     * 在庫情報の商品詳細一覧に商品IDが含まれているか判定する。
     * @param inventory 在庫情報
     * @param sku 商品ID
     * @return 商品詳細一覧に商品IDが含まれていれば true, そうでなければ false
     */
    boolean hasSkuDetails(final Inventory inventory, final String sku) {
        // A null inventory, from a failed setup or query, counts as having no details, so
        // refreshProducts can run before any successful query.
        return inventory != null && inventory.getSkuDetails(sku) != null;
    }

    /**
     * 購入の確認メッセージを保存しているかどうかを返す。
     * @param purchase 購入
     * @return 保存されているならtrue そうでないならfalse
     */
    boolean isPurchaseRecorded(final Purchase purchase) {
        // A purchase counts as verified only when its developer payload already exists in the
        // payload log; a count of zero means unverified. purchase must be non-null.
        String developerPayload = purchase.getDeveloperPayload();
        WhereCondition where = DeveloperPayloadLogDao.Properties.DeveloperPayload.eq(developerPayload);
        return developerPayloadLogDao.queryBuilder().where(where).count() != 0;
    }

    /**
     * プロダクト情報のフラグメントの表示を更新する
     */
    void refreshProducts() {
        setWaitingVisible(false);

        List<CharacterProduct> products = productManager.loadAllCharacters();
        List<CharacterProduct> displayProducts = new ArrayList<>();
        Map<String, String> priceMap = new HashMap<>();
        for (CharacterProduct product : products) {
            // A character is shown when it is owned or when the store returned details for its
            // SKU, and only unowned ones get a price. For example, with pink owned, gold unowned
            // with details and wig unowned without: display [pink, gold], priceMap {gold: its
            // price}.
            if (product.isOwned() || hasSkuDetails(inventory, product.getSku())) {
                displayProducts.add(product);
                if (!product.isOwned()) {
                    String sku = product.getSku();
                    // Reaching this line means hasSkuDetails returned true, so inventory and the
                    // SKU's details are both non-null.
                    String price = inventory.getSkuDetails(sku).getPrice();
                    priceMap.put(sku, price);
                }
            }
        }
        CharacterProduct selectedProduct = productManager.getCurrentCharacter();

        FragmentManager manager = getSupportFragmentManager();
        // The layout must hold a PurchaseCharacterFragment under this ID; it receives fresh lists
        // and callbacks on each refresh.
        PurchaseCharacterFragment fragment = (PurchaseCharacterFragment)
                manager.findFragmentById(R.id.fragment_purchase);
        fragment.setData(
                displayProducts,
                selectedProduct,
                priceMap,
                selectionCallback,
                purchaseCallback,
                new PurchaseListenerImpl(this));
    }

    /**
     * エラーメッセージ出力と画面の再描画
     * @param message エラーメッセージ
     */
    void showErrorAndRefresh(String message) {
        // Hides the overlay via logFailure, then redraws with whatever inventory is held, which
        // may be null and so show only owned characters.
        logFailure(message);
        refreshProducts();
    }

    String getPlayStoreKey() {
        return StringCipher.decrypt(PLAY_STORE_KEY_ENCODED, DECRYPT_KEY);
    }

    String getXgenStoreKey() {
        return StringCipher.decrypt(XGEN_STORE_KEY_ENCODED, DECRYPT_KEY);
    }

    /**
     * Results go to the helper first, which completes the purchase flow and reports to
     * onIabPurchaseFinished; results it does not claim go to the base class. Once the helper is
     * disposed, the result is dropped.
     */
    @Override
    protected void onActivityResult(
            final int requestCode, final int resultCode, final Intent data) {
        // 課金処理が始まってからIabHelperを解放してしまった場合
        if (iabHelper == null) {
            return;
        }

        // Pass on the activity result to the helper for handling
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @CalledFromView
    public void onClick(View v) {
        // Only these three view IDs are handled; clicks on any other view do nothing.
        switch (v.getId()) {
            case R.id.button_back:
                // The back sound plays before finish; onDestroy then stops the sound loop and
                // disposes the helper.
                soundManager.playRawResource("back");
                finish();
                break;
            case R.id.text_view_pay_contents_terms:
                startActivity(SimpleWebViewActivity.createPayContentsTermsIntent(this));
                break;
            case R.id.text_view_commercial_law:
                startActivity(SimpleWebViewActivity.createCommercialLawIntent(this));
                break;
        }
    }

    @Override
    public void onConsumeFinished(final Purchase purchase, final IabResult result) {
        // 画面遷移をした場合
        if (iabHelper == null) {
            return;
        }
        // The screen is refreshed, then a Consumed row is written whether or not result reports
        // success; the stored response code tells the two apart.
        refreshProducts();
        OrderLog orderLog = createOrderLog(
                System.currentTimeMillis(),
                purchase,
                result,
                OrderStatus.Consumed);
        orderLogDao.insert(orderLog);
    }

    @Override
    public void onConsumeMultiFinished(
            final List<Purchase> purchases, final List<IabResult> results) {
        // 画面遷移をした場合
        if (iabHelper == null) {
            return;
        }

        // purchases and results are parallel lists from the helper. Only successful consumptions
        // get a Consumed row, and failed ones are not logged.
        for (int i = 0; i < purchases.size(); i++) {
            if (results.get(i).isSuccess()) {
                Purchase purchase = purchases.get(i);
                IabResult result = results.get(i);
                OrderLog orderLog = createOrderLog(
                        System.currentTimeMillis(),
                        purchase,
                        result,
                        OrderStatus.Consumed);
                orderLogDao.insert(orderLog);
            }
        }
        // One refresh after all rows are written, which also hides the waiting overlay shown since
        // onCreate.
        refreshProducts();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // テーマとレイアウト
        ResourceHelper rh = new ResourceHelper(this);
        AppSettings appSettings = AppSettings.getInstance();
        // The theme is set before setContentView so the inflated views use it.
        setTheme(rh.getThemeId(appSettings.getThemeId()));
        setContentView(R.layout.activity_purchase_character);
        // The top and bottom images both use the background chosen in the app settings.
        findViewById(R.id.image_view_top).setBackgroundResource(
                rh.getDrawableId(appSettings.getBackgroundId()));
        findViewById(R.id.image_view_bottom).setBackgroundResource(
                rh.getDrawableId(appSettings.getBackgroundId()));

        // データ
        DaoSession daoSession = Application.getInstance().getDaoSession();
        productManager = new CharacterManager(this, daoSession);
        soundManager = Application.getInstance().getSoundManager();
        // onDestroy stops this loop using the same two names.
        soundManager.startLoop("turn", "voice_emphasis");
        orderLogDao = daoSession.getOrderLogDao();
        developerPayloadLogDao = daoSession.getDeveloperPayloadLogDao();
        // Keys are stored by store name, matching the names used for the SKU mappings; verifyMode
        // is passed to OpenIAB as is.
        Map<String, String> keys = new HashMap<>();
        keys.put(OpenIabHelper.NAME_GOOGLE, getPlayStoreKey());
        keys.put("com.mobiroo.xgen", getXgenStoreKey());
        OpenIabHelper.Options options = new OpenIabHelper.Options();
        options.storeKeys = keys;
        options.verifyMode = 2;
        iabHelper = new OpenIabHelper(this, options);
        // Setup runs asynchronously and continues in onIabSetupFinished. The overlay shown next
        // stays until refreshProducts or logFailure hides it.
        iabHelper.startSetup(this);
        setWaitingVisible(true);

        // データ初期化
        markFirstLaunch();
    }

    @Override
    protected void onDestroy() {
        // Later IAB callbacks check for this null, so they stop without touching the finished
        // activity.
        super.onDestroy();

        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }

        // サウンド
        soundManager.stopLoop("turn", "voice_emphasis");
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        // 画面遷移をした場合
        if (iabHelper == null) {
            return;
        }

        if (result.isFailure()) { // 課金処理結果が失敗
            // Failure path: a warning is logged and an ErroredOrCanceled row written, and nothing
            // is unlocked.
            logFailure("failed purchased");
            OrderLog orderLog = createOrderLog(
                    System.currentTimeMillis(),
                    purchase,
                    result,
                    OrderStatus.ErroredOrCanceled);
            orderLogDao.insert(orderLog);
        } else if (!isPurchaseRecorded(purchase)) { // 確認済みの確認メッセージがない
            // A successful result whose payload is missing from the payload log is treated as
            // unverified. Nothing is unlocked and the item is not consumed.
            logFailure("failed verifying");
            OrderLog orderLog = createOrderLog(
                    System.currentTimeMillis(),
                    purchase,
                    result,
                    OrderStatus.VerifyErrored);
            orderLogDao.insert(orderLog);
        } else {
            // Success order: unlock and select the character, track it, start consumption, then
            // log Purchased. onConsumeFinished later refreshes the screen and logs Consumed.
            String sku = purchase.getSku();
            productManager.unlockCharacter(sku);

            CharacterProduct product = productManager.findCharacter(sku);
            productManager.setCurrentCharacter(product);

            // Analytics
            AnalyticsTracker analyticsTracker =
                    ((Application) getApplication()).getAnalyticsTracker();
            analyticsTracker.trackPurchase(product);

            // 課金アイテム消費
            iabHelper.consumeAsync(purchase, this);

            OrderLog orderLog = createOrderLog(
                    System.currentTimeMillis(),
                    purchase,
                    result,
                    OrderStatus.Purchased);
            orderLogDao.insert(orderLog);
        }
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        // 画面遷移をした場合
        if (iabHelper == null) {
            return;
        }

        if (result.isFailure()) { // セットアップ失敗
            showErrorAndRefresh("failed setup");
            return;
        }

        // true asks for product details along with purchases, which refreshProducts needs for
        // prices; collectSkus supplies the IDs to query.
        iabHelper.queryInventoryAsync(
                true,
                collectSkus(),
                this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Reports the purchase screen on each resume, not just on first creation.
        AnalyticsTracker analyticsTracker =
                ((Application) getApplication()).getAnalyticsTracker();
        analyticsTracker.trackScreen(AnalyticsScreen.PURCHASE);
    }

    @Override
    public void onQueryInventoryFinished(
            final IabResult result, final Inventory inventory) {
        // 画面遷移をした場合
        if (iabHelper == null) {
            return;
        }

        if (result.isFailure()) { // 在庫情報の取得が失敗
            showErrorAndRefresh("failed getting inventory");
            return;
        }

        // Kept for refreshProducts. Held purchases are consumed before anything is shown, and
        // onConsumeMultiFinished then refreshes, so the overlay stays until consumption ends; with
        // no held purchases the screen refreshes at once.
        this.inventory = inventory;
        List<Purchase> purchases = inventory.getAllPurchases();
        if (purchases.isEmpty()) {
            refreshProducts();
        } else {
            iabHelper.consumeAsync(purchases, this);
        }
    }
}
