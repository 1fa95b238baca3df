/*
 * Read-only department record: an id string and a name, with getters only.
 */
package com.norvovio.bean;

public class Departamento {

    private String iddepartamento;
    private String nombre;

    public String getIddepartamento() {
        return iddepartamento;
    }

    public String getNombre() {
        return nombre;
    }
}
