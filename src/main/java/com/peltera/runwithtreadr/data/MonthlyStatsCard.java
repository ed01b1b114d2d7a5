package com.peltera.runwithtreadr.data;

import java.io.Serializable;

/**
 * Feed card with the user's totals for the month.
 */
public class MonthlyStatsCard implements Serializable {
    private static final long serialVersionUID = 1L;

    private User user;

    public MonthlyStatsCard(User user) {
        this.user = user;
    }

    /**
     * The user as given, which may be null.
     */
    public User getUser() {
        return user;
    }
}
