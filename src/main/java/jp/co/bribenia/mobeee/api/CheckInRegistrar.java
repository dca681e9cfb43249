/*
 * Each register call builds its own OkHttp client, Gson converter and Retrofit instance, posts a
 * three-field JSON payload through CheckInService, and returns at once while the request runs
 * asynchronously. The fields are set once in the constructor and only read by register, so calling
 * register again on the same instance resends identical data.
 */
package jp.co.bribenia.mobeee.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import jp.co.bribenia.mobeee.api2.CheckInService;
import jp.co.bribenia.mobeee.response.SignResponse;
import okhttp3.Authenticator;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Route;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

/**
 * Sends one check-in request for a reservation identified by reserve number, sub number and udid.
 * It reports the outcome through RegisterCallback.
 */
public class CheckInRegistrar {

    public interface RegisterCallback {
        void onResult(int status, Response<SignResponse> response);
    }

    private String reserveNo;
    private String reserveSubNo;
    private String udid;

    public  CheckInRegistrar(Context context, String reserveNo, String reserveSubNo, String udid) {
        this.reserveNo = reserveNo;
        this.reserveSubNo = reserveSubNo;
        this.udid = udid;
    }

    /**
     * The callback is the only completion signal. Retrofit on Android delivers it on the main
     * thread, so callers may touch the UI inside onResult.
     */
    public void register(final RegisterCallback callback) {

        // The 360-second connect timeout (six minutes) replaces OkHttp's ten-second default, for
        // this client only.
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                .connectTimeout(360L, TimeUnit.SECONDS)
                .authenticator(new Authenticator() {
                    // Builds the retried request with the header added
                    @Override
                    public Request authenticate(Route route, okhttp3.Response response) {
                        // OkHttp calls this after an HTTP 401 and resends whatever request is
                        // returned, here the original with one extra header; returning null would
                        // instead hand the 401 on to onResponse.
                        Request original = response.request();
                        Request.Builder requestBuilder = original.newBuilder()
                                .header("Content", "application/json");

                        Request request = requestBuilder.build();
                        return request;
                    }
                });

        // Only fields marked with @Expose are read from the reply, so SignResponse fields lacking
        // that annotation stay at their defaults.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        Retrofit apiClient = new Retrofit.Builder()
                .baseUrl("https://api1.example/dev/pmsapi/")
                .client(httpClientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        CheckInService service = apiClient.create(CheckInService.class);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("reserve_no" , reserveNo);
        jsonObject.addProperty("reserve_sub_no" , reserveSubNo);
        jsonObject.addProperty("udid" , udid);

        Call<SignResponse> call = service.checkIn(jsonObject);
        call.enqueue(new Callback<SignResponse>() {
            @Override
            public void onResponse(Call<SignResponse> call, Response<SignResponse> response) {
                // Only exactly 200 counts as success; any other code, including other 2xx codes,
                // produces -1 with a null response, so the error body never reaches the caller.
                if (response.code() == 200) {
                    int status = response.body().getStatus();
                    callback.onResult(status, response);
                } else {
                    callback.onResult(-1, null);
                }
            }

            @Override
            public void onFailure(Call<SignResponse> call, Throwable t) {
                // Transport errors such as timeouts are printed, then reported with the same -1
                // and null as non-200 replies.
                t.printStackTrace();
                callback.onResult(-1, null);
            }
        });
    }
}
