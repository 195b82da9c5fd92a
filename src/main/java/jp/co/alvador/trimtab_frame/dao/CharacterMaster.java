package jp.co.alvador.trimtab_frame.dao;

/**
 * Entity mapped to table character_master.
 */
public class CharacterMaster {

    private Long id;
    /** Not-null value. */
    private String sku;
    /** Not-null value. */
    private String nameResource;
    /** Not-null value. */
    private String descriptionResource;
    /** Not-null value. */
    private String level1ImageResource;
    /** Not-null value. */
    private String level2ImageResource;
    /** Not-null value. */
    private String level3ImageResource;
    /** Not-null value. */
    private String level4ImageResource;

    public CharacterMaster() {
    }

    public CharacterMaster(Long id) {
        this.id = id;
    }

    public CharacterMaster(Long id, String sku, String nameResource, String descriptionResource, String level1ImageResource, String level2ImageResource, String level3ImageResource, String level4ImageResource) {
        this.id = id;
        this.sku = sku;
        this.nameResource = nameResource;
        this.descriptionResource = descriptionResource;
        this.level1ImageResource = level1ImageResource;
        this.level2ImageResource = level2ImageResource;
        this.level3ImageResource = level3ImageResource;
        this.level4ImageResource = level4ImageResource;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** Not-null value. */
    public String getSku() {
        return sku;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setSku(String sku) {
        this.sku = sku;
    }

    /** Not-null value. */
    public String getNameResource() {
        return nameResource;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setNameResource(String nameResource) {
        this.nameResource = nameResource;
    }

    /** Not-null value. */
    public String getDescriptionResource() {
        return descriptionResource;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setDescriptionResource(String descriptionResource) {
        this.descriptionResource = descriptionResource;
    }

    /** Not-null value. */
    public String getLevel1ImageResource() {
        return level1ImageResource;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setLevel1ImageResource(String level1ImageResource) {
        this.level1ImageResource = level1ImageResource;
    }

    /** Not-null value. */
    public String getLevel2ImageResource() {
        return level2ImageResource;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setLevel2ImageResource(String level2ImageResource) {
        this.level2ImageResource = level2ImageResource;
    }

    /** Not-null value. */
    public String getLevel3ImageResource() {
        return level3ImageResource;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setLevel3ImageResource(String level3ImageResource) {
        this.level3ImageResource = level3ImageResource;
    }

    /** Not-null value. */
    public String getLevel4ImageResource() {
        return level4ImageResource;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setLevel4ImageResource(String level4ImageResource) {
        this.level4ImageResource = level4ImageResource;
    }

}
