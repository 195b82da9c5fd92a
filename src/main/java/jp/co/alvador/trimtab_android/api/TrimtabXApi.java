package jp.co.alvador.trimtab_android.api;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_android.api.request.RecommendationsRequestBody;
import jp.co.alvador.trimtab_android.api.response.AppsResponseBody;
import jp.co.alvador.trimtab_android.api.response.PopularitiesResponseBody;
import jp.co.alvador.trimtab_android.api.response.RecommendationsResponseBody;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public final class TrimtabXApi {
    private static final String API_SCHEME = "https://";
    /**
     * 2097152 bytes is 2 × 1024 × 1024, a 2 MiB cap on the HTTP response cache kept in the app's
     * cache directory.
     */
    private static final long CACHE_MAX_SIZE = 2097152L;
    public static final TrimtabXApi INSTANCE = new TrimtabXApi();
    private static final long TIMEOUT_CONNECT_SECONDS = 30;
    private static final long TIMEOUT_READ_SECONDS = 60;
    private static final long TIMEOUT_WRITE_SECONDS = 30;
    private static Service sService;

    public interface Service {
        /**
         * Each GET sends its argument as a single app_ids query value, and Gson maps the JSON
         * reply into the matching response body class.
         */
        @GET("/1/apps.json")
        @NotNull
        Call<AppsResponseBody> getApps(@Query("app_ids") @NotNull String str);

        @GET("/1/popularities.json")
        @NotNull
        Call<PopularitiesResponseBody> getPopularities(@Query("app_ids") @NotNull String str);

        /**
         * The header declares JSON because the Gson converter serializes the request body object.
         */
        @Headers({"Content-type: application/json"})
        @POST("/1/recommendations.json")
        @NotNull
        Call<RecommendationsResponseBody> postRecommendations(@Body @NotNull RecommendationsRequestBody recommendationsRequestBody);
    }

    private TrimtabXApi() {
    }

    private final Interceptor createLogger() {
        return new HttpLoggingInterceptor();
    }

    private final Service createService(Context context) {
        Object create = new Retrofit.Builder().baseUrl(buildBaseUrl(context)).addConverterFactory(GsonConverterFactory.create()).client(createClient(context)).build().create(Service.class);
        return (Service) create;
    }

    private final String buildBaseUrl(Context context) {
        String string = context.getString(R.string.api_domain);
        StringBuilder stringBuilder = new StringBuilder("https://");
        stringBuilder.append(string);
        return stringBuilder.toString();
    }

    private final OkHttpClient createClient(Context context) {
        OkHttpClient client = new OkHttpClient.Builder().cache(new Cache(context.getCacheDir(), CACHE_MAX_SIZE)).b(TIMEOUT_WRITE_SECONDS, TimeUnit.SECONDS).d(TIMEOUT_CONNECT_SECONDS, TimeUnit.SECONDS).c(TIMEOUT_READ_SECONDS, TimeUnit.SECONDS).a(createLogger()).build();
        return client;
    }

    // Lazily creates the shared service on first use.
    @NotNull
    public final synchronized Service getService(@NotNull Context context) {
        Service service;
        // Because the method is synchronized, concurrent first calls build just one service, and
        // the Context of that first call fixes the base URL and cache directory.
        if (sService == null) {
            sService = createService(context);
        }
        service = sService;
        return service;
    }
}
