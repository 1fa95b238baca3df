package com.norvovio.bean;

/**
 * Permission granted to a user (row of the autorizacion table). It also carries the request token
 * and the reply rpt and msj.
 */
public class Autorizacion {

    private int idusuario;
    private int idpermiso;
    private int estado;
    private String token;
    private int rpt;
    private String msj;

    public int getIdusuario() {
        return idusuario;
    }

    public void setIdusuario(int idusuario) {
        this.idusuario = idusuario;
    }

    public int getIdpermiso() {
        return idpermiso;
    }

    public int getEstado() {
        return estado;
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

    public Autorizacion() {
        super();
    }

    public Autorizacion(int idusuario, int idpermiso, int estado) {
        super();
        this.idusuario = idusuario;
        this.idpermiso = idpermiso;
        this.estado = estado;
    }
}
