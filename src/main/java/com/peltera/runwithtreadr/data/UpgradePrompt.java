package com.peltera.runwithtreadr.data;

import java.io.Serializable;

/**
 * An element of UpgradePromptList. Nothing in the app reads its contents yet.
 */
public class UpgradePrompt implements Serializable {
    private static final long serialVersionUID = 1L;
}
