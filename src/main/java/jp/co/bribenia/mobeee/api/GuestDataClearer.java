/*
 * Asks the server to clear a guest's data by sending the guest name, phone and udid, plus an
 * action value of clear, through ReserveConfirmService's setReserveConfirmed. clear builds a fresh
 * Retrofit client on every call, enqueues the request and returns immediately, so the outcome is
 * known only when ClearCallback fires.
 */
package jp.co.bribenia.mobeee.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import jp.co.bribenia.mobeee.api2.ReserveConfirmService;
import jp.co.bribenia.mobeee.response.SimpleStatusResponse;
import okhttp3.Authenticator;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Route;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GuestDataClearer {

    public interface ClearCallback {
        void onResult(int status, Response<SimpleStatusResponse> response);
    }

    private String udid;
    private String guestName;
    private String guestTel;

    public GuestDataClearer(Context context, String guestName, String guestTel, String udid) {
        this.udid = udid;
        this.guestName = guestName;
        this.guestTel = guestTel;
    }

    public void clear(final ClearCallback callback) {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                .authenticator(new Authenticator() {
                    // Builds the retried request with the header added
                    @Override
                    public Request authenticate(Route route, okhttp3.Response response) {
                        // OkHttp calls this after an HTTP 401 and resends the returned copy of the
                        // request, which carries the extra header.
                        Request original = response.request();
                        Request.Builder requestBuilder = original.newBuilder()
                                .header("Content", "application/json");

                        Request request = requestBuilder.build();
                        return request;
                    }
                });

        // Only @Expose-annotated fields of SimpleStatusResponse are deserialized.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        Retrofit apiClient = new Retrofit.Builder()
                .baseUrl("https://api7.example/dev/pmsapi/")
                .client(httpClientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        ReserveConfirmService service = apiClient.create(ReserveConfirmService.class);

        JsonObject jsonObject = new JsonObject();
        // Spaces are stripped, so "A B" and "AB" are sent alike. guestName must be non-null, or
        // this line throws before anything is sent.
        jsonObject.addProperty("guest_name" , guestName.replace(" ", ""));
        jsonObject.addProperty("guest_tel" , guestTel);
        // This is the one payload value not supplied by the caller: it is always the literal
        // string clear.
        jsonObject.addProperty("action" , "clear");
        jsonObject.addProperty("udid" , udid);

        Call<SimpleStatusResponse> call = service.setReserveConfirmed(jsonObject);
        call.enqueue(new Callback<SimpleStatusResponse>() {
            @Override
            public void onResponse(Call<SimpleStatusResponse> call, Response<SimpleStatusResponse> response) {
                // On 200 the server's status and the raw response are passed on. Any other code
                // gives -1 and null, as does a transport error in onFailure, and neither case is
                // logged.
                if (response.code() == 200) {
                    int status = response.body().getStatus();
                    callback.onResult(status, response);
                } else {
                    callback.onResult(-1, null);
                }
            }

            @Override
            public void onFailure(Call<SimpleStatusResponse> call, Throwable t) {
                callback.onResult(-1, null);
            }
        });
    }

}
