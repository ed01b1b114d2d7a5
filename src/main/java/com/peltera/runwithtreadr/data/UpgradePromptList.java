/*
 * Wraps a list of UpgradePrompt objects so the list can be serialized or passed around as one
 * value.
 */
package com.peltera.runwithtreadr.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UpgradePromptList implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<UpgradePrompt> upgradePromptList;

    public UpgradePromptList () {
    }

    public UpgradePromptList (List<UpgradePrompt> upgradePromptList) {
        this.upgradePromptList = upgradePromptList;
    }

    /**
     * Creates and keeps an empty list when the field is null, so this never returns null.
     */
    public List<UpgradePrompt> getUpgradePromptList () {
        if (upgradePromptList == null) {
            upgradePromptList = new ArrayList<UpgradePrompt>();
        }
        return upgradePromptList;
    }

    public void setUpgradePromptList (List<UpgradePrompt> upgradePromptList) {
        this.upgradePromptList = upgradePromptList;
    }
}
