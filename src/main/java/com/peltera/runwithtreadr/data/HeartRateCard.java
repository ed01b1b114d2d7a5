/*
 * Wraps the given user, which may be null, as a Serializable heart rate feed card.
 */
package com.peltera.runwithtreadr.data;

import java.io.Serializable;

/**
 * Feed card charting heart rate.
 */
public class HeartRateCard implements Serializable {
    private static final long serialVersionUID = 1L;

    private User user;

    public HeartRateCard(User user) {
        this.user = user;
    }
}
