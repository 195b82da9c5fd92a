package jp.co.alvador.trimtab_android.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.alvador.trimtab_android.value.Character;
import jp.co.alvador.trimtab_android.character.Theme;
import kotlin.Metadata;
import kotlin.jvm.JvmStatic;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@Metadata(mv = {1, 1, 15}, bv = {1, 0, 3}, k = 1, d1 = {"\0:\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000b\n\u0002\b\u0002\n\u0002\u0010 \n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\u0002\b\n\u0018\0 \u001a2\u00020\u0001:\u0001\u001aB\u000f\b\u0002\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\b\u0010\u0007\u001a\u0004\u0018\u00010\bJ\u0006\u0010\t\u001a\u00020\nJ\u0006\u0010\u000b\u001a\u00020\nJ\u000e\u0010\f\u001a\n\u0012\u0004\u0012\u00020\b\u0018\u00010\rJ\b\u0010\u000e\u001a\u0004\u0018\u00010\u000fJ\u000e\u0010\u0010\u001a\u00020\u00112\u0006\u0010\u0012\u001a\u00020\bJ\u000e\u0010\u0013\u001a\u00020\u00112\u0006\u0010\u0014\u001a\u00020\nJ\u000e\u0010\u0015\u001a\u00020\u00112\u0006\u0010\u0014\u001a\u00020\nJ\u0014\u0010\u0016\u001a\u00020\u00112\f\u0010\u0017\u001a\b\u0012\u0004\u0012\u00020\b0\rJ\u000e\u0010\u0018\u001a\u00020\u00112\u0006\u0010\u0019\u001a\u00020\u000fR\u000e\u0010\u0005\u001a\u00020\u0006X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u001b"}, d2 = {"Ljp/co/alvador/trimtab_android/prefs/SettingPrefs;", "", "context", "Landroid/content/Context;", "(Landroid/content/Context;)V", "mPrefs", "Landroid/content/SharedPreferences;", "getCharacter", "Ljp/co/alvador/trimtab_android/value/Character;", "getIsEnabledSound", "", "getIsEnabledTaskNotification", "getPurchasedCharacters", "", "getTheme", "Ljp/co/alvador/trimtab_android/value/Theme;", "putCharacter", "", "character", "putIsEnabledSound", "enabled", "putIsEnabledTaskNotification", "putPurchasedCharacters", "purchasedCharacters", "putTheme", "theme", "Companion", "app_release"})
public final class SettingPrefs {
    private final SharedPreferences mPrefs;
    private static final String PREFS_NAME = "setting";
    private static final String KEY_THEME = "theme";
    private static final String KEY_CHARACTER = "character";
    private static final String KEY_PURCHASED_CHARACTERS = "purchased_characters";
    private static final String KEY_IS_ENABLED_TASK_NOTIFICATION = "is_enabled_task_notification";
    private static final String KEY_IS_ENABLED_SOUND = "is_enabled_sound";
    public static final SettingPrefs.Companion Companion = new SettingPrefs.Companion(null);
    
    private SettingPrefs(Context context) {
        super();
        SharedPreferences sharedPreferences = context.getSharedPreferences("setting", 0);
        Intrinsics.checkExpressionValueIsNotNull(sharedPreferences, "context.getSharedPrefere\u2026ME, Context.MODE_PRIVATE)");
        this.mPrefs = sharedPreferences;
    }
    
    @Nullable
    public final Theme getTheme() {
        String theme = this.mPrefs.getString("theme", null);
        Theme result;
        if (theme != null) {
            result = Theme.valueOf(theme);
        } else {
            result = null;
        }
        return result;
    }
    
    public final void putPurchasedCharacters(@NotNull List<? extends Character> purchasedCharacters) {
        Intrinsics.checkParameterIsNotNull(purchasedCharacters, "purchasedCharacters");
        Set set = new HashSet();
        Iterator iterator = purchasedCharacters.iterator();
        
        while(iterator.hasNext()) {
            Character it = (Character)iterator.next();
            set.add(it.toString());
        }
        
        this.mPrefs.edit().putStringSet("purchased_characters", set).apply();
    }
    
    public final void putCharacter(@NotNull Character character) {
        Intrinsics.checkParameterIsNotNull(character, "character");
        this.mPrefs.edit().putString("character", character.toString()).apply();
    }
    
    public final void putTheme(@NotNull Theme theme) {
        Intrinsics.checkParameterIsNotNull(theme, "theme");
        this.mPrefs.edit().putString("theme", theme.toString()).apply();
    }
    
    public final void putIsEnabledTaskNotification(boolean enabled) {
        this.mPrefs.edit().putBoolean("is_enabled_task_notification", enabled).apply();
    }
    
    @Nullable
    public final Character getCharacter() {
        String characterString = this.mPrefs.getString("character", null);
        Character result;
        if (characterString != null) {
            String name = characterString;
            result = Character.valueOf(name);
        } else {
            result = null;
        }
        return result;
    }
    
    public final void putIsEnabledSound(boolean enabled) {
        this.mPrefs.edit().putBoolean("is_enabled_sound", enabled).apply();
    }
    
    @Nullable
    public final List<Character> getPurchasedCharacters() {
        Set purchasedCharacterStringSet = this.mPrefs.getStringSet("purchased_characters", null);
        if (purchasedCharacterStringSet != null) {
            Set set = purchasedCharacterStringSet;
            Collection characters = new ArrayList();
            Iterator iterator = set.iterator();
            
            while(iterator.hasNext()) {
                Object element = iterator.next();
                String purchasedCharacterString = (String)element;
                Intrinsics.checkExpressionValueIsNotNull(purchasedCharacterString, "purchasedCharacterString");
                characters.add(Character.valueOf(purchasedCharacterString));
            }
            
            return (List)characters;
        } else {
            return null;
        }
    }
    
    public final boolean getIsEnabledTaskNotification() {
        return this.mPrefs.getBoolean("is_enabled_task_notification", false);
    }
    
    public final boolean getIsEnabledSound() {
        return this.mPrefs.getBoolean("is_enabled_sound", true);
    }
    
    public SettingPrefs(Context context, DefaultConstructorMarker marker) {
        this(context);
    }
    
    @JvmStatic
    @NotNull
    public static final SettingPrefs load(@NotNull Context context) {
        return SettingPrefs.Companion.load(context);
    }
    
    @Metadata(mv = {1, 1, 15}, bv = {1, 0, 3}, k = 1, d1 = {"\0 \n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0006\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u0010\u0010\n\u001a\u00020\u000b2\u0006\u0010\f\u001a\u00020\rH\u0007R\u000e\u0010\u0003\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0006\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0007\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0R\u000e\u0010\b\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0R\u000e\u0010\t\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0\u00a8\u0006\u000e"}, d2 = {"Ljp/co/alvador/trimtab_android/prefs/SettingPrefs$Companion;", "", "()V", "KEY_CHARACTER", "", "KEY_IS_ENABLED_SOUND", "KEY_IS_ENABLED_TASK_NOTIFICATION", "KEY_PURCHASED_CHARACTERS", "KEY_THEME", "PREFS_NAME", "load", "Ljp/co/alvador/trimtab_android/prefs/SettingPrefs;", "context", "Landroid/content/Context;", "app_release"})
    public static final class Companion {
        @JvmStatic
        @NotNull
        public final SettingPrefs load(@NotNull Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            return new SettingPrefs(context, null);
        }
        
        private Companion() {
            super();
        }
        
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
