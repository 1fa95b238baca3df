/*
 * Describes one presentation of a product: a quantity, four amounts and a display name, with
 * constructors for a full row, for token plus idusuario only, or for the rpt and msj pair.
 * toString builds the label for a presentation, adding the quantity only when it is positive.
 */
package com.norvovio.bean;

public class PresentacionArt {

    private int id;
    private int idproducto;
    private int idpresentacion;
    /**
     * Stored as float while getCantidad widens it to double, so values float cannot hold exactly
     * come back approximated, e.g. 0.1 returns 0.10000000149011612.
     */
    private float cantidad;

    private double precio_minimo;
    private double precio_venta;
    private double costo;
    private double precio_especial;

    private String nombre_presentacion;

    private int rpt;
    private String msj;
    private int idusuario;
    private String token;

    /**
     * Takes token before idusuario and sets nothing else, so every id, amount and the name stay at
     * zero or null.
     */
    public PresentacionArt(String token, int idusuario) {
        this.idusuario = idusuario;
        this.token = token;
    }

    public PresentacionArt(int rpt, String msj) {
        this.rpt = rpt;
        this.msj = msj;
    }

    public PresentacionArt() {
    }

    /**
     * Fills every product field in declaration order; token, idusuario, rpt and msj keep their
     * defaults.
     */
    public PresentacionArt(int id, int idproducto, int idpresentacion, float cantidad, double precio_minimo, double precio_venta, double costo, double precio_especial, String nombre_presentacion) {
        this.id = id;
        this.idproducto = idproducto;
        this.idpresentacion = idpresentacion;
        this.cantidad = cantidad;
        this.precio_minimo = precio_minimo;
        this.precio_venta = precio_venta;
        this.costo = costo;
        this.precio_especial = precio_especial;
        this.nombre_presentacion = nombre_presentacion;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdproducto() {
        return idproducto;
    }

    public void setIdproducto(int idproducto) {
        this.idproducto = idproducto;
    }

    public int getIdpresentacion() {
        return idpresentacion;
    }

    public void setIdpresentacion(int idpresentacion) {
        this.idpresentacion = idpresentacion;
    }

    public double getCantidad() {
        return cantidad;
    }

    /**
     * Accepts only float, so a double argument needs an explicit cast before it can be passed.
     */
    public void setCantidad(float cantidad) {
        this.cantidad = cantidad;
    }

    public double getPrecio_minimo() {
        return precio_minimo;
    }

    public void setPrecio_minimo(double precio_minimo) {
        this.precio_minimo = precio_minimo;
    }

    public double getPrecio_venta() {
        return precio_venta;
    }

    public void setPrecio_venta(double precio_venta) {
        this.precio_venta = precio_venta;
    }

    public double getCosto() {
        return costo;
    }

    public void setCosto(double costo) {
        this.costo = costo;
    }

    public double getPrecio_especial() {
        return precio_especial;
    }

    public void setPrecio_especial(double precio_especial) {
        this.precio_especial = precio_especial;
    }

    public String getNombre_presentacion() {
        return nombre_presentacion;
    }

    public void setNombre_presentacion(String nombre_presentacion) {
        this.nombre_presentacion = nombre_presentacion;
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

    /**
     * Appends the quantity only when above zero: nombre_presentacion "Caja" with cantidad 12 gives
     * "Caja x12.0", since a float prints with its decimal part, while cantidad 0 gives just
     * "Caja"; a null name yields "null x12.0" or null.
     */
    @Override
    public String toString() {
        return cantidad > 0 ? nombre_presentacion + " x" + cantidad : nombre_presentacion;
    }
}
