/*
 * Uploads a bitmap, as Base64 text of its PNG encoding, together with a reservation number through
 * SignatureImageService. upload converts the image on the calling thread, then enqueues the call
 * and returns. The image and reservation number are fixed at construction, so each upload call
 * resends the same picture.
 */
package jp.co.bribenia.mobeee.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import jp.co.bribenia.mobeee.api2.SignatureImageService;
import jp.co.bribenia.mobeee.response.StatusResponse;
import okhttp3.Authenticator;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Route;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

public class GuestImageUploader {

    public interface UploadCallback {
        void onResult(int status, Response<StatusResponse> response);
    }

    private String reserveNo;
    private Bitmap image;
    private Context context;

    public GuestImageUploader(Context context, String reserveNo, Bitmap image) {
        this.reserveNo = reserveNo;
        this.image = image;
        this.context = context;
    }

    /**
     * The encoding below runs before enqueue on the caller's thread, so a large bitmap delays the
     * caller.
     */
    public void upload(final UploadCallback callback) {
    Log.d("dev_taro", "execute");

        // Six-minute connect timeout, matching check-in, instead of OkHttp's ten-second default.
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                .connectTimeout(360L, TimeUnit.SECONDS)
                .authenticator(new Authenticator() {
                    // Builds the retried request with the header added
                    @Override
                    public Request authenticate(Route route, okhttp3.Response response) {
                        // After an HTTP 401, OkHttp resends this copy with an extra header naming
                        // image/png; the body stays the Base64 text.
                        Request original = response.request();
                        Request.Builder requestBuilder = original.newBuilder()
                                .header("Content", "image/png");
                        Request request = requestBuilder.build();
                        return request;
                    }
                });

        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        Retrofit apiClient = new Retrofit.Builder()
                .baseUrl("https://api6.example/dev/pmsapi/")
                .client(httpClientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        SignatureImageService service = apiClient.create(SignatureImageService.class);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value 100 here; the whole encoded image
        // is held in memory.
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] byteArray = baos.toByteArray();
        // Base64.DEFAULT wraps its output with line breaks and grows the data by about a third, so
        // 300 PNG bytes become 400 characters plus newlines.
        String ret = Base64.encodeToString(byteArray, Base64.DEFAULT);
        // The Base64 string is sent as the body, encoded as UTF-8 under the
        // application/octet-stream type.
        okhttp3.RequestBody body = okhttp3.RequestBody.create(MediaType.parse("application/octet-stream"), ret);
        Call<StatusResponse> call = service.sendSignatureImage(reserveNo, body);

        call.enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                // On 200 the server status is passed on with the response. Other codes, and
                // transport failures, give -1 and null.
                if (response.code() == 200) {
                    int status = response.body().getStatus();
                    callback.onResult(status, response);
                } else {
                    callback.onResult(-1, null);
                }
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                callback.onResult(-1, null);
            }
        });
    }
}
