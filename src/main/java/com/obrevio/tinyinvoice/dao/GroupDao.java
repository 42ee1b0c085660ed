/*
 * Holds one group as a plain mutable bean: its id, its name, the business, folder and model it
 * belongs to, an open switch and a username. Each setter stores its argument unchanged.
 */
package com.obrevio.tinyinvoice.dao;

import java.io.Serializable;

/**
 * One row of the Groups table.
 */
public class GroupDao implements Serializable {
    private String groupID;
    /**
     * The ids linking the group to a business and a folder are plain strings and are not checked
     * against anything.
     */
    private String whichBusinessID;
    /**
     * Unlike the other rows here, both dates are held only as longs, 0 when never set.
     */
    private long accessDate;
    private long createDate;
    private String name;
    private String whichFolderID;
    /**
     * An int rather than a boolean, 0 until set. Any value is stored as given, so callers decide
     * what counts as open.
     */
    private int isOpen;
    private String whichModel;
    private String username;

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getWhichBusinessID() {
        return whichBusinessID;
    }

    public void setWhichBusinessID(String whichBusinessID) {
        this.whichBusinessID = whichBusinessID;
    }

    public long getAccessDate() {
        return accessDate;
    }

    public void setAccessDate(long accessDate) {
        this.accessDate = accessDate;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWhichFolderID() {
        return whichFolderID;
    }

    public void setWhichFolderID(String whichFolderID) {
        this.whichFolderID = whichFolderID;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    public String getWhichModel() {
        return whichModel;
    }

    public void setWhichModel(String whichModel) {
        this.whichModel = whichModel;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
