package com.peltera.runwithtreadr.data;

import java.io.Serializable;

/**
 * Feed card offering the premium upgrade.
 */
public class UpgradePremium implements Serializable {
    private static final long serialVersionUID = 1L;

    private User user;

    public UpgradePremium(User user) {
        this.user = user;
    }
}
