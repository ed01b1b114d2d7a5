package com.peltera.runwithtreadr.data;

import java.io.Serializable;

/**
 * An empty feed item that only takes up space; space is a height in pixels.
 */
public class Spacer implements Serializable {
    private static final long serialVersionUID = 1L;

    private int space;

    public Spacer(int space) {
        this.space = space;
    }

    public int getSpace() {
        return space;
    }
}
