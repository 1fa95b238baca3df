/*
 * Mutable employee record with a getter and setter for every table field and for token, used both
 * as a login request and as the logged-in user. No accessor checks or converts its value.
 */
package com.norvovio.bean;

import java.io.Serializable;

/**
 * Employee account. It is Serializable (it travels in Intents), and also serves as a request and
 * reply carrier through token, rpt and msj.
 */
public class Usuario implements Serializable {

    private int idempleado;
    private String nombres;
    private String apellidos;
    private String dni;
    private String alias;
    private int idcargo;
    private int idsucursal;
    private int estado;
    /**
     * clave is an ordinary non-transient field, so it is included together with token whenever the
     * object is serialized.
     */
    private String clave;
    private String token;
    /**
     * rpt and msj have getters only; no constructor or setter assigns them, so a Usuario built
     * here reads 0 and null.
     */
    private int rpt;
    private String msj;

    public int getIdempleado() {
        return idempleado;
    }

    public void setIdempleado(int idempleado) {
        this.idempleado = idempleado;
    }

    public String getNombres() {
        return nombres;
    }

    public void setNombres(String nombres) {
        this.nombres = nombres;
    }

    public String getApellidos() {
        return apellidos;
    }

    public void setApellidos(String apellidos) {
        this.apellidos = apellidos;
    }

    public String getDni() {
        return dni;
    }

    public void setDni(String dni) {
        this.dni = dni;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getIdcargo() {
        return idcargo;
    }

    public void setIdcargo(int idcargo) {
        this.idcargo = idcargo;
    }

    public int getIdsucursal() {
        return idsucursal;
    }

    public void setIdsucursal(int idsucursal) {
        this.idsucursal = idsucursal;
    }

    public int getEstado() {
        return estado;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }

    public String getClave() {
        return clave;
    }

    public void setClave(String clave) {
        this.clave = clave;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getRpt() {
        return rpt;
    }

    public String getMsj() {
        return msj;
    }

    /**
     * Leaves every field at 0 or null; callers fill it through the setters.
     */
    public Usuario() {
        super();
    }

    /**
     * Login request: the login name is the alias.
     */
    public Usuario(String alias, String clave) {
        // Only alias and clave are set; idempleado, token and the other fields stay at 0 or null.
        super();
        this.alias = alias;
        this.clave = clave;
    }
}
