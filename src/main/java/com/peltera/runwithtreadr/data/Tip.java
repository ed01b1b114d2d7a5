package com.peltera.runwithtreadr.data;

import java.io.Serializable;

/**
 * A tip from collectionTips. tipPhoto is an image URL. In tip, a word "~~~" marks a paragraph
 * break.
 */
public class Tip implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String tipPhoto;
    private String tip;

    public Tip() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTipPhoto() {
        return tipPhoto;
    }

    public void setTipPhoto(String tipPhoto) {
        this.tipPhoto = tipPhoto;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
