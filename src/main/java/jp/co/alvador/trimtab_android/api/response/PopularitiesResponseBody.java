/*
 * Gson target for the popularities reply, turning the JSON items array into a list of Popularity.
 */
package jp.co.alvador.trimtab_android.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.co.alvador.trimtab_android.entity.Popularity;

import org.jetbrains.annotations.Nullable;

public final class PopularitiesResponseBody {
    @Expose
    @SerializedName("items")
    @Nullable
    private List<Popularity> items;

    /**
     * Returns null, not an empty list, when items is absent from the parsed reply.
     */
    @Nullable
    public final List<Popularity> getItems() {
        return this.items;
    }
}
