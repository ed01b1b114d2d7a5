package com.peltera.runwithtreadr.data;

import java.io.Serializable;

/**
 * An element of Tracking.completedRunsList. Nothing in the app reads or fills it yet.
 */
public class CompletedRun implements Serializable {
    private static final long serialVersionUID = 1L;
}
