/*
 * A serializable type with no fields beyond its version id.
 */
package com.peltera.runwithtreadr.data;

import java.io.Serializable;

public class TreadRize implements Serializable {
    private static final long   serialVersionUID    = 1L;
}
