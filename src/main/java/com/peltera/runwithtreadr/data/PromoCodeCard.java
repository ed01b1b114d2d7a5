/*
 * A serializable wrapper around a list of PromoCode objects, declared as List. The getter
 * substitutes an empty ArrayList when the field is null.
 */
package com.peltera.runwithtreadr.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PromoCodeCard implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<PromoCode> promoCodeArrayList;

    public PromoCodeCard() {
    }

    /**
     * The list passed in is stored as is, so any List implementation, including an unmodifiable
     * one, is kept and returned unchanged.
     */
    public PromoCodeCard(List<PromoCode> promoCodeArrayList) {
        this.promoCodeArrayList = promoCodeArrayList;
    }

    public List<PromoCode> getPromoCodeArrayList() {
        // A null list is replaced by a new ArrayList and stored, so every later call returns that
        // same list.
        if (promoCodeArrayList == null) {
            promoCodeArrayList = new ArrayList<>();
        }
        return promoCodeArrayList;
    }

    public void setPromoCodeArrayList(List<PromoCode> promoCodeArrayList) {
        this.promoCodeArrayList = promoCodeArrayList;
    }
}
