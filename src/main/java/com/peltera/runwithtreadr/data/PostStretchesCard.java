/*
 * A serializable wrapper around a list of Stretch objects whose getter creates an empty list when
 * none is set. Callers can therefore add to the result without a null check.
 */
package com.peltera.runwithtreadr.data;

import java.io.Serializable;
import java.util.ArrayList;

public class PostStretchesCard implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<Stretch> stretchArrayList;

    public PostStretchesCard() {
    }

    public PostStretchesCard(ArrayList<Stretch> stretchArrayList) {
        this.stretchArrayList = stretchArrayList;
    }

    public ArrayList<Stretch> getStretchArrayList() {
        // The getter never returns null. After the no-argument constructor, or after the setter is
        // given null, it stores and returns a new empty list, so later additions through it are
        // kept.
        if (stretchArrayList == null) {
            stretchArrayList = new ArrayList<>();
        }
        return stretchArrayList;
    }

    public void setStretchArrayList(ArrayList<Stretch> stretchArrayList) {
        this.stretchArrayList = stretchArrayList;
    }
}
