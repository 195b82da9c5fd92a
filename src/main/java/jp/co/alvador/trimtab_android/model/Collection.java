package jp.co.alvador.trimtab_android.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import jp.co.alvador.trimtab_android.util.AppUtil;

/**
 * Parcelable item whose title, description and images are looked up by resource name each time
 * they are requested.
 */
public class Collection implements Parcelable {
    public static final Parcelable.Creator<Collection> CREATOR = new CollectionCreator();
    private Context context;
    private final int id;
    private final String titleKey;
    private final String descriptionKey;
    private final String code;
    private final String imageKey;
    private final String thumbnailKey;
    private int position;

    public Collection(Context context, int id, String titleKey, String descriptionKey,
                      String code, String imageKey, String thumbnailKey, int position) {
        this.context = context;
        this.id = id;
        this.titleKey = titleKey;
        this.descriptionKey = descriptionKey;
        this.code = code;
        this.imageKey = imageKey;
        this.thumbnailKey = thumbnailKey;
        this.position = position;
    }

    /**
     * A Context cannot go through a Parcel, so it is null here; setContext must be called before
     * any method that reads resources, or they throw NullPointerException.
     */
    private Collection(Parcel parcel) {
        this.context = null;
        this.id = parcel.readInt();
        this.titleKey = parcel.readString();
        this.descriptionKey = parcel.readString();
        this.code = parcel.readString();
        this.imageKey = parcel.readString();
        this.thumbnailKey = parcel.readString();
        // Read order must match the write order in writeToParcel exactly.
        this.position = parcel.readInt();
    }

    /**
     * Package-visible entry to the private parcel constructor; the byte argument is ignored.
     */
    Collection(Parcel parcel, byte b) {
        this(parcel);
    }

    @Override
    public int describeContents () {
        return 0;
    }

    @Override
    public void writeToParcel (Parcel parcel, int flags) {
        // This field order is the parcel format read back by Collection(Parcel); change both
        // together.
        parcel.writeInt(this.id);
        parcel.writeString(this.titleKey);
        parcel.writeString(this.descriptionKey);
        parcel.writeString(this.code);
        parcel.writeString(this.imageKey);
        parcel.writeString(this.thumbnailKey);
        parcel.writeInt(this.position);
    }

    private int getStringResourceId(String key) {
        // Looks up the name in a fixed package rather than context.getPackageName(); getIdentifier
        // returns 0 when nothing matches, and getString(0) then throws
        // Resources.NotFoundException.
        return this.context.getResources()
                .getIdentifier(key, "string", "jp.co.alvador.trimtab_android");
    }

    private Bitmap decodeBitmap(int resourceId, int reqWidth, int reqHeight) {
        return AppUtil.decodeSampledBitmap(this.context.getResources(), resourceId, reqWidth, reqHeight);
    }

    private int getDrawableResourceId(String key) {
        return this.context.getResources().getIdentifier(key, "drawable", "jp.co.alvador.trimtab_android");
    }

    public final int getId() {
        return this.id;
    }

    public final Bitmap loadImage(int reqWidth, int reqHeight) {
        int resourceId = getDrawableResourceId(this.imageKey);
        return decodeBitmap(resourceId, reqWidth, reqHeight);
    }

    /**
     * position is the only field that can change after construction.
     */
    public final void setPosition(int position) {
        this.position = position;
    }

    public final void setContext (Context context) {
        this.context = context;
    }

    public final Bitmap loadThumbnail (int reqWidth, int reqHeight) {
        int resourceId = getDrawableResourceId(this.thumbnailKey);
        return decodeBitmap(resourceId, reqWidth, reqHeight);
    }

    public final String getTitle() {
        return this.context.getResources().getString(getTitleResourceId());
    }

    public final int getTitleResourceId () {
        return getStringResourceId(this.titleKey);
    }

    public final String getDescription() {
        return this.context.getResources().getString(getDescriptionResourceId());
    }

    public final int getDescriptionResourceId() {
        return getStringResourceId(this.descriptionKey);
    }

    public final String getCode() {
        return this.code;
    }

    public final int getPosition() {
        return this.position;
    }
}
