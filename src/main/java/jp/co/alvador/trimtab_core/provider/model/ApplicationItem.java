package jp.co.alvador.trimtab_core.provider.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * An application known to the server, by package name.
 */
public class ApplicationItem {
    @SerializedName("package_name")
    private String packageName;

    public String getPackageName() {
        return packageName;
    }

    /** {"applications": [...]} */
    public static class ApplicationList {
        private List<ApplicationItem> applications;

        public List<ApplicationItem> getApplications() {
            return applications;
        }
    }
}
