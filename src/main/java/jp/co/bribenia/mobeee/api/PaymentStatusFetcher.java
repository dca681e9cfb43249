/*
 * Posts a JSON body holding only the reservation number to PaymentStatusService, then returns
 * while the reply arrives asynchronously. A fresh OkHttp client, Gson converter and Retrofit
 * instance are built on every fetch, and the constructor's Context argument is not kept.
 */
package jp.co.bribenia.mobeee.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import jp.co.bribenia.mobeee.api2.PaymentStatusService;
import jp.co.bribenia.mobeee.response.PaymentStatusResponse;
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
 * Fetches the payment status for one reservation number and reports it through PaymentStatusCallback.
 */
public class PaymentStatusFetcher {

    public interface PaymentStatusCallback {
        void onResult(int status, Response<PaymentStatusResponse> response);
    }

    private String reserveNo;

    public PaymentStatusFetcher(Context context, String reserveNo) {
        this.reserveNo = reserveNo;
    }

    public void fetch(final PaymentStatusCallback callback) {

        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                .authenticator(new Authenticator() {
                    // Builds the retried request with the header added
                    @Override
                    public Request authenticate(Route route, okhttp3.Response response) {
                        // OkHttp calls this after an HTTP 401 and resends the returned copy.
                        // Unlike the other endpoints in this package, the header added here is
                        // Content-Type rather than Content.
                        Request original = response.request();
                        Request.Builder requestBuilder = original.newBuilder()
                                .header("Content-Type", "application/json");

                        Request request = requestBuilder.build();
                        return request;
                    }
                });

        // Only @Expose-annotated fields of PaymentStatusResponse are deserialized.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        Retrofit apiClient = new Retrofit.Builder()
                .baseUrl("https://api4.example/dev/pmsapi/")
                .client(httpClientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        PaymentStatusService service = apiClient.create(PaymentStatusService.class);

        JsonObject jsonObject = new JsonObject();

        // Gson stores a null reserveNo as a JSON null member instead of throwing.
        jsonObject.addProperty("reserve_no" , reserveNo);

        Call<PaymentStatusResponse> call = service.getPaymentStatus(jsonObject);
        call.enqueue(new Callback<PaymentStatusResponse>() {
            @Override
            public void onResponse(Call<PaymentStatusResponse> call, Response<PaymentStatusResponse> response) {
                // On 200 the callback gets the body's status and the response. Other codes, and
                // transport failures in onFailure, give -1 and null, so the two cases look the
                // same to the caller.
                if (response.code() == 200) {
                    int status = response.body().getStatus();
                    callback.onResult(status, response);
                } else {
                    callback.onResult(-1, null);
                }
            }

            @Override
            public void onFailure(Call<PaymentStatusResponse> call, Throwable t) {
                callback.onResult(-1, null);
            }
        });
    }
}
