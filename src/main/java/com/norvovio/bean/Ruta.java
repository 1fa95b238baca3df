/*
 * Mutable route record: the three-argument constructor fills idruta, nombre and estado, setters
 * fill the request and sync fields, and toString supplies its display text.
 */
package com.norvovio.bean;

/**
 * Route row. It also carries the request data idusuario and token, the reply rpt and msj, and the
 * history sync info fechasincrohisto and totalhisto.
 */
public class Ruta {

    private int idruta;
    private String nombre;
    /**
     * estado has no setter, so only the three-argument constructor gives it a value; otherwise it
     * stays 0.
     */
    private int estado;
    /**
     * idusuario is write-only here: it has a setter but no getter.
     */
    private int idusuario;
    private String token;
    /**
     * Stored as a plain string, with no date format checked.
     */
    private String fechasincrohisto;
    private int totalhisto;
    /**
     * No setter or constructor assigns rpt and msj.
     */
    private int rpt;
    private String msj;

    public int getIdruta() {
        return idruta;
    }

    public void setIdruta(int idruta) {
        this.idruta = idruta;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public int getEstado() {
        return estado;
    }

    public void setIdusuario(int idusuario) {
        this.idusuario = idusuario;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFechasincrohisto() {
        return fechasincrohisto;
    }

    public void setFechasincrohisto(String fechasincrohisto) {
        this.fechasincrohisto = fechasincrohisto;
    }

    public int getTotalhisto() {
        return totalhisto;
    }

    public void setTotalhisto(int totalhisto) {
        this.totalhisto = totalhisto;
    }

    public int getRpt() {
        return rpt;
    }

    public String getMsj() {
        return msj;
    }

    public Ruta() {
        super();
    }

    public Ruta(int idruta, String nombre, int estado) {
        super();
        this.idruta = idruta;
        this.nombre = nombre;
        this.estado = estado;
    }

    /**
     * Lists and spinners of routes show the route name.
     */
    @Override
    public String toString() {
        // Yields null when nombre was never set, for example after the no-argument constructor.
        return this.nombre;
    }
}
