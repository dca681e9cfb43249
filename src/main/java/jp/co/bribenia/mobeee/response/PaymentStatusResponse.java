/*
 * Gson model for a payment status reply: a numeric status plus a data object carrying
 * payment_status. Fields missing from the JSON keep their defaults, which is 0 for ints and null
 * for data.
 */
package jp.co.bribenia.mobeee.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentStatusResponse {
    @Expose
    @SerializedName("status")
    private int status;
    @Expose
    @SerializedName("data")
    private PaymentStatusData data;

    public PaymentStatusData getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Holds payment_status as an int, so an absent value reads as 0.
     */
    public class PaymentStatusData {

        @Expose
        @SerializedName("payment_status")
        private int paymentStatus;

        public int getPaymentStatus() {
            return paymentStatus;
        }
    }
}
