package jp.co.alvador.trimtab_frame.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_frame.model.Collection;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollectionDetailActivityTest {

    @Test
    public void showsTheCollectionAndSharesItToTwitterFacebookAndLine() {
        // Twitter is installed, Facebook is not.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.composer.ComposerActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, twitter);

        Collection airplane = Collection.getAll().get(0);
        Intent intent = CollectionDetailActivity.newIntent(RuntimeEnvironment.getApplication(), airplane);
        CollectionDetailActivity activity = Robolectric.buildActivity(CollectionDetailActivity.class, intent).setup().get();

        TextView name = (TextView) activity.findViewById(R.id.ftv_collection_detail_name);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals("Airplane", name.getText().toString());
        assertEquals(activity.getString(R.string.collection_tips_airplane),
                ((TextView) activity.findViewById(R.id.ftv_collection_detail_tips)).getText().toString());
        ImageView picture = (ImageView) activity.findViewById(R.id.iv_collection_detail_character);
        assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_collection_detail_new).getVisibility());
        // The whole tip shows, and the three share buttons share the row.
        TextView tips = (TextView) activity.findViewById(R.id.ftv_collection_detail_tips);
        assertTrue(tips.getLayout().getHeight() <= tips.getHeight() - tips.getTotalPaddingTop()
                - tips.getTotalPaddingBottom());
        int lineWidth = activity.findViewById(R.id.iv_collection_detail_line).getWidth();
        assertTrue(lineWidth > 0);
        assertEquals(activity.findViewById(R.id.iv_collection_detail_facebook).getWidth(), lineWidth, 1);

        String text = "I got Airplane! " + activity.getString(R.string.collection_tips_airplane)
                + " http://127.0.0.1:6010/airplane";
        activity.findViewById(R.id.iv_collection_detail_twitter).performClick();
        Intent tweet = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertEquals("com.twitter.composer.ComposerActivity", tweet.getComponent().getClassName());
        assertEquals(text, tweet.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.iv_collection_detail_facebook).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://127.0.0.1:6010/airplane", page.getDataString());

        activity.findViewById(R.id.iv_collection_detail_line).performClick();
        Intent line = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://line.naver.jp/msg/text/" + Uri.encode(text), line.getDataString());

        activity.findViewById(R.id.iv_collection_detail_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
