package jp.co.alvador.trimtab_frame.dao;

/**
 * Entity mapped to table collection_master.
 */
public class CollectionMaster {

    private Long id;
    private int number;
    /** Not-null value. */
    private String nameResource;
    /** Not-null value. */
    private String tipsResource;
    /** Not-null value. */
    private String urlPath;
    /** Not-null value. */
    private String colorImageResource;
    /** Not-null value. */
    private String shadowImageResource;

    public CollectionMaster() {
    }

    public CollectionMaster(Long id) {
        this.id = id;
    }

    public CollectionMaster(Long id, int number, String nameResource, String tipsResource, String urlPath, String colorImageResource, String shadowImageResource) {
        this.id = id;
        this.number = number;
        this.nameResource = nameResource;
        this.tipsResource = tipsResource;
        this.urlPath = urlPath;
        this.colorImageResource = colorImageResource;
        this.shadowImageResource = shadowImageResource;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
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
    public String getTipsResource() {
        return tipsResource;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setTipsResource(String tipsResource) {
        this.tipsResource = tipsResource;
    }

    /** Not-null value. */
    public String getUrlPath() {
        return urlPath;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }

    /** Not-null value. */
    public String getColorImageResource() {
        return colorImageResource;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setColorImageResource(String colorImageResource) {
        this.colorImageResource = colorImageResource;
    }

    /** Not-null value. */
    public String getShadowImageResource() {
        return shadowImageResource;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setShadowImageResource(String shadowImageResource) {
        this.shadowImageResource = shadowImageResource;
    }

}
