/*
 * Pairs an int id with a text label whose field is named Condicion, like the class, and toString
 * returns that label.
 */
package com.norvovio.bean;

public class Condicion {
    private int idCondicion;
    private String Condicion;

    public int getIdCondicion() {
        return idCondicion;
    }

    public void setIdCondicion(int idCondicion) {
        this.idCondicion = idCondicion;
    }

    public String getCondicion() {
        return Condicion;
    }

    public void setCondicion(String condicion) {
        // No this. is needed because the parameter is lowercase condicion, which is distinct from
        // the field Condicion.
        Condicion = condicion;
    }

    public Condicion(int idCondicion, String condicion) {
        super();
        this.idCondicion = idCondicion;
        Condicion = condicion;
    }

    public Condicion() {
        super();
    }
    
    @Override
    public String toString() {
        return this.Condicion;
    }


}
