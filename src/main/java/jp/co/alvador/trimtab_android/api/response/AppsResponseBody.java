/*
 * Gson target for the apps reply: the JSON items array fills a list of RecommendApp, read back
 * through getItems.
 */
package jp.co.alvador.trimtab_android.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.co.alvador.trimtab_android.entity.RecommendApp;

import org.jetbrains.annotations.Nullable;

public final class AppsResponseBody {
    @Expose
    @SerializedName("items")
    @Nullable
    private List<RecommendApp> items;

    /**
     * Null when the reply carries no items key, since Gson leaves the field unset.
     */
    @Nullable
    public final List<RecommendApp> getItems() {
        return this.items;
    }
}
