/*
 * Wraps one Permiso list; a freshly constructed instance returns null.
 */
package com.norvovio.bean;

import java.util.List;

public class ListPermisos {

    private List<Permiso> permiso;

    public List<Permiso> getPermiso() {
        return permiso;
    }
}
