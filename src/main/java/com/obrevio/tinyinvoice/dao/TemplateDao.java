/*
 * Holds one template layout for a business and setting: the logo's bounding box as four integers,
 * its placement and size for a portrait PDF as floats, a show-logo switch and the owning ids. It
 * is a plain serializable bean. Nothing ties the integer box to the PDF floats or checks that left
 * is less than right or top less than bottom; that is left to the code filling it.
 */
package com.obrevio.tinyinvoice.dao;

import java.io.Serializable;

/**
 * One row of the Template table.
 */
public class TemplateDao implements Serializable {
    private String whichSettingID;
    /**
     * Logo bounds default to 0 when unset, which gives an empty box at the origin rather than a
     * missing value.
     */
    private int logoleft;
    private int logotop;
    private int logoright;
    private int logobottom;
    /**
     * Only portrait values are stored, as width, height and x, y floats, and no unit is enforced
     * here.
     */
    private float logopdfwidth_PORTRAIT;
    private float logopdfheight_PORTRAIT;
    private float logopdf_x_PORTRAIT;
    private float logopdf_y_PORTRAIT;
    /**
     * This is a boxed Integer, so it is null until set, and unboxing it into an int at that point
     * throws a NullPointerException.
     */
    private Integer isshowLogo;
    private String whichBusinessID;
    /**
     * The ids are strings with no format check, and an unset id stays null.
     */
    private String templateID;
    private String username;

    public String getWhichSettingID() {
        return whichSettingID;
    }

    public void setWhichSettingID(String whichSettingID) {
        this.whichSettingID = whichSettingID;
    }

    public int getLogoleft() {
        return logoleft;
    }

    public void setLogoleft(int logoleft) {
        this.logoleft = logoleft;
    }

    public int getLogotop() {
        return logotop;
    }

    public void setLogotop(int logotop) {
        this.logotop = logotop;
    }

    public int getLogoright() {
        return logoright;
    }

    public void setLogoright(int logoright) {
        this.logoright = logoright;
    }

    public int getLogobottom() {
        return logobottom;
    }

    public void setLogobottom(int logobottom) {
        this.logobottom = logobottom;
    }

    public float getLogopdfwidth_PORTRAIT() {
        return logopdfwidth_PORTRAIT;
    }

    public void setLogopdfwidth_PORTRAIT(float logopdfwidth_PORTRAIT) {
        this.logopdfwidth_PORTRAIT = logopdfwidth_PORTRAIT;
    }

    public float getLogopdfheight_PORTRAIT() {
        return logopdfheight_PORTRAIT;
    }

    public void setLogopdfheight_PORTRAIT(float logopdfheight_PORTRAIT) {
        this.logopdfheight_PORTRAIT = logopdfheight_PORTRAIT;
    }

    public float getLogopdf_x_PORTRAIT() {
        return logopdf_x_PORTRAIT;
    }

    public void setLogopdf_x_PORTRAIT(float logopdf_x_PORTRAIT) {
        this.logopdf_x_PORTRAIT = logopdf_x_PORTRAIT;
    }

    public float getLogopdf_y_PORTRAIT() {
        return logopdf_y_PORTRAIT;
    }

    public void setLogopdf_y_PORTRAIT(float logopdf_y_PORTRAIT) {
        this.logopdf_y_PORTRAIT = logopdf_y_PORTRAIT;
    }

    public Integer getIsshowLogo() {
        return isshowLogo;
    }

    public void setIsshowLogo(Integer isshowLogo) {
        this.isshowLogo = isshowLogo;
    }

    public String getWhichBusinessID() {
        return whichBusinessID;
    }

    public void setWhichBusinessID(String whichBusinessID) {
        this.whichBusinessID = whichBusinessID;
    }

    public String getTemplateID() {
        return templateID;
    }

    public void setTemplateID(String templateID) {
        this.templateID = templateID;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
