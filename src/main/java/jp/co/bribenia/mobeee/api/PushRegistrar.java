/*
 * Sends the device's udid and token, a stored endpoint id and a fixed device kind to
 * AccountService's setAccount. The endpoint id is read from MobileKeyPreferences once, in the
 * constructor, so a value saved after construction is not sent until a new instance is made.
 * register builds a new Retrofit client, enqueues the call and returns immediately.
 */
package jp.co.bribenia.mobeee.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import jp.co.bribenia.mobeee.api2.AccountService;
import jp.co.bribenia.mobeee.response.ResultStatusResponse;
import jp.co.bribenia.mobeee.storage.MobileKeyPreferences;
import okhttp3.Authenticator;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Route;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PushRegistrar {

    public interface PushCallback {
        void onResult(int status, Response<ResultStatusResponse> response);
    }

    private String udid;
    private String endpointId;
    private String deviceToken;

    public PushRegistrar(Context context, String udid, String deviceToken) {
        this.udid = udid;
        this.deviceToken = deviceToken;
        this.endpointId = new MobileKeyPreferences(context).getEndpointId();
    }

    public void register(final PushCallback callback) {

        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                .authenticator(new Authenticator() {
                    // Builds the retried request with the header added
                    @Override
                    public Request authenticate(Route route, okhttp3.Response response) {
                        // OkHttp calls this after an HTTP 401 and resends the returned copy of the
                        // request with the extra header.
                        Request original = response.request();
                        Request.Builder requestBuilder = original.newBuilder()
                                .header("Content", "application/json");

                        Request request = requestBuilder.build();
                        return request;
                    }
                });

        // Only @Expose-annotated fields of ResultStatusResponse are deserialized.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        Retrofit apiClient = new Retrofit.Builder()
                .baseUrl("https://api8.example/dev/seosapi/")
                .client(httpClientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        AccountService service = apiClient.create(AccountService.class);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("udid" , udid);
        // The key is spelled endpointid, without the underscore the other keys use; renaming it
        // would change the payload.
        jsonObject.addProperty("endpointid" , endpointId);
        // device_kind is the number 1 on every registration made by this class.
        jsonObject.addProperty("device_kind" , 1);
        jsonObject.addProperty("device_token" , deviceToken);

        Call<ResultStatusResponse> call = service.setAccount(jsonObject);
        call.enqueue(new Callback<ResultStatusResponse>() {
            @Override
            public void onResponse(Call<ResultStatusResponse> call, Response<ResultStatusResponse> response) {
                // On 200 the server's status and the response are passed on. Other codes, and
                // transport failures in onFailure, give -1 with a null response, so callers must
                // null-check the response.
                if (response.code() == 200) {
                    int status = response.body().getStatus();
                    callback.onResult(status, response);
                } else {
                    callback.onResult(-1, null);
                }
            }

            @Override
            public void onFailure(Call<ResultStatusResponse> call, Throwable t) {
                callback.onResult(-1, null);
            }
        });

    }
}
