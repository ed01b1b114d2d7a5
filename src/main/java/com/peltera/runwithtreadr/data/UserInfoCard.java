package com.peltera.runwithtreadr.data;

import java.io.Serializable;

/**
 * Feed card with the user's profile, totals and badges.
 */
public class UserInfoCard implements Serializable {
    private static final long serialVersionUID = 1L;

    private User user;

    public UserInfoCard(User user) {
        this.user = user;
    }

    /**
     * The user as given, which may be null.
     */
    public User getUser() {
        return user;
    }
}
