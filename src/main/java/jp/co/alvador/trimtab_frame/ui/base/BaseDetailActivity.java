package jp.co.alvador.trimtab_frame.ui.base;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_frame.AppConfig;
import jp.co.alvador.trimtab_frame.model.AppSettings;
import jp.co.alvador.trimtab_frame.model.Collection;
import jp.co.alvador.trimtab_frame.util.ResourceHelper;
import jp.co.alvador.trimtab_frame.util.ThumbnailUtil;

/**
 * Base of the collection detail screens: shows the collection of the intent (picture and tips) in
 * the collection_detail_dialog layout over the theme background, shares it to Facebook, Twitter
 * or LINE and closes.
 */
public abstract class BaseDetailActivity extends BaseActivity {

    protected static final String EXTRA_COLLECTION =
            "jp.co.alvador.trimtab_android.activity.extra.COLLECTION";

    private static final String LINE_SHARE_URL = "http://line.naver.jp/msg/text/%s";

    protected Collection collection;

    /** The collection's page on the server; the share text ends with it. */
    private String shareUrl;
    private String shareText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set before any findViewById, here and in the subclasses.
        setContentView(R.layout.collection_detail_dialog);
        ResourceHelper resources = new ResourceHelper(getApplicationContext());
        findViewById(R.id.ll_collection_detail_background).setBackgroundResource(
                resources.getDrawableId(AppSettings.getCurrent().getBackgroundImageResource()));

        Bundle extras = getIntent().getExtras();
        if (extras == null || !extras.containsKey(EXTRA_COLLECTION)) {
            throw new IllegalArgumentException("Argument doesn't have collection information.");
        }
        collection = (Collection) extras.getSerializable(EXTRA_COLLECTION);

        int nameId = resources.getStringId(collection.getNameKey());
        int tipsId = resources.getStringId(collection.getTipsKey());
        shareUrl = AppConfig.BASE_URL + collection.getUrlPath();
        // share_comment takes the name, the tips and the URL, in this order.
        shareText = getString(R.string.share_comment, getString(nameId), getString(tipsId), shareUrl);

        int size = getResources().getDimensionPixelSize(R.dimen.dialog_collection_image_size);
        ((ImageView) findViewById(R.id.iv_collection_detail_character)).setImageBitmap(
                ThumbnailUtil.createThumbnail(getResources(),
                        resources.getDrawableId(collection.getImageKey()), size, size));
        ((TextView) findViewById(R.id.ftv_collection_detail_tips)).setText(tipsId);

        findViewById(R.id.iv_collection_detail_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(createShareIntent("facebook"));
            }
        });
        findViewById(R.id.iv_collection_detail_twitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(createShareIntent("twitter"));
            }
        });
        findViewById(R.id.iv_collection_detail_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(String.format(LINE_SHARE_URL, Uri.encode(shareText)))));
            }
        });
        findViewById(R.id.iv_collection_detail_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSoundManager.playRawResource("collection_back");
                finish();
            }
        });
    }

    /**
     * A send intent for the installed app whose activity name contains the given name; without
     * one, an intent that opens the share URL.
     */
    private Intent createShareIntent(String activityName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        intent.setType("text/plain");
        for (ResolveInfo info : getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY)) {
            if (info.activityInfo.name.contains(activityName)) {
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                return intent;
            }
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSoundManager.loadRawResources("collection_back");
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSoundManager.unloadRawResources("collection_back");
    }
}
