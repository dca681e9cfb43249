/*
 * Plain holder for one reservation row: reservation number, stay start and end dates, and an
 * integer status, each with a getter and a setter.
 */
package jp.co.bribenia.mobeee;

/**
 * One row of the m_reserve table: a reservation number, its stay dates and its check-in flag.
 */
public class CheckInRequest {
    private String reserveNo;
    /**
     * Dates are kept as strings, and no format is checked here.
     */
    private String stayStartDate;
    private String stayEndDate;
    /**
     * Stays 0 until setStatus is called.
     */
    private int status;

    public String getReserveNo() {
        return reserveNo;
    }

    public void setReserveNo(String reserveNo) {
        this.reserveNo = reserveNo;
    }

    public String getStayStartDate() {
        return stayStartDate;
    }

    public void setStayStartDate(String stayStartDate) {
        this.stayStartDate = stayStartDate;
    }

    public String getStayEndDate() {
        return stayEndDate;
    }

    public void setStayEndDate(String stayEndDate) {
        this.stayEndDate = stayEndDate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
