package com.peltera.runwithtreadr.data;

import java.io.Serializable;

/**
 * A row of the settings list of every card that can be added. type is a card code (Constants.CARD_*) and title its name.
 */
public class AllCardType implements Serializable {
    private static final long serialVersionUID = 1L;

    private String  title;
    private int     type;
    private boolean active;

    public AllCardType(String title, int type, boolean active) {
        this.title = title;
        this.type = type;
        this.active = active;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
