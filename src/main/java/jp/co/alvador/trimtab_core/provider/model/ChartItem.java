package jp.co.alvador.trimtab_core.provider.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * The figures the server computed for one application.
 */
public class ChartItem {
    private ApplicationItem application;
    @SerializedName("launch_frequency")
    private Double launchFrequency;
    @SerializedName("battery_saving")
    private Double batterySaving;
    private Double popularity;
    @SerializedName("application_size")
    private Double applicationSize;

    public ApplicationItem getApplication() {
        return application;
    }

    public Double getLaunchFrequency() {
        return launchFrequency;
    }

    public Double getBatterySaving() {
        return batterySaving;
    }

    public Double getPopularity() {
        return popularity;
    }

    public Double getApplicationSize() {
        return applicationSize;
    }

    /** {"charts": [...]} */
    public static class ChartList {
        private List<ChartItem> charts;

        public List<ChartItem> getCharts() {
            return charts;
        }
    }
}
