/*
 * Holds one address row as a mutable Serializable bean whose getters and setters read and write
 * private fields directly. Its constructors fill either the address columns or only the rpt and
 * msj pair.
 */
package com.norvovio.bean;

import java.io.Serializable;

public class Direccion implements Serializable {

    private int iddireccion;
    private int idpersona;
    private String direccion;
    private String ubigeo;
    private String codubigeo;
    private String estado;
    private String token;
    private int idusuario;
    private int rpt;
    private String msj;

    public int getIddireccion() {
        return iddireccion;
    }

    public void setIddireccion(int iddireccion) {
        this.iddireccion = iddireccion;
    }

    public int getIdpersona() {
        return idpersona;
    }

    public void setIdpersona(int idpersona) {
        this.idpersona = idpersona;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getUbigeo() {
        return ubigeo;
    }

    public void setUbigeo(String ubigeo) {
        this.ubigeo = ubigeo;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getIdusuario() {
        return idusuario;
    }

    public void setIdusuario(int idusuario) {
        this.idusuario = idusuario;
    }

    public int getRpt() {
        return rpt;
    }

    public void setRpt(int rpt) {
        this.rpt = rpt;
    }

    public String getMsj() {
        return msj;
    }

    public void setMsj(String msj) {
        this.msj = msj;
    }

    public String getCodubigeo() {
        return codubigeo;
    }

    public void setCodubigeo(String codubigeo) {
        this.codubigeo = codubigeo;
    }

    /**
     * Leaves every int at zero and every String at null, so the fields are filled through the
     * setters.
     */
    public Direccion() {
    }

    /**
     * Sets only the five address fields; codubigeo, token, idusuario, rpt and msj keep their zero
     * or null defaults.
     */
    public Direccion(int iddireccion, int idpersona, String direccion, String ubigeo, String estado) {
        this.iddireccion = iddireccion;
        this.idpersona = idpersona;
        this.direccion = direccion;
        this.ubigeo = ubigeo;
        this.estado = estado;
    }

    /**
     * Fills only rpt and msj, leaving all address fields at zero or null.
     */
    public Direccion(int rpt, String msj) {
        this.rpt = rpt;
        this.msj = msj;
    }

    /**
     * Returns the raw direccion text, so a list that shows this object shows the address itself;
     * it yields null when direccion was never set.
     */
    @Override
    public String toString() {
        return direccion;
    }
}
