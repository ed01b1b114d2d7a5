package com.peltera.runwithtreadr.data;

import java.io.Serializable;

/**
 * An element of UpgradePromptList (collectionMaster/upgradePrompts): one reason to upgrade, shown
 * on the premium screen.
 */
public class UpgradePrompt implements Serializable {
    private static final long serialVersionUID = 1L;
    // Key Constants.UPGRADE_PROMPT_MSG.
    private String upgradePromptMsg;

    public UpgradePrompt() {
    }

    public String getUpgradePromptMsg() {
        return upgradePromptMsg;
    }

    public void setUpgradePromptMsg(String upgradePromptMsg) {
        this.upgradePromptMsg = upgradePromptMsg;
    }
}
