package com.peltera.runwithtreadr.data;

import java.io.Serializable;

/**
 * Feed card charting the steps of the user's runs.
 */
public class StepsCard implements Serializable {
    private static final long serialVersionUID = 1L;

    private User user;

    public StepsCard(User user) {
        this.user = user;
    }

    /**
     * The user as given, which may be null.
     */
    public User getUser() {
        return user;
    }
}
