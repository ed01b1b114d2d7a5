/*
 * Holds one stretch: an integer type code, photo and URL strings, a title, the feel text and a
 * description. It is a plain serializable holder with no logic, and the default constructor leaves
 * every field at null or 0.
 */
package com.peltera.runwithtreadr.data;

import java.io.Serializable;

public class Stretch implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Stored as a bare int; no set of valid codes is checked here.
     */
    private int stretchType;
    private String stretchPhoto;
    private String stretchUrl;
    private String title;
    private String feel;
    private String description;

    public Stretch() {

    }

    /**
     * Assigns all six fields directly, with no null or format checks on the strings.
     */
    public Stretch( int stretchType, String stretchPhoto, String stretchUrl, String title, String feel, String description ) {
        this.stretchType = stretchType;
        this.stretchPhoto = stretchPhoto;
        this.stretchUrl = stretchUrl;
        this.title = title;
        this.feel = feel;
        this.description = description;
    }

    public int getStretchType() {
        return stretchType;
    }

    public void setStretchType( int stretchType ) {
        this.stretchType = stretchType;
    }

    public String getStretchPhoto() {
        return stretchPhoto;
    }

    public void setStretchPhoto( String stretchPhoto ) {
        this.stretchPhoto = stretchPhoto;
    }
    public String getStretchUrl() {
        return stretchUrl;
    }

    public void setStretchUrl( String stretchUrl ) {
        this.stretchUrl = stretchUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle( String title ) {
        this.title = title;
    }

    public String getFeel() {
        return feel;
    }

    public void setFeel( String feel ) {
        this.feel = feel;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription( String description ) {
        this.description = description;
    }

}
