/*
 * Mutable holder for one booking-list entry: stay dates, plan name, reserve number and room
 * number, written through setters and read through getters.
 */
package jp.co.bribenia.mobeee.adapter;

/**
 * One reservation in a booking list, as CheckinListFetcher copies it from the server's list.
 */
public class BookingItem {
    private String stayStartDate;
    private String stayEndDate;
    private String planName;
    private String reserveNo;
    /**
     * Stays null until setRoomNo is called.
     */
    private String roomNo;

    public void setStayStartDate(String stayStartDate) {
        this.stayStartDate = stayStartDate;
    }

    public void setStayEndDate(String stayEndDate) {
        this.stayEndDate = stayEndDate;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public void setReserveNo(String reserveNo) {
        this.reserveNo = reserveNo;
    }

    public void setRoomNo(String roomNo) {
        this.roomNo = roomNo;
    }

    /**
     * Returns the stay start date, so setStayStartDate feeds this getter.
     */
    public String getCheckInDate() {
        return stayStartDate;
    }

    /**
     * Returns the stay end date, so setStayEndDate feeds this getter.
     */
    public String getCheckOutDate() {
        return stayEndDate;
    }

    public String getPlanName() {
        return planName;
    }

    public String getReserveNo() {
        return reserveNo;
    }

    public String getRoomNo() {
        return roomNo;
    }
}
