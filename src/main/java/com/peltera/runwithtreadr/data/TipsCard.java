/*
 * Wraps a list of Tip objects for serialization, with a getter that never returns null.
 */
package com.peltera.runwithtreadr.data;

import java.io.Serializable;
import java.util.ArrayList;

public class TipsCard implements Serializable {
    private static final long serialVersionUID = 1L;

    private ArrayList<Tip> tipArrayList;

    public TipsCard () {
    }

    public TipsCard (ArrayList<Tip> tipArrayList) {
        this.tipArrayList = tipArrayList;
    }

    /**
     * Creates and stores an empty list when none is set, so additions made through it persist.
     */
    public ArrayList<Tip> getTipArrayList () {
        if (tipArrayList == null) {
            tipArrayList = new ArrayList<Tip>();
        }
        return tipArrayList;
    }

    public void setTipArrayList (ArrayList<Tip> tipArrayList) {
        this.tipArrayList = tipArrayList;
    }
}
