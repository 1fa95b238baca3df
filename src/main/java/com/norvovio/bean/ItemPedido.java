/*
 * Represents one line of a pedido with article, unit, cost, price, quantity and amount, buildable
 * empty, from explicit values, from an Articulo, or from an org.json JSONObject. Nothing here
 * computes importe from precio and cantidad; the constructors and setImporte only store what they
 * receive.
 */
package com.norvovio.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemPedido {

    private int idcotizacion;
    private int itemId;
    private int idarticulo;
    private String articuloDescripcion;
    private int idunidad;
    private String unidadDesc;
    private double costo;
    private double precio;
    private double cantidad;
    private double importe;

    public int getIdcotizacion() {
        return idcotizacion;
    }

    public void setIdcotizacion(int idcotizacion) {
        this.idcotizacion = idcotizacion;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getIdarticulo() {
        return idarticulo;
    }

    public void setIdarticulo(int idarticulo) {
        this.idarticulo = idarticulo;
    }

    public String getArticuloDescripcion() {
        return articuloDescripcion;
    }

    public void setArticuloDescripcion(String articuloDescripcion) {
        this.articuloDescripcion = articuloDescripcion;
    }

    public int getIdunidad() {
        return idunidad;
    }

    public void setIdunidad(int idunidad) {
        this.idunidad = idunidad;
    }

    public String getUnidadDesc() {
        return unidadDesc;
    }

    public void setUnidadDesc(String unidadDesc) {
        this.unidadDesc = unidadDesc;
    }

    public double getCosto() {
        return costo;
    }

    public void setCosto(double costo) {
        this.costo = costo;
    }

    public double getPrecio() {
        return precio;
    }

    public void setPrecio(double precio) {
        this.precio = precio;
    }

    public double getCantidad() {
        return cantidad;
    }

    public void setCantidad(double cantidad) {
        this.cantidad = cantidad;
    }

    public double getImporte() {
        return importe;
    }

    public void setImporte(double importe) {
        this.importe = importe;
    }

    /**
     * Starts Strings as empty text instead of null, so articuloDescripcion and unidadDesc can be
     * shown or concatenated without a null check.
     */
    public ItemPedido() {
        idcotizacion = 0;
        itemId = 0;
        idarticulo = 0;
        articuloDescripcion = "";
        idunidad = 0;
        unidadDesc = "";
        costo = 0.0;
        precio = 0.0;
        cantidad = 0.0;
        importe = 0.0;
    }

    /**
     * Takes itemId before idcotizacion, the reverse of the field order, so callers must pass the
     * item number first.
     */
    public ItemPedido(int itemId, int idcotizacion, int idarticulo, String articuloDescripcion, int idunidad, String unidadDesc, double costo, double precio, double cantidad, double importe) {
        this.idcotizacion = idcotizacion;
        this.itemId = itemId;
        this.idarticulo = idarticulo;
        this.articuloDescripcion = articuloDescripcion;
        this.idunidad = idunidad;
        this.unidadDesc = unidadDesc;
        this.costo = costo;
        this.precio = precio;
        this.cantidad = cantidad;
        this.importe = importe;
    }

    /**
     * Copies article id, description, unit description, cost and sale price; idunidad is not taken
     * from the Articulo and stays 0, and quantity and amount start at 0.0. A null articulo throws
     * NullPointerException at the first getter.
     */
    public ItemPedido(Articulo articulo) {
        this.idcotizacion = 0;
        this.itemId = 0;
        this.idarticulo = articulo.getIdarticulo();
        this.articuloDescripcion = articulo.getDescripcion();
        this.unidadDesc = articulo.getUmDescripcion();
        this.costo = articulo.getCosto();
        this.precio = articulo.getPrecioventa();
        this.cantidad = 0.0;
        this.importe = 0.0;
    }

    /**
     * Maps keys nroped, item, codart, desart, idum, um, costo, precio and importe onto fields;
     * org.json getters throw JSONException when a key is missing or cannot be converted, so one
     * bad key fails the whole construction. No key is read for cantidad, so it stays 0.0.
     */
    public ItemPedido(JSONObject object) throws JSONException {
        idcotizacion = object.getInt("nroped");
        itemId = object.getInt("item");
        idarticulo = object.getInt("codart");
        articuloDescripcion = object.getString("desart");
        idunidad = object.getInt("idum");
        unidadDesc = object.getString("um");
        costo = object.getDouble("costo");
        precio = object.getDouble("precio");
        importe = object.getDouble("importe");
    }
}
