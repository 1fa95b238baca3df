package com.norvovio.bean;

/**
 * Price history row (historial table). It is also the request of the history sync (idruta,
 * idusuario, token) and carries the reply rpt and msj.
 */
public class Historial {

    private int idhistorial;
    private int idcliente;
    private int idproducto;
    private double precio;
    private String fecha;
    private int idunidad;
    private int idruta;
    private int idusuario;
    private String token;
    private int rpt;
    private String msj;

    public int getIdhistorial() {
        return idhistorial;
    }

    public int getIdcliente() {
        return idcliente;
    }

    public int getIdproducto() {
        return idproducto;
    }

    public double getPrecio() {
        return precio;
    }

    public String getFecha() {
        return fecha;
    }

    public int getIdunidad() {
        return idunidad;
    }

    public int getIdruta() {
        return idruta;
    }

    public void setIdruta(int idruta) {
        this.idruta = idruta;
    }

    public void setIdusuario(int idusuario) {
        this.idusuario = idusuario;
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
}
