/*
 * Wraps one Articulo list; a freshly constructed instance returns null.
 */
package com.norvovio.bean;

import java.util.List;

public class ListArticulos {

    private List<Articulo> articulo;

    public List<Articulo> getArticulo() {
        return articulo;
    }
}
