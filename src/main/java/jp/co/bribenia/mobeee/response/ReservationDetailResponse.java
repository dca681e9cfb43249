/*
 * Gson model for one reservation's detail reply: a status code and a data object. Every detail
 * field is kept as a raw String, including dates, check-in time and the two flags, so callers must
 * parse or compare them themselves. With @Expose on every field, the model also works with a Gson
 * built to exclude unexposed fields.
 */
package jp.co.bribenia.mobeee.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReservationDetailResponse {

    @Expose
    @SerializedName("status")
    private int status;

    @Expose
    @SerializedName("data")
    private ReservationDetail data;

    public int getStatus() {
        return status;
    }

    public ReservationDetail getData() {
        return data;
    }

    /**
     * Non-static inner class mapped from the data object. Any key absent in the JSON leaves its
     * field null.
     */
    public class ReservationDetail {

        @Expose
        @SerializedName("reserve_no")
        private String reserveNo;

        @Expose
        @SerializedName("reserve_sub_no")
        private String reserveSubNo;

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
        @SerializedName("checkin_datetime")
        private String checkinDatetime;

        @Expose
        @SerializedName("room_no")
        private String roomNo;

        /**
         * Kept as a String, not a boolean or int, so callers compare against the exact text the
         * server sends.
         */
        @Expose
        @SerializedName("allocate_flg")
        private String allocateFlg;

        @Expose
        @SerializedName("companion_flg")
        private String companionFlg;

        public String getReserveNo() {
            return reserveNo;
        }

        public String getReserveSubNo() {
            return reserveSubNo;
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

        public String getPlanName() {
            return planName;
        }

        public String getCheckinDatetime() {
            return checkinDatetime;
        }

        public String getRoomNo() {
            return roomNo;
        }

        public String getAllocateFlg() {
            return allocateFlg;
        }

        public String getCompanionFlg() {
            return companionFlg;
        }
    }
}
