package jp.co.alvador.trimtab_core.provider.model;

import java.util.List;

import jp.co.alvador.trimtab_core.base.BodyProvider;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * A device: its id once registered, and the package names of its applications.
 */
public class DeviceItem {
    @SerializedName("device_id")
    private String deviceId;
    private List<String> applications;

    public DeviceItem(String deviceId, List<String> applications) {
        this.deviceId = deviceId;
        this.applications = applications;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /** {"devices": [...]} */
    public static class DeviceList {
        private List<DeviceItem> devices;

        public List<DeviceItem> getDevices() {
            return devices;
        }
    }

    /** The body {"device": {...}} of a device registration or update. */
    public static class DeviceRequest implements BodyProvider {
        private final DeviceItem device;

        public DeviceRequest(DeviceItem device) {
            this.device = device;
        }

        @Override
        public String getBody() {
            return new Gson().toJson(this);
        }
    }
}
