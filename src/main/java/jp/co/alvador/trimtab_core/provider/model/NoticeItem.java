package jp.co.alvador.trimtab_core.provider.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * A notice; one tagged "version" announces the latest application version.
 */
public class NoticeItem {
    @SerializedName("notice_id")
    private String noticeId;
    private String tag;
    @SerializedName("noticed_at")
    private String noticedAt;
    private String version;
    private String title;
    @SerializedName("content_path")
    private String contentPath;

    public String getNoticeId() {
        return noticeId;
    }

    public String getTag() {
        return tag;
    }

    public String getNoticedAt() {
        return noticedAt;
    }

    public String getVersion() {
        return version;
    }

    public String getTitle() {
        return title;
    }

    public String getContentPath() {
        return contentPath;
    }

    /** {"notices": [...]} */
    public static class NoticeList {
        private List<NoticeItem> notices;

        public List<NoticeItem> getNotices() {
            return notices;
        }
    }
}
