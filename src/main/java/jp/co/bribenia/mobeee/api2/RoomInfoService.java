/*
 * Retrofit declaration that POSTs a Gson JSON body to getRoomInfo and returns a Call yielding
 * ReservationDetailResponse.
 */
package jp.co.bribenia.mobeee.api2;

import com.google.gson.JsonObject;

import jp.co.bribenia.mobeee.response.ReservationDetailResponse;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface RoomInfoService {

    @POST("getRoomInfo")
    Call<ReservationDetailResponse> getRoomInfo(@Body JsonObject body);
}
