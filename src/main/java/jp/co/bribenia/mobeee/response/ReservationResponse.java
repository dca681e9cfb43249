/*
 * Gson model for a single reservation reply: a status code and a data object. Besides the text
 * fields shared with the detail model, it carries payment_status as an int, so payment state
 * arrives together with the reservation.
 */
package jp.co.bribenia.mobeee.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReservationResponse {

    @Expose
    @SerializedName("status")
    private int status;

    @Expose
    @SerializedName("data")
    private ReservationInfo data;

    public int getStatus() {
        return this.status;
    }

    public ReservationInfo getData() {
        return data;
    }

    /**
     * Non-static inner class mapped from the data object. String fields missing from the JSON stay
     * null.
     */
    public class ReservationInfo {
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
        @SerializedName("checkin_datetime")
        private String checkinDatetime;

        @Expose
        @SerializedName("room_no")
        private String roomNo;

        /**
         * Defaults to 0 when absent, which cannot be told apart from a reply that sends 0.
         */
        @Expose
        @SerializedName("payment_status")
        private int paymentStatus;

        public int getPaymentStatus() {
            return paymentStatus;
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

        public String getPlanName() {
            return planName;
        }

        public String getCheckinDatetime() {
            return checkinDatetime;
        }

        public String getRoomNo() {
            return roomNo;
        }
    }
}
