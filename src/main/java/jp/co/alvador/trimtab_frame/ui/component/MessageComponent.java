package jp.co.alvador.trimtab_frame.ui.component;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import jp.co.alvador.trimtab_android.Application;
import jp.co.alvador.trimtab_core.util.UserStore;
import jp.co.alvador.trimtab_frame.analytics.AnalyticsFacade;
import jp.co.alvador.trimtab_frame.dao.MessageMaster;
import jp.co.alvador.trimtab_frame.dao.MessageState;
import jp.co.alvador.trimtab_frame.dao.MessageStateDao;
import jp.co.alvador.trimtab_frame.ui.fragment.DemographicDialogFragment;
import jp.co.alvador.trimtab_frame.util.RecommendedAppsManager;
import jp.co.alvador.trimtab_frame.util.ResourceHelper;

/**
 * The character's speech bubble on the home screen (l_home_message). The messages are the rows of
 * message_master with their message_state: a message shows while its status is not hidden, in the
 * layout, background and text its master row names. Each tap on the character moves on to the
 * next shown message along next_id; a tap on the bubble counts a click, hides a one-shot message
 * and acts by the message's tag: recommend_init asks for the demographics (once) and starts the
 * recommended applications, recommend opens the store page of a recommended application, twitter
 * and facebook share the app there.
 */
public class MessageComponent implements Component {

    public interface MessageComponentListener {
        void onClickMessage(View view);
    }

    static final int STATUS_HIDDEN = 0;
    static final int STATUS_SHOWN = 1;
    static final long RECOMMEND_ID = 2L;
    static final String TAG_RECOMMEND_INIT = "recommend_init";
    static final String TAG_RECOMMEND = "recommend";
    static final String TAG_TWITTER = "twitter";
    static final String TAG_FACEBOOK = "facebook";
    static final String DEMOGRAPHIC_DIALOG_TAG = "Demographic";
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=%s";

    private final Activity activity;
    private final ResourceHelper resources;
    private final MessageStateDao stateDao;
    private MessageState current;
    private boolean suppressed;

    /**
     * @param listener the home activity, whose l_home_message holds the bubble. The collection
     *                 handler and the character image are the home screen's; no message uses them.
     */
    public MessageComponent(MessageComponentListener listener, ActionHandler actionHandler,
            CharacterImageComponent characterImage) {
        this.activity = (Activity) listener;
        this.resources = new ResourceHelper(activity);
        this.stateDao = Application.getInstance().getDaoSession().getMessageStateDao();
    }

    /**
     * The recommendation message shows once recommended applications have been fetched and one of
     * them is not installed yet.
     */
    private void syncRecommendState() {
        MessageState recommend = stateDao.load(RECOMMEND_ID);
        if (recommend == null) {
            return;
        }
        RecommendedAppsManager manager = RecommendedAppsManager.getInstance(activity);
        boolean available = manager.isUpdateExecuted() && !manager.isUpdating()
                && !manager.getRecommendedApps(1).isEmpty();
        int status = available ? STATUS_SHOWN : STATUS_HIDDEN;
        if (recommend.getStatus() != status) {
            recommend.setStatus(status);
            recommend.update();
        }
    }

    /**
     * Moves on to the message after the current one along next_id, skipping hidden ones; at the
     * end of the chain (next_id 0), or with no current message, the first shown message by id.
     */
    public void updateMessage() {
        syncRecommendState();
        List<MessageState> shown = stateDao.queryBuilder()
                .where(MessageStateDao.Properties.Status.notEq(STATUS_HIDDEN))
                .orderAsc(MessageStateDao.Properties.Id).list();
        MessageState next = null;
        if (current != null) {
            int nextId = current.getMessageMaster().getNextId();
            int guard = 0;
            while (nextId != 0 && next == null && guard++ < 100) {
                MessageState candidate = stateDao.load((long) nextId);
                if (candidate == null) {
                    break;
                }
                if (candidate.getStatus() != STATUS_HIDDEN) {
                    next = candidate;
                } else {
                    nextId = candidate.getMessageMaster().getNextId();
                }
            }
        }
        if (next == null && !shown.isEmpty()) {
            next = shown.get(0);
        }
        current = next;
    }

    /**
     * Puts the current message into the bubble; with none, or while suppressed, the bubble hides.
     */
    public void showMessage() {
        ViewGroup holder = (ViewGroup) activity.findViewById(resources.getIdId("l_home_message"));
        holder.removeAllViews();
        if (current == null || suppressed) {
            holder.setVisibility(View.GONE);
            return;
        }
        MessageMaster master = current.getMessageMaster();
        View view = LayoutInflater.from(activity).inflate(
                resources.getLayoutId(master.getViewResource()), holder, false);
        view.setBackgroundResource(resources.getDrawableId(master.getBackgroundImageResource()));
        if (master.getTextResource() != null && view instanceof TextView) {
            ((TextView) view).setText(resources.getStringId(master.getTextResource()));
        }
        view.setTag(master.getTag());
        holder.addView(view);
        holder.setVisibility(View.VISIBLE);
    }

    /**
     * While suppressed (the notice view covers the place), the bubble stays hidden.
     */
    public void setSuppressed(boolean suppressed) {
        if (this.suppressed != suppressed) {
            this.suppressed = suppressed;
            showMessage();
        }
    }

    /**
     * The message is dropped on each resume; it comes back when the character is touched.
     */
    @Override
    public void onResume() {
        current = null;
        showMessage();
    }

    public void onClickMessage(View view) {
        if (current == null) {
            return;
        }
        MessageMaster master = current.getMessageMaster();
        current.setClickCount(current.getClickCount() + 1);
        if (master.getIsOneShot()) {
            current.setStatus(STATUS_HIDDEN);
        }
        current.update();
        AnalyticsFacade.trackEvent(activity, AnalyticsFacade.SCREEN_HOME, master.getAnalyticsAction());

        String tag = master.getTag();
        if (TAG_RECOMMEND_INIT.equals(tag)) {
            if (UserStore.hasDemographics(activity)) {
                startRecommendation();
            } else {
                new DemographicDialogFragment().show(
                        ((FragmentActivity) activity).getSupportFragmentManager(),
                        DEMOGRAPHIC_DIALOG_TAG);
            }
        } else if (TAG_RECOMMEND.equals(tag)) {
            openRecommendedApp();
        } else if (TAG_TWITTER.equals(tag) || TAG_FACEBOOK.equals(tag)) {
            share(tag);
        }

        if (master.getIsOneShot()) {
            updateMessage();
            showMessage();
        }
    }

    /**
     * The demographics are stored: the recommendation they were asked for starts.
     */
    public void onDemographicsRegistered() {
        startRecommendation();
    }

    private void startRecommendation() {
        RecommendedAppsManager manager = RecommendedAppsManager.getInstance(activity);
        manager.enableUpdate();
        manager.startUpdate();
    }

    private void openRecommendedApp() {
        RecommendedAppsManager manager = RecommendedAppsManager.getInstance(activity);
        List<RecommendedAppsManager.RecommendedApp> apps = manager.getRecommendedApps(1);
        if (apps.isEmpty()) {
            return;
        }
        String packageName = apps.get(0).getPackageName();
        manager.recordClick(packageName);
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(String.format(STORE_URL, packageName))));
    }

    /**
     * Shares the app's store page with the app of that name; without it installed, opens the page.
     */
    private void share(String appName) {
        String url = String.format(STORE_URL, activity.getPackageName());
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, url);
        for (ResolveInfo info : activity.getPackageManager()
                .queryIntentActivities(send, 0)) {
            if (info.activityInfo.packageName.contains(appName)) {
                send.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                activity.startActivity(send);
                return;
            }
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
