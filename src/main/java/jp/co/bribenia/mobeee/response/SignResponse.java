/*
 * Gson model for a signature reply: a status code plus data holding a numeric signed value and
 * sign_image as a String.
 */
package jp.co.bribenia.mobeee.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SignResponse {

    @Expose
    @SerializedName("status")
    private int status;

    @Expose
    @SerializedName("data")
    private SignData data;

    public SignData getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public class SignData {

        /**
         * An int rather than a boolean, and 0 when the key is missing.
         */
        @Expose
        @SerializedName("signed")
        private int signed;

        @Expose
        @SerializedName("sign_image")
        private String signImage;

        public int getSigned() {
            return signed;
        }

        public String getSignImage() {
            return signImage;
        }

    }
}
