/*
 * A serializable pairing of a User with an integer voice type, set together by the full
 * constructor or separately through the setters.
 */
package com.peltera.runwithtreadr.data;

import java.io.Serializable;

public class FreeVoice implements Serializable {

    private static final long serialVersionUID = 1L;

    private User user;
    /**
     * A plain int with no range check; it is 0 after the no-argument constructor.
     */
    private int freeVoiceType;

    public FreeVoice() {
    }

    public FreeVoice(User user, int freeVoiceType) {
        this.user = user;
        this.freeVoiceType = freeVoiceType;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getFreeVoiceType() {
        return freeVoiceType;
    }

    public void setFreeVoiceType(int freeVoiceType) {
        this.freeVoiceType = freeVoiceType;
    }
}
