/*
 * Holds sync-time values as text in synctime and updatedAt and as long numbers in syncDatetime and
 * updatedAttime, plus an id, objectId, tag and username; no setter updates another field, so the
 * text and long fields can differ unless callers set both.
 */
package com.obrevio.tinyinvoice.dao;

import java.io.Serializable;

/**
 * One row of the lastSyncTime table.
 */
public class LastSyncTimeDao implements Serializable {
    private String synctime;
    private String updatedAt;
    /**
     * Zero on a new object; nothing here fills it from synctime.
     */
    private long syncDatetime;
    private long updatedAttime;
    /**
     * An int, so an unset id reads as 0, not null.
     */
    private int lastSyncTime_Id;
    private String objectId;
    /**
     * Integer, null until set, so unboxing it before setUpdataTag has been called throws
     * NullPointerException.
     */
    private Integer updataTag;
    private String username;

    public String getSynctime() {
        return synctime;
    }

    public void setSynctime(String synctime) {
        this.synctime = synctime;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getSyncDatetime() {
        return syncDatetime;
    }

    public void setSyncDatetime(long syncDatetime) {
        this.syncDatetime = syncDatetime;
    }

    public long getUpdatedAttime() {
        return updatedAttime;
    }

    public void setUpdatedAttime(long updatedAttime) {
        this.updatedAttime = updatedAttime;
    }

    public int getLastSyncTime_Id() {
        return lastSyncTime_Id;
    }

    public void setLastSyncTime_Id(int lastSyncTime_Id) {
        this.lastSyncTime_Id = lastSyncTime_Id;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public Integer getUpdataTag() {
        return updataTag;
    }

    public void setUpdataTag(Integer updataTag) {
        this.updataTag = updataTag;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
