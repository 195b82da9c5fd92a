package jp.co.alvador.trimtab_android.entity;

import jp.co.alvador.trimtab_android.character.Sex;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

@Metadata(k = 1, mv = {1, 1, 15}, bv = {1, 0, 3}, d1 = "\0\u0018\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\u0002\b\u0006\u0018\u00002\u00020\u0001B\u0015\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\u0006\u0010\u0004\u001a\u00020\u0005\u00a2\u0006\u0002\u0010\u0006R\u0011\u0010\u0004\u001a\u00020\u0005\u00a2\u0006\b\n\0\u001a\u0004\b\u0007\u0010\bR\u0011\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\b\n\0\u001a\u0004\b\t\u0010\n\u00a8\u0006\u000b", d2 = {"Ljp/co/alvador/trimtab_android/entity/User;", "", "sex", "Ljp/co/alvador/trimtab_android/value/Sex;", "birthYear", "", "(Ljp/co/alvador/trimtab_android/value/Sex;I)V", "getBirthYear", "()I", "getSex", "()Ljp/co/alvador/trimtab_android/value/Sex;", "app_release"})
public final class User2 {
    private final int birthYear;
    @NotNull
    private final Sex sex;

    public User2(@NotNull Sex sex, int birthYear) {
        Intrinsics.checkParameterIsNotNull(sex, "sex");
        this.sex = sex;
        this.birthYear = birthYear;
    }

    @NotNull
    public final Sex getSex() {
        return this.sex;
    }

    public final int getBirthYear() {
        return this.birthYear;
    }
}
