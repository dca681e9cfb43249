/*
 * Looks up a guest's reservations by name, phone, a check-in flag and device udid, and turns the
 * reply into BookingItem objects for the caller. fetch builds a new Retrofit client each time,
 * posts the JSON payload through ReserveListService and returns at once, with the outcome
 * delivered later to the callback. toDtoList is the only step between the raw
 * ReservationListResponse and the callback, so any field it does not copy never reaches callers.
 */
package jp.co.bribenia.mobeee.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import jp.co.bribenia.mobeee.adapter.BookingItem;
import jp.co.bribenia.mobeee.api2.ReserveListService;
import jp.co.bribenia.mobeee.response.ReservationListResponse;
import okhttp3.Authenticator;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Route;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.ArrayList;
import java.util.List;

public class CheckinListFetcher {

    public interface CheckinListCallback {
        void onResult(int status, List<BookingItem> items);
    }

    private String udid;
    private String guestName;
    private String guestTel;
    private int checkinEnableFlg;

    public CheckinListFetcher(Context context, String guestName, String guestTel, int checkinEnableFlg, String udid) {
        this.udid = udid;
        this.guestName = guestName;
        this.guestTel = guestTel;
        this.checkinEnableFlg = checkinEnableFlg;
    }

    /**
     * Copies five fields from each response entry into a new BookingItem, in the server's order:
     * stay start date, stay end date, plan name, reserve number and room number. Empty data yields
     * an empty list. The body and its data list must be non-null, because both are dereferenced
     * without checks.
     */
    private List<BookingItem> toDtoList(Response<ReservationListResponse> response) {
        List<ReservationListResponse.ReservationListItem> data = response.body().getData();
        List<BookingItem> items = new ArrayList<>();

        for (int i = 0; i < data.size(); i++) {
            String stayStartDate = response.body().getData().get(i).getStayStartDate();
            String stayEndDate = response.body().getData().get(i).getStayEndDate();
            String planName = response.body().getData().get(i).getPlanName();
            String reserveNo = response.body().getData().get(i).getReserveNo();
            String roomNo = response.body().getData().get(i).getRoomNo();
            BookingItem item = new BookingItem();
            item.setStayStartDate(stayStartDate);
            item.setStayEndDate(stayEndDate);
            item.setPlanName(planName);
            item.setReserveNo(reserveNo);
            item.setRoomNo(roomNo);
            items.add(item);
        }
        return items;
    }

    public void fetch(final CheckinListCallback callback) {

                // No connect timeout is set, so OkHttp's ten-second default applies, unlike the
                // six-minute timeout used for check-in.
                OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                        .authenticator(new Authenticator() {
                            // Builds the retried request with the header added
                            @Override
                            public Request authenticate(Route route, okhttp3.Response response) {
                                // OkHttp calls this after an HTTP 401 and resends the returned
                                // copy of the request with the extra header.
                                Request original = response.request();
                                Request.Builder requestBuilder = original.newBuilder()
                                        .header("Content", "application/json");

                                Request request = requestBuilder.build();
                                return request;
                            }
                        });

                // Only @Expose-annotated fields of the response classes are filled in.
                Gson gson = new GsonBuilder()
                        .excludeFieldsWithoutExposeAnnotation()
                        .create();

                Retrofit apiClient = new Retrofit.Builder()
                        .baseUrl("https://api3.example/dev/pmsapi/")
                        .client(httpClientBuilder.build())
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .build();

                ReserveListService service = apiClient.create(ReserveListService.class);

                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("guest_tel" , guestTel);
                // Only ASCII spaces are removed, so "A B" is sent as "AB", while full-width spaces
                // are kept. A null guestName throws here, before any request is made.
                jsonObject.addProperty("guest_name" , guestName.replace(" ", ""));
                // The flag goes out as a JSON number, not a string.
                jsonObject.addProperty("checkin_enable_flg" , checkinEnableFlg);
                jsonObject.addProperty("udid" , udid);

                // Writes the whole payload, including guest name and phone, to the debug log.
                Log.d("jsonObject", ""+jsonObject);

                Call<ReservationListResponse> call = service.getReserveList(jsonObject);
                call.enqueue(new Callback<ReservationListResponse>() {
                    @Override
                    public void onResponse(Call<ReservationListResponse> call, Response<ReservationListResponse> response) {
                        Log.d("dev_taro", "response:" + response.code());
                        // Only a 200 reply reaches toDtoList. Other codes, and failures in
                        // onFailure, pass -1 with a null list, so callers must check the list for
                        // null before iterating it.
                        if (response.code() == 200) {
                            int status = response.body().getStatus();
                            callback.onResult(status, CheckinListFetcher.this.toDtoList(response));
                        } else {
                            callback.onResult(-1, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<ReservationListResponse> call, Throwable t) {
                        callback.onResult(-1, null);
                    }
                });
            }
        }
