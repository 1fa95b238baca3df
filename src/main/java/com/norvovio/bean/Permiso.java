/*
 * Describes one permiso entry, with an id, a description and an isChk flag, as a Serializable bean
 * whose constructors fill different subsets of fields.
 */
package com.norvovio.bean;

import java.io.Serializable;

public class Permiso implements Serializable {

    private int idpermiso;
    private String descripcion;
    private String token;
    private int rpt;
    private String msj;
    /**
     * Defaults to false; only setChk changes it, since no constructor takes it.
     */
    private boolean isChk;

    public int getIdpermiso() {
        return idpermiso;
    }

    public void setIdpermiso(int idpermiso) {
        this.idpermiso = idpermiso;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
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

    public void setRpt(int rpt) {
        this.rpt = rpt;
    }

    public String getMsj() {
        return msj;
    }

    public void setMsj(String msj) {
        this.msj = msj;
    }

    public boolean isChk() {
        return isChk;
    }

    public void setChk(boolean chk) {
        isChk = chk;
    }

    /**
     * Takes descripcion before idpermiso, unlike the field order, and leaves token, rpt, msj and
     * isChk at their defaults.
     */
    public Permiso(String descripcion, int idpermiso) {

        this.idpermiso = idpermiso;
        this.descripcion = descripcion;
    }

    public Permiso(int rpt, String msj) {
        this.rpt = rpt;
        this.msj = msj;
    }

    public Permiso() {
    }

    /**
     * Sets only token, leaving idpermiso 0, the other Strings null and isChk false.
     */
    public Permiso(String token) {
        this.token = token;
    }

}
