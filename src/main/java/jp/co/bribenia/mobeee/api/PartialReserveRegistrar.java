/*
 * Looks up reservation details from part of a reservation number plus guest name, phone and udid,
 * posting them through RoomInfoService's getRoomInfo. register builds a new Retrofit client on
 * each call, enqueues the request and returns, and ReservationDetailResponse reaches the caller
 * only through RegisterCallback.
 */
package jp.co.bribenia.mobeee.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import jp.co.bribenia.mobeee.api2.RoomInfoService;
import jp.co.bribenia.mobeee.response.ReservationDetailResponse;
import okhttp3.Authenticator;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Route;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PartialReserveRegistrar {

    public interface RegisterCallback {
        void onResult(int status, Response<ReservationDetailResponse> response);
    }

    private String udid;
    private String reserveNoPart;
    private String guestName;
    private String guestTel;

    public PartialReserveRegistrar(Context context, String reserveNoPart, String guestName, String guestTel, String udid) {
        this.udid = udid;
        this.reserveNoPart = reserveNoPart;
        this.guestName = guestName;
        this.guestTel = guestTel;
    }

    /**
     * Nothing is cached, so each call sends another request with the values fixed in the
     * constructor.
     */
    public void register(final RegisterCallback callback) {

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

        // Only @Expose-annotated fields of ReservationDetailResponse are filled in.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        Retrofit apiClient = new Retrofit.Builder()
                .baseUrl("https://api5.example/dev/pmsapi/")
                .client(httpClientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        RoomInfoService service = apiClient.create(RoomInfoService.class);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("reserve_no_part" , reserveNoPart);
        // Only the name is normalised: ASCII spaces are removed, so "A B" becomes "AB", and a null
        // name throws before any request. The partial number and phone go out unchanged.
        jsonObject.addProperty("guest_name" , guestName.replace(" ", ""));
        jsonObject.addProperty("guest_tel" , guestTel);
        jsonObject.addProperty("udid" , udid);

        Call<ReservationDetailResponse> call = service.getRoomInfo(jsonObject);
        call.enqueue(new Callback<ReservationDetailResponse>() {
            @Override
            public void onResponse(Call<ReservationDetailResponse> call, Response<ReservationDetailResponse> response) {
                // Any code other than 200, and any transport error in onFailure, yields -1 with a
                // null response. The response is therefore non-null only when the status came from
                // the server.
                if (response.code() == 200) {
                    int status = response.body().getStatus();
                    callback.onResult(status, response);
                } else {
                    callback.onResult(-1, null);
                }
            }

            @Override
            public void onFailure(Call<ReservationDetailResponse> call, Throwable t) {
                callback.onResult(-1, null);
            }
        });
    }
}
