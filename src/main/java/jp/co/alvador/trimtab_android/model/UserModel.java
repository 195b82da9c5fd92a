package jp.co.alvador.trimtab_android.model;

import android.content.Context;

import jp.co.alvador.trimtab_android.prefs.UserPrefs;
import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;

@Metadata(k = 1, mv = {1, 1, 15}, bv = {1, 0, 3}, d1 = "\0&\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000b\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\u0002\b\u0003\u0018\0 \f2\u00020\u0001:\u0001\fB\u0005\u00a2\u0006\u0002\u0010\u0002J\u000e\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u0006J\u0010\u0010\u0007\u001a\u0004\u0018\u00010\b2\u0006\u0010\u0005\u001a\u00020\u0006J\u0016\u0010\t\u001a\u00020\n2\u0006\u0010\u0005\u001a\u00020\u00062\u0006\u0010\u000b\u001a\u00020\b\u00a8\u0006\r", d2 = {"Ljp/co/alvador/trimtab_android/model/UserModel;", "", "()V", "isSaved", "", "context", "Landroid/content/Context;", "load", "Ljp/co/alvador/trimtab_android/entity/User;", "save", "", "user", "Companion", "app_release"})
public final class UserModel {
    public static final UserModel.Companion instance = new UserModel.Companion(null);
    @org.jetbrains.annotations.NotNull
    private static final jp.co.alvador.trimtab_android.model.UserModel sInstance = new UserModel();

    public UserModel() {
        super();
    }

    @kotlin.jvm.JvmStatic()
    @org.jetbrains.annotations.NotNull
    public static final UserModel getInstance() {
        return instance.getInstance();
    }

    @org.jetbrains.annotations.Nullable
    public final jp.co.alvador.trimtab_android.entity.User load(@org.jetbrains.annotations.NotNull Context context) {
        jp.co.alvador.trimtab_android.entity.User user;
        if (isSaved(context)) {
            UserPrefs prefs = UserPrefs.Companion.load(context);
            int kind = prefs.getKind();
            int number = prefs.getNumber();
            user = new jp.co.alvador.trimtab_android.entity.User(jp.co.alvador.trimtab_android.character.UserKind.Companion.fromValue(kind), number);
        } else {
            user = null;
        }
        return user;
    }

    public final void save(@org.jetbrains.annotations.NotNull Context context, @org.jetbrains.annotations.NotNull jp.co.alvador.trimtab_android.entity.User user) {
        UserPrefs prefs = UserPrefs.Companion.load(context);
        prefs.putKind(user.getKind().getValue());
        prefs.putNumber(user.getNumber());
    }

    public final boolean isSaved(@org.jetbrains.annotations.NotNull Context context) {
        UserPrefs prefs = UserPrefs.Companion.load(context);
        return prefs.hasKind() && prefs.hasNumber();
    }

    @Metadata(k = 1, mv = {1, 1, 15}, bv = {1, 0, 3}, d1 = "\0\u0014\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0004\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\b\u0010\u0007\u001a\u00020\u0004H\u0007R\u0011\u0010\u0003\u001a\u00020\u0004\u00a2\u0006\b\n\0\u001a\u0004\b\u0005\u0010\u0006\u00a8\u0006\b", d2 = {"Ljp/co/alvador/trimtab_android/model/UserModel$Companion;", "", "()V", "sInstance", "Ljp/co/alvador/trimtab_android/model/UserModel;", "getSInstance", "()Ljp/co/alvador/trimtab_android/model/UserModel;", "getInstance", "app_release"})
    public static final class Companion {

        private Companion() {
            super();
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        @kotlin.jvm.JvmStatic()
        @org.jetbrains.annotations.NotNull
        public final UserModel getInstance() {
            return getSInstance();
        }

        @org.jetbrains.annotations.NotNull
        public final jp.co.alvador.trimtab_android.model.UserModel getSInstance() {
            return UserModel.sInstance;
        }

    }

}
