/*
 * Wraps one theme definition row and its matching per-theme state row, both read through the
 * application's DAO session. getCurrent returns the theme whose state row is flagged selected and
 * falls back to the master flagged default. getAll pairs every state row with its master. select
 * moves the selected flag between state rows. The getters read master fields, and the alias
 * getters forward to them.
 */
package jp.co.alvador.trimtab_frame.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.alvador.trimtab_frame.BaseApplication;
import jp.co.alvador.trimtab_frame.dao.DaoSession;
import jp.co.alvador.trimtab_frame.dao.ThemeMaster;
import jp.co.alvador.trimtab_frame.dao.ThemeMasterDao;
import jp.co.alvador.trimtab_frame.dao.ThemeState;
import jp.co.alvador.trimtab_frame.dao.ThemeStateDao;

public class AppSettings {
  /**
   * These are compared against the boolean selected and default columns in queries, so a true
   * column matches 1.
   */
  static final int STATE_INACTIVE = 0;
  static final int STATE_ACTIVE = 1;
  
  /**
   * This is the theme definition, and every value getter reads from it.
   */
  private ThemeMaster master;
  /**
   * This is the row carrying the selected flag, which select updates and persists.
   */
  private ThemeState state;
  
  
  private AppSettings(ThemeMaster theme, ThemeState selectedTheme) {
    this.master = theme;
    this.state = selectedTheme;
  }
  
  /**
   * Returns null when there is neither a selected state row nor a default master, and getInstance
   * passes that null on.
   */
  public static AppSettings getCurrent() {
    AppSettings theme = findSelected();
    if (theme == null) {
      theme = findDefault();
    }
    return theme;
  }
  
  public static List<AppSettings> getAll() {
    BaseApplication application = BaseApplication.getInstance();
    DaoSession daoSession = application.getDaoSession();
    ThemeStateDao dao = daoSession.getThemeStateDao();
    
    // Ordering by id keeps the list in the same order on every call.
    List<ThemeState> states = dao.queryBuilder()
      .orderAsc(ThemeStateDao.Properties.Id)
      .list();
    
    List<AppSettings> themes = new ArrayList<AppSettings>();
    for(ThemeState state: states){
      AppSettings theme = new AppSettings(state.getThemeMaster(), state);
      themes.add(theme);
    }
    return themes;
  }

  private static AppSettings findSelected() {
    BaseApplication application = BaseApplication.getInstance();
    DaoSession daoSession = application.getDaoSession();
    ThemeStateDao dao = daoSession.getThemeStateDao();
    
    // When several rows carry the flag, only the first one returned is used.
    List<ThemeState> states = dao.queryBuilder()
      .where(ThemeStateDao.Properties.IsSelected.eq(STATE_ACTIVE))
      .list();
    
    AppSettings theme = null;
    if (states != null && !states.isEmpty()) { // exists
      ThemeState selectedTheme = states.get(0);
      theme = new AppSettings(selectedTheme.getThemeMaster(), selectedTheme);
    }
    return theme;
  }
  
  private static AppSettings findDefault() {
    BaseApplication application = BaseApplication.getInstance();
    DaoSession daoSession = application.getDaoSession();
    ThemeMasterDao dao = daoSession.getThemeMasterDao();
    
    List<ThemeMaster> themes = dao.queryBuilder()
      .where(ThemeMasterDao.Properties.IsDefault.eq(STATE_ACTIVE))
      .list();
    
    AppSettings theme = null;
    if (themes != null && ! themes.isEmpty()) { // exists
      ThemeMaster defaultTheme = themes.get(0);
      // The default master is paired with the state row whose row id equals the master's id.
      ThemeState defaultThemeState = daoSession.getThemeStateDao().loadByRowId(defaultTheme.getId());
      theme = new AppSettings(defaultTheme, defaultThemeState);
    }
    return theme;
  }
  
  public long getId(){
    return this.master.getId();
  }
  
  /**
   * Clearing the old flag before setting this one keeps a single selected row, which findSelected
   * relies on because it reads only the first match. When nothing was selected yet, only this row
   * is written.
   */
  public void select(Context context){
    // unselect old theme
    AppSettings selectedTheme = findSelected();
    if(selectedTheme != null){
      selectedTheme.state.setIsSelected(false);
      selectedTheme.state.update();
    }

    // select new theme
    this.state.setIsSelected(true);
    this.state.update();
  }
  
  public String getName() {
    return this.master.getName();
  }
  
  public String getLabel() {
    return this.master.getLabel();
  }
  
  public String getStyleResource() {
    return this.master.getStyleResource();
  }
  
  public String getBackgroundImageResource() {
    return this.master.getBackgroundImageResource();
  }
  
  public String getSampleImageResource() {
    return this.master.getSampleImageResource();
  }
  
  public String getTitleImageResource() {
    return this.master.getTitleImageResource();
  }
  
  public String getMenuContentImageResource() {
    return this.master.getMenuContentImageResource();
  }
  
  //==========================================================================
  // The same values under the names the screens call them by. The *Name, *Id and *Background
  // getters return resource names (not ids), the int theme ids are the master ids 1..4.
  //==========================================================================

  public static AppSettings getInstance() {
    return getCurrent();
  }

  public String getThemeName() {
    return getStyleResource();
  }

  public String getStyleName() {
    return getStyleResource();
  }

  public String getTitleBackgroundName() {
    return getTitleImageResource();
  }

  public String getMenuTitleBackground() {
    return getTitleImageResource();
  }

  public String getBackgroundName() {
    return getBackgroundImageResource();
  }

  public String getBackgroundId() {
    return getBackgroundImageResource();
  }

  public String getReviewBackgroundId() {
    return getBackgroundImageResource();
  }

  public String getMenuBackground() {
    return getMenuContentImageResource();
  }

  public String getCellBackgroundName() {
    return getSampleImageResource();
  }

  public String getNameKey() {
    return getLabel();
  }

  /**
   * getThemeColor and getMenuColor return this same narrowed master id, so all three lookups are
   * keyed on it.
   */
  public int getThemeId() {
    return (int) getId();
  }

  public int getThemeColor() {
    return (int) getId();
  }

  public int getMenuColor() {
    return (int) getId();
  }

  /**
   * This is the same as select, with the context passed straight through.
   */
  public void apply(Context context) {
    select(context);
  }

}
