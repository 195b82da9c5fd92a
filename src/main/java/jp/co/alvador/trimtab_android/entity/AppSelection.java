/*
 * Mutable holder pairing a Theme with one chosen CharacterType, a list of CharacterType values,
 * and enabled and visible flags. The list given to the constructor or setCollections is kept by
 * reference, so addCollection and containsCollection work on that same list and its other holders
 * see the changes. A null list makes both list methods throw NullPointerException.
 */
package jp.co.alvador.trimtab_android.entity;

import java.util.List;

import jp.co.alvador.trimtab_android.character.CharacterType;
import jp.co.alvador.trimtab_android.character.Theme;

public class AppSelection {
    private Theme app;
    private CharacterType collection;
    private List<CharacterType> collections;
    private boolean enabled;
    private boolean visible;

    public AppSelection(Theme app, CharacterType collection, List<CharacterType> collections, boolean enabled,
            boolean visible) {
        this.app = app;
        this.collection = collection;
        this.collections = collections;
        this.enabled = enabled;
        this.visible = visible;
    }

    public Theme getApp() {
        return this.app;
    }

    /**
     * Replaces the whole list, not the single chosen value.
     */
    public void setCollections(List<CharacterType> collection) {
        this.collections = collection;
    }

    public void setApp(Theme app) {
        this.app = app;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean containsCollection(CharacterType collection) {
        return this.collections.contains(collection);
    }

    public CharacterType getCollection() {
        return this.collection;
    }

    public void setCollection(CharacterType collection) {
        this.collection = collection;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public List<CharacterType> getCollections() {
        return this.collections;
    }

    /**
     * Adds without checking for duplicates; needs a list that supports add.
     */
    public void addCollection(CharacterType collection) {
        this.collections.add(collection);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isVisible() {
        return this.visible;
    }
}
