package jp.co.alvador.trimtab_core.provider.model;

import java.util.List;

import jp.co.alvador.trimtab_core.base.BodyProvider;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * A user: sent with its demographics and devices, answered with its consumer credentials.
 */
public class UserItem {
    @SerializedName("user_id")
    private String userId;
    @SerializedName("consumer_key")
    private String consumerKey;
    @SerializedName("consumer_secret")
    private String consumerSecret;
    private Integer sex;
    private Integer age;
    private List<DeviceItem> devices;

    public UserItem(String userId, Integer sex, Integer age, List<DeviceItem> devices) {
        this.userId = userId;
        this.sex = sex;
        this.age = age;
        this.devices = devices;
    }

    public String getUserId() {
        return userId;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public String getConsumerSecret() {
        return consumerSecret;
    }

    public List<DeviceItem> getDevices() {
        return devices;
    }

    /** {"users": [...]} */
    public static class UserList {
        private List<UserItem> users;

        public List<UserItem> getUsers() {
            return users;
        }
    }

    /** The body {"user": {...}} of a user registration or update. */
    public static class UserRequest implements BodyProvider {
        private final UserItem user;

        public UserRequest(UserItem user) {
            this.user = user;
        }

        @Override
        public String getBody() {
            return new Gson().toJson(this);
        }
    }
}
