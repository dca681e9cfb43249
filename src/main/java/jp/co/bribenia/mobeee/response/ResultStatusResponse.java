/*
 * Gson model whose only content is the numeric status; it is 0 if the key is absent.
 */
package jp.co.bribenia.mobeee.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResultStatusResponse {

    @Expose
    @SerializedName("status")
    private int status;

    public int getStatus() {
        return status;
    }
}
