/*
 * Stores a string list in ContentValues as flat entries: each element under key.0, key.1 and so
 * on, and the element count under key.num. putStringList first clears any list already stored
 * under the key through removeStringList, then writes the elements and the count. getStringList
 * reads the count back and collects the elements in order.
 */
package jp.co.alvador.trimtab_core.util;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link ContentValues} にリストを格納したり、取り出したりするユーティリティを提供します.
 */
public class ContentValuesLists {
    /**
     * For key "tags" this gives "tags.num".
     */
    static String countKey(String key){
        return String.format("%s.num", key);
    }

    /**
     * Index 2 of "tags" gives "tags.2".
     */
    static String indexedKey(String key, int index){
        return String.format("%s.%d", key, index);
    }

    /**
     * {@link ContentValues} から {@link List<String>} を取得します.
     *
     * @param contentValues List を取得する場所
     * @param key           List を格納した場所に対するキー
     * @return 取得した List
     */
    public static List<String> getStringList(ContentValues contentValues
            , String key) {
        List<String> list = new ArrayList<String>();
        String countKey = countKey(key);
        // Without a count entry the result is an empty list; an index missing below the count adds
        // null.
        if (contentValues.containsKey(countKey)) {
            int requestNum = contentValues.getAsInteger(countKey);
            for(int i=0; i<requestNum;i++){
                list.add(contentValues.getAsString(indexedKey(key, i)));
            }
        }
        return list;
    }

    /**
     * {@link List<String>} を {@link ContentValues} に格納します.
     *
     * @param contentValues List を格納する先
     * @param list          格納する List
     * @param key           List に対するキー
     */
    public static void putStringList(ContentValues contentValues,
                                     List<String> list, String key) {
        if (key == null) {
            throw new IllegalArgumentException("Key must not null");
        }
        // Clearing first matters when the new list is shorter: storing 2 items over 3 would
        // otherwise leave tags.2 behind.
        removeStringList(contentValues, key);
        int num = list.size();
        for(int i=0; i<num;i++){
            contentValues.put(indexedKey(key, i), list.get(i));
        }
        contentValues.put(countKey(key), num);
    }

    static void removeStringList(ContentValues contentValues, String key){
        String countKey = countKey(key);
        if(contentValues.containsKey(countKey)){
            int requestNum = contentValues.getAsInteger(countKey);
            for(int i=0; i<requestNum;i++){
                contentValues.remove(indexedKey(key, i));
            }
            contentValues.remove(countKey);
        }
    }

}
