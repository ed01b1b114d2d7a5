package com.peltera.runwithtreadr.data;

import java.io.Serializable;

/**
 * Feed card charting the calories burned in the user's runs.
 */
public class CaloriesCard implements Serializable {
    private static final long serialVersionUID = 1L;

    private User user;

    public CaloriesCard(User user) {
        this.user = user;
    }

    /**
     * The user as given, which may be null.
     */
    public User getUser() {
        return user;
    }
}
