package jp.co.alvador.trimtab_frame.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Locale;
import java.util.concurrent.Callable;

import jp.co.alvador.trimtab_frame.dao.CharacterMaster;
import jp.co.alvador.trimtab_frame.dao.CharacterState;
import jp.co.alvador.trimtab_frame.dao.CollectionMaster;
import jp.co.alvador.trimtab_frame.dao.CollectionState;
import jp.co.alvador.trimtab_frame.dao.DaoMaster;
import jp.co.alvador.trimtab_frame.dao.DaoSession;
import jp.co.alvador.trimtab_frame.dao.MessageMaster;
import jp.co.alvador.trimtab_frame.dao.MessageState;
import jp.co.alvador.trimtab_frame.dao.ThemeMaster;
import jp.co.alvador.trimtab_frame.dao.ThemeState;

/**
 * Opens trimtab_frame.db at the greenDAO schema version and, on first use, fills each master table
 * and its state table. A state row has the id of its master row. The seeded states are the values
 * of a fresh install; V002500 later overwrites only the ones an older install had changed.
 */
public class DatabaseHelper extends DaoMaster.OpenHelper {

    public static final String DB_NAME = "trimtab_frame.db";

    /**
     * Ids 1 to 4, the order V002500 maps the old theme names to. None starts selected:
     * AppSettings.getCurrent falls back to the default, and V002500 marks a migrated choice without
     * clearing the others.
     */
    private static final String[] THEMES = {"Orange", "Pink", "Blue", "Gray"};
    private static final String DEFAULT_THEME = "Orange";

    /**
     * Name and sku, in id order. The first is the one CharacterManager falls back to. Orange and
     * blue are not sold (PurchaseActivity lists the other five skus), so they start owned.
     */
    private static final String[][] CHARACTERS = {
            {"orange", ""},
            {"blue", "character_blue"},
            {"pink", "character_pink"},
            {"gray", "character_gray"},
            {"wig", "character_wig"},
            {"invisible", "character_invisible"},
            {"gold", "character_gold"},
    };
    private static final int FREE_CHARACTER_COUNT = 2;

    /**
     * Collection keys; number and id are the position from 1. Strings are collection_name_KEY and
     * collection_tips_KEY, images img_collection_character_key and its _shadow.
     */
    private static final String[] COLLECTIONS = {
            "airplane", "alarm", "bald", "battery", "birthday", "book", "calculator", "calendar",
            "camera", "clean", "compass", "cook", "diary", "fever", "fly", "green", "key", "light",
            "mail", "map", "memo", "music", "neck", "painting", "pc", "phone", "present", "pull_up",
            "QR", "review", "rock", "sleeping", "taxi", "tea", "temperature", "tv", "video",
            "wallet", "water", "weather", "wifi", "wipe",
    };

    private static final int MESSAGE_STATUS_HIDDEN = 0;
    private static final int MESSAGE_STATUS_VISIBLE = 1;

    /**
     * Ids 1 to 4 as V002500 numbers them. Each next_id leads on to the following message; 0 ends
     * the chain. The updated recommendation (2) stays hidden until recommendations are updated.
     */
    private static MessageMaster[] createMessages() {
        return new MessageMaster[] {
                new MessageMaster(1L, "recommend_init", "bkg_message_recommend_finger", null,
                        "home_message_recommend_first", "recommend_init", true, 2),
                new MessageMaster(2L, "recommend", "bkg_message_recommend", null,
                        "home_message_recommend_updated", "recommend", false, 3),
                new MessageMaster(3L, "twitter", "bkg_home_comment_twitter", "home_twitter",
                        "home_message_text", "twitter", true, 4),
                new MessageMaster(4L, "facebook", "bkg_home_comment_facebook", "home_facebook",
                        "home_message_text", "facebook", true, 0),
        };
    }

    private static final int[] MESSAGE_STATUSES = {
            MESSAGE_STATUS_VISIBLE, MESSAGE_STATUS_HIDDEN, MESSAGE_STATUS_VISIBLE, MESSAGE_STATUS_VISIBLE
    };

    public DatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, DB_NAME, factory);
    }

    /**
     * Creates the tables a database of an earlier schema lacks, keeping every row.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion);
        DaoMaster.createAllTables(db, true);
    }

    /**
     * Seeds every master table that is empty, together with its states, in one transaction.
     */
    public void attachSession(final DaoSession session) throws Exception {
        session.callInTx(new Callable<Void>() {
            @Override
            public Void call() {
                seedThemes(session);
                seedCharacters(session);
                seedCollections(session);
                seedMessages(session);
                return null;
            }
        });
        // V002500 then writes these tables with plain SQL. Emptying the session's entity cache
        // makes later loads read those writes instead of the entities inserted here.
        session.clear();
    }

    private static void seedThemes(DaoSession session) {
        if (session.getThemeMasterDao().count() != 0) {
            return;
        }
        for (int i = 0; i < THEMES.length; i++) {
            String name = THEMES[i];
            String color = name.toLowerCase(Locale.US);
            long id = i + 1;
            session.getThemeMasterDao().insert(new ThemeMaster(id, name, "theme_" + color, name,
                    "bkg_common_theme_" + color, "img_character_setting_pattern_" + color,
                    "bkg_common_title_" + color, "bkg_menu_content_" + color,
                    name.equals(DEFAULT_THEME)));
            session.getThemeStateDao().insert(new ThemeState(id, false));
        }
    }

    private static void seedCharacters(DaoSession session) {
        if (session.getCharacterMasterDao().count() != 0) {
            return;
        }
        for (int i = 0; i < CHARACTERS.length; i++) {
            String name = CHARACTERS[i][0];
            String prefix = "character_" + name + "_";
            long id = i + 1;
            session.getCharacterMasterDao().insert(new CharacterMaster(id, CHARACTERS[i][1],
                    prefix + "name", prefix + "description",
                    prefix + "00", prefix + "01", prefix + "02", prefix + "03"));
            session.getCharacterStateDao().insert(new CharacterState(id, i < FREE_CHARACTER_COUNT));
        }
    }

    private static void seedCollections(DaoSession session) {
        if (session.getCollectionMasterDao().count() != 0) {
            return;
        }
        for (int i = 0; i < COLLECTIONS.length; i++) {
            String key = COLLECTIONS[i];
            String image = "img_collection_character_" + key.toLowerCase(Locale.US);
            int number = i + 1;
            session.getCollectionMasterDao().insert(new CollectionMaster((long) number, number,
                    "collection_name_" + key, "collection_tips_" + key,
                    "/" + key.toLowerCase(Locale.US), image, image + "_shadow"));
            session.getCollectionStateDao().insert(new CollectionState((long) number, 0, 0));
        }
    }

    private static void seedMessages(DaoSession session) {
        if (session.getMessageMasterDao().count() != 0) {
            return;
        }
        MessageMaster[] messages = createMessages();
        for (int i = 0; i < messages.length; i++) {
            MessageMaster master = messages[i];
            session.getMessageMasterDao().insert(master);
            session.getMessageStateDao().insert(
                    new MessageState(master.getId(), MESSAGE_STATUSES[i], 0));
        }
    }
}
