/*
 * Value object for one page view, holding the page URL and its creation time under the Gson keys
 * page_url and created_at. toString gives a readable form for logs.
 */
package jp.co.alvador.trimtab_frame.analytics;

import com.google.gson.annotations.SerializedName;

public class PageView {

    @SerializedName("page_url") private final String pageUrl;

    @SerializedName("created_at") private final long createdAt;

    public PageView(String pageUrl) {
        this.pageUrl = pageUrl;

        // Epoch milliseconds at construction.
        this.createdAt = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "PageView [PageUrl=" + this.pageUrl
            + ", CreatedAt=" + this.createdAt
            + "]"
            ;
    }
}
