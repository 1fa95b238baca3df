/*
 * Read-only province record holding iddepartamento, idprovincia and nombre strings, exposed by
 * getters with no setters or constructor.
 */
package com.norvovio.bean;

public class Provincia {

    private String iddepartamento;
    private String idprovincia;
    private String nombre;

    public String getIddepartamento() {
        return iddepartamento;
    }

    public String getIdprovincia() {
        return idprovincia;
    }

    public String getNombre() {
        return nombre;
    }
}
