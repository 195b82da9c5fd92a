/*
 * Snapshot of one analytics event that TrackEventTask serializes with Gson for its debug log. The
 * SerializedName annotations fix the JSON keys, so createdAt is written as created_at.
 */
package jp.co.alvador.trimtab_frame.analytics;

import com.google.gson.annotations.SerializedName;

public class EventPayload {

    @SerializedName("category") private final String category;

    @SerializedName("action") private final String action;

    @SerializedName("label") private final String label;

    @SerializedName("value") private final int value;

    @SerializedName("created_at") private final long createdAt;

    public EventPayload(String category, String action, String label, int value) {
        this.category = category;
        this.action = action;
        this.label = label;
        this.value = value;

        // Creation time in epoch milliseconds, taken when TrackEventTask runs on the worker
        // thread, not when the event was queued.
        this.createdAt = System.currentTimeMillis();


    }

    @Override
    public String toString() {
        return "Event [Category=" + this.category
            + ", Action=" + this.action
            + ", Label=" + this.label
            + ", Value=" + this.value
            + ", CreatedAt=" + this.createdAt
            + "]"
            ;
    }
}
