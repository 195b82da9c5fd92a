package jp.co.alvador.trimtab_frame.dao;

/**
 * Entity mapped to table theme_master.
 */
public class ThemeMaster {

    private Long id;
    /** Not-null value. */
    private String name;
    /** Not-null value. */
    private String label;
    /** Not-null value. */
    private String styleResource;
    /** Not-null value. */
    private String backgroundImageResource;
    /** Not-null value. */
    private String sampleImageResource;
    /** Not-null value. */
    private String titleImageResource;
    /** Not-null value. */
    private String menuContentImageResource;
    private boolean isDefault;

    public ThemeMaster() {
    }

    public ThemeMaster(Long id) {
        this.id = id;
    }

    public ThemeMaster(Long id, String name, String label, String styleResource, String backgroundImageResource, String sampleImageResource, String titleImageResource, String menuContentImageResource, boolean isDefault) {
        this.id = id;
        this.name = name;
        this.label = label;
        this.styleResource = styleResource;
        this.backgroundImageResource = backgroundImageResource;
        this.sampleImageResource = sampleImageResource;
        this.titleImageResource = titleImageResource;
        this.menuContentImageResource = menuContentImageResource;
        this.isDefault = isDefault;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** Not-null value. */
    public String getName() {
        return name;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setName(String name) {
        this.name = name;
    }

    /** Not-null value. */
    public String getLabel() {
        return label;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setLabel(String label) {
        this.label = label;
    }

    /** Not-null value. */
    public String getStyleResource() {
        return styleResource;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setStyleResource(String styleResource) {
        this.styleResource = styleResource;
    }

    /** Not-null value. */
    public String getBackgroundImageResource() {
        return backgroundImageResource;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setBackgroundImageResource(String backgroundImageResource) {
        this.backgroundImageResource = backgroundImageResource;
    }

    /** Not-null value. */
    public String getSampleImageResource() {
        return sampleImageResource;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setSampleImageResource(String sampleImageResource) {
        this.sampleImageResource = sampleImageResource;
    }

    /** Not-null value. */
    public String getTitleImageResource() {
        return titleImageResource;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setTitleImageResource(String titleImageResource) {
        this.titleImageResource = titleImageResource;
    }

    /** Not-null value. */
    public String getMenuContentImageResource() {
        return menuContentImageResource;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setMenuContentImageResource(String menuContentImageResource) {
        this.menuContentImageResource = menuContentImageResource;
    }

    public boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

}
