package com.peltera.runwithtreadr.data;

import java.io.Serializable;

/**
 * An element of Tracking.premiumUserList. Nothing in the app reads or fills it yet.
 */
public class PremiumUser implements Serializable {
    private static final long serialVersionUID = 1L;
}
