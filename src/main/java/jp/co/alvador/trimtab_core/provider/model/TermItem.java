package jp.co.alvador.trimtab_core.provider.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * A term of use as the server describes it.
 */
public class TermItem {
    @SerializedName("term_id")
    private String termId;
    private String version;
    private String domain;
    @SerializedName("download_path")
    private String downloadPath;
    @SerializedName("client_id")
    private String clientId;

    public String getTermId() {
        return termId;
    }

    public String getVersion() {
        return version;
    }

    public String getDomain() {
        return domain;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getClientId() {
        return clientId;
    }

    /** {"terms": [...]} */
    public static class TermList {
        private List<TermItem> terms;

        public List<TermItem> getTerms() {
            return terms;
        }
    }
}
