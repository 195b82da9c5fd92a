/*
 * Shows the detail of one Collection that was passed in the launching intent. This class never
 * calls setContentView, so its view lookups depend on the layout and mCollection supplied by the
 * base CollectionActivity. On top of that, it makes the name text visible, fills it from the
 * collection's title resource and reports it to analytics under "CollectionDetail".
 */
package jp.co.alvador.trimtab_android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_android.analytics.AnalyticsTracker;
import jp.co.alvador.trimtab_android.model.Collection;
import jp.co.alvador.trimtab_android.ui.base.CollectionActivity;

/**
 * コレクションの詳細表示の画面
 */
public class CollectionDetailActivity extends CollectionActivity {

    /**
     * インテントを取得する.
     *
     * @param context    コンテキスト
     * @param collection コレクション
     * @return インテント
     */
    public static Intent createIntent(final Context context, final Collection collection) {
        // Callers should build the intent here so the extra key and the Collection value are
        // always set together.
        Intent intent = new Intent(context, CollectionDetailActivity.class);
        // putExtra with a custom object requires Collection to be Serializable or Parcelable.
        intent.putExtra("jp.co.alvador.trimtab_android.activity.extra.COLLECTION", collection);
        return intent;
    }


    @Override
    protected final String getAnalyticsCategory() {
        // Uses the same category string as the trackView call in onCreate.
        return "CollectionDetail";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first because the views and mCollection used below are not set
        // up in this class.
        super.onCreate(savedInstanceState);

        final TextView textView = (TextView) findViewById(R.id.ftv_collection_detail_name);
        // The name view is hidden unless made visible here, which lets this screen share a layout
        // with the acquisition screen.
        textView.setVisibility(View.VISIBLE);
        // getTitleResourceId returns a string resource ID, so setText resolves the localised
        // title.
        textView.setText(mCollection.getTitleResourceId());
        AnalyticsTracker.trackView(textView, "CollectionDetail", "name");
    }
}
