/*
 * Gson model for a reservation list reply: a status code and a list of summary items. Each item
 * carries fewer fields than the detail model: no check-in time and no flags.
 */
package jp.co.bribenia.mobeee.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReservationListResponse {

    @Expose
    @SerializedName("status")
    private int status;

    @Expose
    @SerializedName("data")
    private List<ReservationListItem> data;

    public int getStatus() {
        return status;
    }

    public List<ReservationListItem> getData() {
        return data;
    }

    /**
     * One list entry. Dates stay as unparsed Strings, and any missing key leaves its field null.
     */
    public class ReservationListItem {
        @Expose
        @SerializedName("reserve_no")
        private String reserveNo;
        @Expose
        @SerializedName("hotel_name")
        private String hotelName;
        @Expose
        @SerializedName("stay_start_date")
        private String stayStartDate;
        @Expose
        @SerializedName("stay_end_date")
        private String stayEndDate;
        @Expose
        @SerializedName("plan_name")
        private String planName;

        @Expose
        @SerializedName("room_no")
        private String roomNo;

        public String getRoomNo() {
            return roomNo;
        }

        public String getPlanName() {
            return planName;
        }

        public String getReserveNo() {
            return reserveNo;
        }

        public String getHotelName() {
            return hotelName;
        }

        public String getStayStartDate() {
            return stayStartDate;
        }

        public String getStayEndDate() {
            return stayEndDate;
        }
    }
}
