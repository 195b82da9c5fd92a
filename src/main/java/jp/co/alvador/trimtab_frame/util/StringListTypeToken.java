/*
 * Lets Gson read the full ArrayList<String> type from this subclass's generic superclass.
 */
package jp.co.alvador.trimtab_frame.util;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class StringListTypeToken extends TypeToken<ArrayList<String>> {
}
