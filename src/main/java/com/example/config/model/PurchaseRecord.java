package com.example.config.model;

/**
 * A purchase kept in table "PURCHASE_RECORD". CommonConfig sets status to 1 once the purchase
 * has been handled and updates the row.
 */
public class PurchaseRecord {

    private Long id;
    private int status;

    public PurchaseRecord() {
    }

    /** Used by PurchaseRecordDao.readEntity; the arguments follow the column order. */
    public PurchaseRecord(Long id, int status) {
        this.id = id;
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
