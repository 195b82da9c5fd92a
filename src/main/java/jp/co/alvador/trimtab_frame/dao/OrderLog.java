package jp.co.alvador.trimtab_frame.dao;

/**
 * Entity mapped to table order_log.
 */
public class OrderLog {

    private Long id;
    private long time;
    private String developerPayload;
    private String sku;
    private int response;
    private String originalJson;
    private String signature;
    private int orderStatus;

    public OrderLog() {
    }

    public OrderLog(Long id) {
        this.id = id;
    }

    public OrderLog(Long id, long time, String developerPayload, String sku, int response, String originalJson, String signature, int orderStatus) {
        this.id = id;
        this.time = time;
        this.developerPayload = developerPayload;
        this.sku = sku;
        this.response = response;
        this.originalJson = originalJson;
        this.signature = signature;
        this.orderStatus = orderStatus;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public int getResponse() {
        return response;
    }

    public void setResponse(int response) {
        this.response = response;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

}
