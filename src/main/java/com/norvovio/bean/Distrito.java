/*
 * Read-only district record holding idprovincia, iddistrito and nombre as strings, exposed by
 * getters with no setters.
 */
package com.norvovio.bean;

public class Distrito {

    private String idprovincia;
    private String iddistrito;
    private String nombre;

    public String getIdprovincia() {
        return idprovincia;
    }

    public String getIddistrito() {
        return iddistrito;
    }

    public String getNombre() {
        return nombre;
    }
}
