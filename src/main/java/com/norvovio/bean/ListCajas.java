/*
 * Wraps one Caja list; a freshly constructed instance returns null.
 */
package com.norvovio.bean;

import java.util.List;

public class ListCajas {

    private List<Caja> caja;

    public List<Caja> getCaja() {
        return caja;
    }
}
