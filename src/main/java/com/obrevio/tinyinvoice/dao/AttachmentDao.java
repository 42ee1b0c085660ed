/*
 * Serializable holder for one attachment: an image file path, a name and a description, all
 * strings. It has no logic; each getter returns what its setter last stored, and null until then.
 */
package com.obrevio.tinyinvoice.dao;

import java.io.Serializable;

/**
 * An image attached to an invoice: its file, name and description.
 */
public class AttachmentDao implements Serializable {
    /**
     * A path string only; nothing here checks that the file exists.
     */
    private String imagePath;
    private String imageName;
    private String imageDescription;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getImageDescription() {
        return imageDescription;
    }

    public void setImageDescription(String imageDescription) {
        this.imageDescription = imageDescription;
    }
}
