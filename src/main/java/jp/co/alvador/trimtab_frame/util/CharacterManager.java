/*
 * Manages the user's characters and picks the home screen's character, task and background images
 * from a stored character value and the number of background apps. start() begins a chart load
 * through CharacterLoader, which reports few or many rows to the listener, and starts a
 * ChartLoadCallback updater; stop() halts both. The character value is a float in the default
 * shared preferences, written by applyFirstCalculation from PointScorer's score. The selected
 * character's SKU lives in a separate private preferences file, and character rows come from the
 * state and master DAOs of the given session.
 */
package jp.co.alvador.trimtab_frame.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_core.util.PreferenceStore;
import jp.co.alvador.trimtab_frame.analytics.AnalyticsFacade;
import jp.co.alvador.trimtab_frame.dao.CharacterMaster;
import jp.co.alvador.trimtab_frame.dao.CharacterMasterDao;
import jp.co.alvador.trimtab_frame.dao.CharacterState;
import jp.co.alvador.trimtab_frame.dao.CharacterStateDao;
import jp.co.alvador.trimtab_frame.dao.DaoSession;
import jp.co.alvador.trimtab_frame.loader.ContentUpdater;
import jp.co.alvador.trimtab_frame.loader.CursorLoader;
import jp.co.alvador.trimtab_frame.model.CharacterProduct;

public class CharacterManager{
	/**
	 * Receives the results of start(); CharacterLoader calls onFewCharacters or onManyCharacters
	 * from the row count of the loaded chart.
	 */
	public static interface Listener{
		void onStart();
        void onFewCharacters();
        void onManyCharacters();
        /** The character value has been recalculated from a new chart. */
        void onUpdated();
	}


    /**
     * Private preferences file that holds only the current character's SKU; the character value
     * and the first-calculation flag live in the default preferences instead.
     */
    private static final String PREFS_NAME = "CHARACTER_MANAGER";
    private final Context context;
    private final CharacterStateDao stateDao;
    private final CharacterMasterDao masterDao;

    private CursorLoader pointLoader;
    private ContentUpdater characterUpdater;

    public CharacterManager(Context context, DaoSession session){
        // Keeps the application context rather than the caller's, so the manager does not hold on
        // to an Activity; it is used for preferences, resources and process queries.
        this.context = context.getApplicationContext();
        this.stateDao = session.getCharacterStateDao();
        this.masterDao = session.getCharacterMasterDao();
    }

    private static final String CURRENT_CHARACTER_KEY = "KEY_CURRENT_CHARACTER";
    /**
     * Averages two levels of 1 to 4 with integer division and maps the result to the current
     * character's four images. Example: characterValue 95 gives level 3, taskCount 5 gives
     * taskLevel 4, (3+4)/2 = 3, so index 2, the level-3 image.
     */
    private int selectCharacterImage(int taskCount, float characterValue)
    {
        CharacterProduct model = getCurrentCharacter();
        int[] charaImgIds = new int[]{
                model.getLevel1Image(),
                model.getLevel2Image(),
                model.getLevel3Image(),
                model.getLevel4Image()
        };

        // Value bands: up to 70 is 1, above 70 up to 90 is 2, above 90 up to 110 is 3, above 110
        // is 4.
        int level = 1;
        if( characterValue <= 70.0f ){
            level = 1;
        } else if ( characterValue <= 90.0f ){
            level = 2;
        } else if ( characterValue <= 110.0f){
            level = 3;
        } else {
            level = 4;
        }
        int taskLevel = 1;

        // Task bands: 0 to 2 apps is 1, 3 is 2, 4 is 3, 5 or more is 4.
        if( taskCount <= 2)
        {
            taskLevel = 1;
        }
        else if ( taskCount <= 3 )
        {
            taskLevel = 2;
        }
        else if ( taskCount <= 4 )
        {
            taskLevel = 3;
        }
        else
        {
            taskLevel = 4;
        }

        // Integer division rounds down, so (1+4)/2 = 2; both inputs stay in 1..4, so charaLevel
        // does too and the array index stays in 0..3.
        int charaLevel = (level + taskLevel)/2;

        return charaImgIds[charaLevel - 1];
    }

    private float readMetaboPoint(Cursor appChartCursor)
    {
        return PointScorer.calculateScore( appChartCursor );
    }

    /**
     * Below 80 gives the low background, 80 up to below 100 the middle one, 100 and above the high
     * one; these bands differ from the ones selectCharacterImage uses.
     */
    public int getBodyBackground(float characterValue)
    {
        if( characterValue < 80.0f ){
            return R.drawable.bkg_home_body_low;
        } else if( characterValue < 100.0f ){
            return R.drawable.bkg_home_body_middle;
        } else {
            return R.drawable.bkg_home_body_high;
        }
    }

    public int getTaskImage(int taskCount){
        if(taskCount < 0){
            throw new IllegalArgumentException( "Negative count is invalid." );
        }
        int[] taskImages = {
                R.drawable.img_home_task_0,
                R.drawable.img_home_task_1,
                R.drawable.img_home_task_2,
                R.drawable.img_home_task_3,
                R.drawable.img_home_task_4,
                R.drawable.img_home_task_5
        };

        // Counts above 5 are clamped to the last image: 7 gives index 5, while 0 to 5 map straight
        // to their own index.
        int index = taskImages.length - 1;
        if ( taskCount <= index )
        {
            index = taskCount;
        }
        return taskImages[index];

    }

    /**
     * Finds the master row by SKU, then the state row whose id equals the master's id, so state
     * and master rows are paired by id.
     */
    public CharacterProduct findCharacter(String sku){
        CharacterMaster master = masterDao.queryBuilder().where( CharacterMasterDao.Properties.Sku.eq(sku) ).unique();
        CharacterState state = stateDao.queryBuilder().where( CharacterStateDao.Properties.Id.eq( master.getId() ) ).unique();
        return new CharacterProduct( state, this.context );
    }

    public CharacterProduct loadCharacter(long id){
        CharacterState state = stateDao.load( id );
        return new CharacterProduct( state, this.context );
    }

    /**
     * Wraps every state row in a CharacterProduct, keeping the DAO's order; getCurrentCharacter
     * depends on this order for its fallback.
     */
    public List<CharacterProduct> loadAllCharacters(){
        List<CharacterState> states = stateDao.loadAll();
        List<CharacterProduct> ret = new ArrayList<CharacterProduct>();
        for( CharacterState s: states ){
            ret.add( new CharacterProduct( s, this.context ) );
        }
        return ret;
    }


    /**
     * Either field is still null if start() has not been called.
     */
    public void stop(){
        if(characterUpdater != null){
            characterUpdater.stop();
        }
        if( pointLoader != null ){
            pointLoader.stop();
        }
    }

    /**
     * Writes to the default preferences, not the PREFS_NAME file; hasCharacterValue and
     * getCharacterValue read the same key.
     */
    void saveCharacterValue( float characterValue){
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences( context );
        PreferenceStore store = new PreferenceStore(prefs);
        store.putFloatAndCommit( "PREFKEY_VALUE_CHARACTER_DATA", characterValue );
    }

    public final boolean hasCharacterValue(){
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences( context );
        return prefs.contains( "PREFKEY_VALUE_CHARACTER_DATA" );
    }

    /**
     * Throws IllegalStateException when no value has been saved, so callers check
     * hasCharacterValue first, as getCharacterImage and getBackgroundImage do.
     */
    public final float getCharacterValue()
    {
        if( !hasCharacterValue() ){
            throw new IllegalStateException();
        }
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences( context );
        return prefs.getFloat( "PREFKEY_VALUE_CHARACTER_DATA", 0.0f );
    }

    /**
     * Sends three events in the "Home" analytics category.
     */
    void reportHomeStats(int sum, int count, int nullCount)
    {
        AnalyticsFacade.trackEvent(context, "Home", "point_sum");
        AnalyticsFacade.trackEvent(context, "Home", "app_num");
        AnalyticsFacade.trackEvent(context, "Home", "null_chart_app_num");
    }

    /**
     * Sums the "point" column over all rows and counts rows where it is null. Example: points 10,
     * null, 5 give point 15, nullCount 1, count 3, so the flag is set. A null or empty cursor, or
     * one where every point is null, returns without setting the flag, so the next
     * applyFirstCalculation runs this again.
     */
    void calculateFirstMetabo(Cursor appChartCursor){
        if( appChartCursor ==null || appChartCursor.getCount() == 0){
            return;
        }
        int point = 0;
        int nullCount = 0;
        // Rewinds to the first row whatever position earlier readers of the same cursor left it
        // at.
        appChartCursor.moveToFirst();
        while ( !appChartCursor.isAfterLast() )
        {
            int pointColIndex = appChartCursor.getColumnIndex( "point" );
            if( !appChartCursor.isNull( pointColIndex ) )
            {
                point += appChartCursor.getInt( pointColIndex );
            }
            else
            {
                ++nullCount;
            }
            appChartCursor.moveToNext();
        }

        int count = appChartCursor.getCount();
        if ( count != nullCount )
        {
            SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences( context );
            PreferenceStore store = new PreferenceStore(prefs);
            store.putBooleanAndCommit( "PREFKEY_FLAG_FIRST_METABOPOINT_CALUCULATED", true );
            reportHomeStats( point, count, nullCount );
        }
    }

    /**
     * Before any value has been saved, the level-1 image of the current character is shown.
     */
    public int getCharacterImage(){
        if( hasCharacterValue() ){
            int taskCount = ProcessManager.countBackgroundApps(context);
            return selectCharacterImage(taskCount, getCharacterValue());
        }
        return getDefaultImage();

    }

    public int getDefaultImage(){
        return getCurrentCharacter().getLevel1Image();
    }

    /**
     * The measuring background is shown until a character value has been saved.
     */
    public int getBackgroundImage(){
        if( hasCharacterValue() ){
            return getBodyBackground(getCharacterValue());
        }
        return getMeasuringBackground();
    }

    public int getMeasuringBackground(){
        return R.drawable.bkg_home_body_measuring;
    }

    /**
     * Scores the chart first, runs the first-time statistics only while the flag is unset, then
     * saves the score. If scoring throws IllegalArgumentException, the stack trace is printed and
     * no value is saved.
     */
    void applyFirstCalculation(Cursor chartCursor){
        try{
            SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences( context );
            float point = readMetaboPoint(chartCursor);
            if( !prefs.getBoolean( "PREFKEY_FLAG_FIRST_METABOPOINT_CALUCULATED", false ) )
            {
                calculateFirstMetabo( chartCursor );
            }
            saveCharacterValue( point );
        }catch(IllegalArgumentException iae){
            iae.printStackTrace();
        }
    }

    public int getCurrentTaskImage(){
        int taskCount = ProcessManager.countBackgroundApps(context);
        return getTaskImage(taskCount);
    }

    /**
     * Returns the loaded character whose SKU equals the stored one, otherwise the first character
     * in DAO order; with no character rows at all, get(0) throws IndexOutOfBoundsException.
     */
    public CharacterProduct getCurrentCharacter(){
        List<CharacterProduct> characters = loadAllCharacters();
        String currentSku = getPreferences().getString( CURRENT_CHARACTER_KEY, "");
        for (CharacterProduct chara: characters){
            if(chara.getSku().equals( currentSku )){
                return chara;
            }
        }
        return characters.get( 0 );
    }

    public void setCurrentCharacter(CharacterProduct model){
        getPreferences().putStringAndCommit( CURRENT_CHARACTER_KEY, model.getSku() );
    }

    /**
     * Marks the character found by SKU as owned and writes the state row back through update().
     */
    public void unlockCharacter(String sku){
        CharacterProduct model = findCharacter( sku );
        CharacterState state = model.getState();
        state.setIsOwned( true );
        state.update();
    }

    /**
     * Builds a new PreferenceStore over the private PREFS_NAME file on every call.
     */
    PreferenceStore getPreferences(){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return new PreferenceStore( prefs );
    }

    /**
     * Each call replaces both fields, so stop() only reaches the loader and updater of the latest
     * start().
     */
    public void start(Listener listener){
        pointLoader = new CharacterLoader(this, context, listener);
        pointLoader.load( ChartQueryHelper.buildChartUri( context ) );
        characterUpdater = new ChartLoadCallback(this, context, false, listener);
        characterUpdater.start();
    }


}
