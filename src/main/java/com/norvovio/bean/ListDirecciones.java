/*
 * Wraps one Direccion list; a freshly constructed instance returns null.
 */
package com.norvovio.bean;

import java.util.List;

public class ListDirecciones {

    private List<Direccion> direccion;

    public List<Direccion> getDireccion() {
        return direccion;
    }
}
