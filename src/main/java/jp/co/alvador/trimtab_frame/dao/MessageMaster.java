/*
 * Holds one row of message_master in memory: an id, a tag, image, text and view resource names, an
 * analytics action, a one-shot flag and a next id. MessageMasterDao builds it through the
 * positional constructor and reads it back through the getters. MessageState loads the row that
 * shares its own id. Tag, background image and analytics action must be non-null when saved, while
 * text and view resources may be null.
 */
package jp.co.alvador.trimtab_frame.dao;

/**
 * Entity mapped to table message_master.
 */
public class MessageMaster {

    private Long id;
    private String tag;
    private String backgroundImageResource;
    /**
     * textResource and viewResource are the only fields whose columns accept NULL.
     */
    private String textResource;
    private String viewResource;
    /** Not-null value. */
    private String analyticsAction;
    /**
     * Saved as 1 for true and 0 for false in is_one_shot.
     */
    private boolean isOneShot;
    /**
     * This is a plain int rather than a Long key, so an instance built with an empty constructor
     * carries 0 here.
     */
    private int nextId;

    public MessageMaster() {
    }

    public MessageMaster(Long id) {
        this.id = id;
    }

    /**
     * The argument order matches columns 0 to 7, which is the order MessageMasterDao.readEntity
     * passes them in.
     */
    public MessageMaster(Long id, String tag, String backgroundImageResource, String textResource, String viewResource, String analyticsAction, boolean isOneShot, int nextId) {
        this.id = id;
        this.tag = tag;
        this.backgroundImageResource = backgroundImageResource;
        this.textResource = textResource;
        this.viewResource = viewResource;
        this.analyticsAction = analyticsAction;
        this.isOneShot = isOneShot;
        this.nextId = nextId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getBackgroundImageResource() {
        return backgroundImageResource;
    }

    public void setBackgroundImageResource(String backgroundImageResource) {
        this.backgroundImageResource = backgroundImageResource;
    }

    public String getTextResource() {
        return textResource;
    }

    public void setTextResource(String textResource) {
        this.textResource = textResource;
    }

    public String getViewResource() {
        return viewResource;
    }

    public void setViewResource(String viewResource) {
        this.viewResource = viewResource;
    }

    /** Not-null value. */
    public String getAnalyticsAction() {
        return analyticsAction;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setAnalyticsAction(String analyticsAction) {
        this.analyticsAction = analyticsAction;
    }

    public boolean getIsOneShot() {
        return isOneShot;
    }

    public void setIsOneShot(boolean isOneShot) {
        this.isOneShot = isOneShot;
    }

    public int getNextId() {
        return nextId;
    }

    public void setNextId(int nextId) {
        this.nextId = nextId;
    }

}
