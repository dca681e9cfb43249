/*
 * Each fetch builds a fresh OkHttp client, Gson converter and Retrofit instance, posts the three
 * values through ReserveDetailService's getReserveDetail, and returns while the call runs
 * asynchronously. The values come only from the constructor, so repeated fetch calls repeat the
 * same query.
 */
package jp.co.bribenia.mobeee.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import jp.co.bribenia.mobeee.api2.ReserveDetailService;
import jp.co.bribenia.mobeee.response.ReservationResponse;
import okhttp3.Authenticator;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Route;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Sends the reserve number, guest name and phone to the reservation detail endpoint. It reports
 * the result through InfoCallback.
 */
public class ReserveInfoFetcher {

    public interface InfoCallback {
        void onResult(int status, Response<ReservationResponse> response);
    }

    private String reserveNo;
    private String guestName;
    private String guestTel;

    public ReserveInfoFetcher(Context context, String reserveNo, String guestName, String guestTel) {
        this.reserveNo = reserveNo;
        this.guestName = guestName;
        this.guestTel = guestTel;
    }

    /**
     * No connect timeout is set, so OkHttp's ten-second default applies.
     */
    public void fetch(final InfoCallback callback) {

        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
            .authenticator(new Authenticator() {
                // Builds the retried request with the headers added
                @Override
                public Request authenticate(Route route, okhttp3.Response response) {
                    // OkHttp calls this after an HTTP 401. The resend carries both a Content
                    // header and an Accept header of application/json; this is the only
                    // authenticator in the package that sets Accept.
                    Request original = response.request();
                    Request.Builder requestBuilder = original.newBuilder()
                            .header("Content", "application/json")
                            .header("Accept", "application/json");

                    Request request = requestBuilder.build();
                    return request;
                }
            });

        // Only @Expose-annotated fields of ReservationResponse are filled in.
        Gson gson = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .create();

        Retrofit apiClient = new Retrofit.Builder()
            .baseUrl("https://api2.example/dev/pmsapi/")
            .client(httpClientBuilder.build())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build();

        ReserveDetailService service = apiClient.create(ReserveDetailService.class);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("reserve_no" , reserveNo);
        // ASCII spaces are stripped from the name, so "A B" becomes "AB", but not from the phone
        // or reserve number. guestName must be non-null.
        jsonObject.addProperty("guest_name" , guestName.replace(" ", ""));
        jsonObject.addProperty("guest_tel" , guestTel);

        Call<ReservationResponse> call = service.getReserveDetail(jsonObject);
        call.enqueue(new Callback<ReservationResponse>() {
            @Override
            public void onResponse(Call<ReservationResponse> call, Response<ReservationResponse> response) {
                // The response object is handed over only alongside a status read from a 200 body.
                // Non-200 codes and transport failures give -1 and null, so callers can test the
                // response for null.
                if (response.code() == 200) {
                    int status = response.body().getStatus();
                    callback.onResult(status, response);
                } else {
                    callback.onResult(-1, null);
                }
            }

            @Override
            public void onFailure(Call<ReservationResponse> call, Throwable t) {
                callback.onResult(-1, null);
            }
        });

    }
}
