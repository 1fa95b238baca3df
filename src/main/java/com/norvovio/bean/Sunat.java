package com.norvovio.bean;

/**
 * Reply of the external RUC/DNI lookup.
 */
public class Sunat {

    private String nombre;
    private String direccion;

    public String getNombre() {
        return nombre;
    }

    public String getDireccion() {
        return direccion;
    }
}
