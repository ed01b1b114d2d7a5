package com.peltera.runwithtreadr.data;

import java.io.Serializable;

/**
 * A feed card with a title and a message. photo is a drawable id.
 */
public class RandomMessageCard implements Serializable {
    private static final long serialVersionUID = 1L;

    private int    photo;
    private String title;
    private String message;

    public RandomMessageCard(int photo, String title, String message) {
        this.photo = photo;
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
