/*
 * Plain client record with no logic: values come in through the eleven-argument constructor or the
 * setters and leave unchanged through the getters. Only some fields have setters, so nombres,
 * apellidos, the four phones, ruc, sincronizar and idruta can be given only by that constructor.
 */
package com.norvovio.bean;

import java.io.Serializable;

/**
 * Client row of the cliente table. It is Serializable (it travels in Intents and inside Cotizacion
 * and Deposito), and also serves as a request and reply carrier through idusuario, token, rpt and
 * msj.
 */
public class Cliente implements Serializable {

    private int idcliente;
    private String nombres;
    private String apellidos;
    private String direccion;
    private String telefono;
    private String telefono2;
    private String telefono3;
    private String telefono4;
    private String ruc;
    private int sincronizar;
    private int idruta;
    /**
     * descruta and ubigeo are outside the constructor, so they stay null until their setters run.
     */
    private String descruta;
    private String ubigeo;
    /**
     * No constructor sets this selection mark, so every new Cliente starts as false.
     */
    private boolean itemseleccionado;
    /**
     * rpt and msj have neither a setter nor a constructor argument, so a Cliente built by either
     * constructor reads 0 and null here.
     */
    private int rpt;
    private String msj;
    /**
     * idusuario and token are not constructor arguments; a Cliente from either constructor holds 0
     * and null in them until their setters run.
     */
    private int idusuario;
    private String token;

    public int getIdcliente() {
        return idcliente;
    }

    public void setIdcliente(int idcliente) {
        this.idcliente = idcliente;
    }

    public String getNombres() {
        return nombres;
    }

    public String getApellidos() {
        return apellidos;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getTelefono() {
        return telefono;
    }

    public String getTelefono2() {
        return telefono2;
    }

    public String getTelefono3() {
        return telefono3;
    }

    public String getTelefono4() {
        return telefono4;
    }

    public String getRuc() {
        return ruc;
    }

    public int getSincronizar() {
        return sincronizar;
    }

    public int getIdruta() {
        return idruta;
    }

    public String getDescruta() {
        return descruta;
    }

    public void setDescruta(String descruta) {
        this.descruta = descruta;
    }

    public String getUbigeo() {
        return ubigeo;
    }

    public void setUbigeo(String ubigeo) {
        this.ubigeo = ubigeo;
    }

    public boolean isItemseleccionado() {
        return itemseleccionado;
    }

    public void setItemseleccionado(boolean itemseleccionado) {
        this.itemseleccionado = itemseleccionado;
    }

    public int getRpt() {
        return rpt;
    }

    public String getMsj() {
        return msj;
    }

    public int getIdusuario() {
        return idusuario;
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

    /**
     * Leaves every field at 0, false or null.
     */
    public Cliente() {
        super();
    }

    /**
     * Arguments follow the column order of the cliente table. descruta and ubigeo are set
     * afterwards with their setters.
     */
    public Cliente(int idcliente, String nombres, String apellidos, String direccion, String telefono, String telefono2, String telefono3, String telefono4, String ruc, int sincronizar, int idruta) {
        // Stores each argument as given, with no null, empty or range checks.
        super();
        this.idcliente = idcliente;
        this.nombres = nombres;
        this.apellidos = apellidos;
        this.direccion = direccion;
        this.telefono = telefono;
        this.telefono2 = telefono2;
        this.telefono3 = telefono3;
        this.telefono4 = telefono4;
        this.ruc = ruc;
        this.sincronizar = sincronizar;
        this.idruta = idruta;
    }
}
