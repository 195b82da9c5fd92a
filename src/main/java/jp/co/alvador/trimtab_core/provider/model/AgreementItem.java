package jp.co.alvador.trimtab_core.provider.model;

import java.util.List;

import jp.co.alvador.trimtab_core.base.BodyProvider;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * An agreement of a device to a term version.
 */
public class AgreementItem {
    private DeviceItem device;
    private TermItem term;
    @SerializedName("agreed_at")
    private String agreedAt;

    public DeviceItem getDevice() {
        return device;
    }

    public TermItem getTerm() {
        return term;
    }

    public String getAgreedAt() {
        return agreedAt;
    }

    /** {"agreements": [...]} */
    public static class AgreementList {
        private List<AgreementItem> agreements;

        public List<AgreementItem> getAgreements() {
            return agreements;
        }
    }

    /** The body {"agreement": {"device_id", "term_version", "client_id"}} of a new agreement. */
    public static class AgreementRequest implements BodyProvider {
        private final Body agreement;

        public AgreementRequest(String deviceId, String termVersion, String clientId) {
            this.agreement = new Body(deviceId, termVersion, clientId);
        }

        @Override
        public String getBody() {
            return new Gson().toJson(this);
        }

        private static class Body {
            @SerializedName("device_id")
            final String deviceId;
            @SerializedName("term_version")
            final String termVersion;
            @SerializedName("client_id")
            final String clientId;

            Body(String deviceId, String termVersion, String clientId) {
                this.deviceId = deviceId;
                this.termVersion = termVersion;
                this.clientId = clientId;
            }
        }
    }
}
