/*
 * Carries one record per article with two prices, a date string and a tipocambio value as a plain
 * mutable bean. Unlike Direccion it does not implement Serializable, and its accessors only copy
 * values in and out of fields, with no conversion or validation.
 */
package com.norvovio.bean;

public class HistorialCompra {

    private int idmovimiento;
    private int iddetalle;
    private int idarticulo;
    private String moneda;
    private double preciocompra;
    private double preciocompra_me;
    /**
     * Kept as a String, so no date parsing or format check happens here; callers get back exactly
     * the text they set.
     */
    private String fechacompra;
    /**
     * Stored as given; nothing in this class derives preciocompra or preciocompra_me from it, so
     * keeping the two prices consistent with it is up to whoever fills the bean.
     */
    private double tipocambio;
    private String token;
    private int idusuario;
    private int rpt;
    private String msj;

    /**
     * No constructor sets this; only setNombproveedor fills it, so it is null otherwise.
     */
    private String nombproveedor;

    /**
     * Fills the eight record fields; token, idusuario, rpt, msj and nombproveedor stay at zero or
     * null.
     */
    public HistorialCompra(int idmovimiento, int iddetalle, int idarticulo, String moneda, double preciocompra, double preciocompra_me, String fechacompra, double tipocambio) {
        this.idmovimiento = idmovimiento;
        this.iddetalle = iddetalle;
        this.idarticulo = idarticulo;
        this.moneda = moneda;
        this.preciocompra = preciocompra;
        this.preciocompra_me = preciocompra_me;
        this.fechacompra = fechacompra;
        this.tipocambio = tipocambio;
    }

    /**
     * Fills only rpt and msj; every other field keeps its zero or null default.
     */
    public HistorialCompra(int rpt, String msj) {
        this.rpt = rpt;
        this.msj = msj;
    }

    /**
     * Leaves all numbers at 0 and all Strings null, for filling through the setters.
     */
    public HistorialCompra() {
    }

    public int getIdmovimiento() {
        return idmovimiento;
    }

    public void setIdmovimiento(int idmovimiento) {
        this.idmovimiento = idmovimiento;
    }

    public int getIddetalle() {
        return iddetalle;
    }

    public void setIddetalle(int iddetalle) {
        this.iddetalle = iddetalle;
    }

    public int getIdarticulo() {
        return idarticulo;
    }

    public void setIdarticulo(int idarticulo) {
        this.idarticulo = idarticulo;
    }

    public String getMoneda() {
        return moneda;
    }

    public void setMoneda(String moneda) {
        this.moneda = moneda;
    }

    public double getPreciocompra() {
        return preciocompra;
    }

    public void setPreciocompra(double preciocompra) {
        this.preciocompra = preciocompra;
    }

    public double getPreciocompra_me() {
        return preciocompra_me;
    }

    public void setPreciocompra_me(double preciocompra_me) {
        this.preciocompra_me = preciocompra_me;
    }

    public String getFechacompra() {
        return fechacompra;
    }

    public void setFechacompra(String fechacompra) {
        this.fechacompra = fechacompra;
    }

    public double getTipocambio() {
        return tipocambio;
    }

    public void setTipocambio(double tipocambio) {
        this.tipocambio = tipocambio;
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

    public String getNombproveedor() {
        return nombproveedor;
    }

    public void setNombproveedor(String nombproveedor) {
        this.nombproveedor = nombproveedor;
    }
}
