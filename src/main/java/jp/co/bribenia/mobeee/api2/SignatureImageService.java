/*
 * Retrofit declaration that POSTs a raw OkHttp body to sendSignatureImage, with the reservation
 * number URL-encoded into the path, returning a StatusResponse call.
 */
package jp.co.bribenia.mobeee.api2;

import jp.co.bribenia.mobeee.response.StatusResponse;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface SignatureImageService {

    @POST("sendSignatureImage/{reserve_no}")
    Call<StatusResponse> sendSignatureImage(@Path("reserve_no") String reserveNo, @Body RequestBody body);
}
