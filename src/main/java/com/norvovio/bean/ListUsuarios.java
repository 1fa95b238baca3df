/*
 * Wraps one Usuario list; a freshly constructed instance returns null.
 */
package com.norvovio.bean;

import java.util.List;

public class ListUsuarios {

    private List<Usuario> usuario;

    public List<Usuario> getUsuario() {
        return usuario;
    }
}
