package jp.co.alvador.trimtab_frame.model;

import android.content.Context;

import jp.co.alvador.trimtab_frame.dao.CharacterMaster;
import jp.co.alvador.trimtab_frame.dao.CharacterState;
import jp.co.alvador.trimtab_frame.util.ResourceHelper;

/**
 * A character: its master row (sku, name, description, the four level images) joined with its
 * state row (owned or not). The sku is empty for a character that is not sold. Resource names are
 * resolved in the app's package; a name that does not resolve gives 0.
 */
public class CharacterProduct {
    private final CharacterState state;
    private final ResourceHelper resources;

    public CharacterProduct(CharacterState state, Context context) {
        this.state = state;
        this.resources = new ResourceHelper(context);
    }

    private CharacterMaster getMaster() {
        return state.getCharacterMaster();
    }

    public CharacterState getState() {
        return state;
    }

    /** The id of the state row, which is also the id of its master row. */
    public long getId() {
        return state.getId();
    }

    public String getSku() {
        return getMaster().getSku();
    }

    public boolean isOwned() {
        return state.getIsOwned();
    }

    public int getNameId() {
        return resources.getStringId(getMaster().getNameResource());
    }

    public int getDescriptionId() {
        return resources.getStringId(getMaster().getDescriptionResource());
    }

    public int getLevel1Image() {
        return resources.getDrawableId(getMaster().getLevel1ImageResource());
    }

    public int getLevel2Image() {
        return resources.getDrawableId(getMaster().getLevel2ImageResource());
    }

    public int getLevel3Image() {
        return resources.getDrawableId(getMaster().getLevel3ImageResource());
    }

    public int getLevel4Image() {
        return resources.getDrawableId(getMaster().getLevel4ImageResource());
    }
}
