/*
 * Wraps one Ruta list; a freshly constructed instance returns null.
 */
package com.norvovio.bean;

import java.util.List;

public class ListRutas {

    private List<Ruta> ruta;

    public List<Ruta> getRuta() {
        return ruta;
    }
}
