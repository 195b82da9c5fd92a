package jp.co.alvador.trimtab_android.migration;

import com.google.common.reflect.TypeToken;

import java.util.List;

/**
 * for GSON
 */
@SuppressWarnings("serial")
final class FlagListTypeToken extends TypeToken<List<Boolean>> {
}
