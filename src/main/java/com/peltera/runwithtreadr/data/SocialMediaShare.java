package com.peltera.runwithtreadr.data;

import java.io.File;
import java.io.Serializable;

/**
 * What Utils.ShareTask shares: a subject, a text and an image. The image is either imageFile, or,
 * when that is null, the picture at imageUrl, which the task downloads to internalImagePath and
 * then sets as imageFile.
 */
public class SocialMediaShare implements Serializable {
    private static final long serialVersionUID = 1L;

    private String subject;
    private String description;
    private String imageUrl;
    private String internalImagePath;
    private File   imageFile;

    public SocialMediaShare(String subject, String description, String imageUrl, String internalImagePath, File imageFile) {
        this.subject = subject;
        this.description = description;
        this.imageUrl = imageUrl;
        this.internalImagePath = internalImagePath;
        this.imageFile = imageFile;
    }

    public String getSubject() {
        return subject;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getInternalImagePath() {
        return internalImagePath;
    }

    public File getImageFile() {
        return imageFile;
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }
}
