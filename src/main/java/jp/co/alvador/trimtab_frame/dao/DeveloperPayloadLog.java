package jp.co.alvador.trimtab_frame.dao;

/**
 * Entity mapped to table developer_payload_log.
 */
public class DeveloperPayloadLog {

    /**
     * Null until inserted; the DAO writes the generated row id back after insert.
     */
    private Long id;
    private String developerPayload;
    /**
     * Primitive, so an unset time is stored as 0 rather than rejected.
     */
    private long time;
    private String sku;

    public DeveloperPayloadLog() {
    }

    /**
     * Leaves developerPayload and sku null. Both must be set before saving because their columns
     * are NOT NULL.
     */
    public DeveloperPayloadLog(Long id) {
        this.id = id;
    }

    public DeveloperPayloadLog(Long id, String developerPayload, long time, String sku) {
        this.id = id;
        this.developerPayload = developerPayload;
        this.time = time;
        this.sku = sku;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** Not-null value. */
    public String getDeveloperPayload() {
        return developerPayload;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /** Not-null value. */
    public String getSku() {
        return sku;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setSku(String sku) {
        this.sku = sku;
    }

}
