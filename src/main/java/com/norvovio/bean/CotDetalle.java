/*
 * Holds one line of a cotizacion: article id and description, unit, cost, price, quantity, line
 * amount, presentation, a confirmado flag, and article-side prices, stock and cost. Five
 * constructors build it: all zero or empty, from ids and amounts, from every core value, from an
 * Articulo, or from a JSONObject. No constructor computes importe from precio and cantidad; it is
 * copied in or left at zero.
 */
package com.norvovio.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class CotDetalle {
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
    private int idpresentacion;
    /**
     * Set only through setConfirmado; every constructor leaves it at 0.
     */
    private int confirmado;
    /**
     * preciocontado, preciooculto, stock and costoarticulo are filled only through their setters;
     * no constructor sets them.
     */
    private double preciocontado;
    private double preciooculto;
    private double stock,costoarticulo;
    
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
	
	public int getIdpresentacion() {
		return idpresentacion;
	}
	public void setIdpresentacion(int idpresentacion) {
		this.idpresentacion = idpresentacion;
	}
	
	
	/**
	 * Strings become empty and numbers zero; confirmado and the four setter-only values keep their
	 * default 0.
	 */
	public CotDetalle() {
		super();
		this.idcotizacion = 0;
        this.itemId = 0;
        this.idarticulo = 0;
        this.articuloDescripcion = "";
        this.idunidad = 0;
        this.unidadDesc = "";
        this.costo = 0.0;
        this.precio = 0.0;
        this.cantidad = 0.0;
        this.importe = 0.0;
        this.idpresentacion = 0;
	}
	
	
	
	public int getConfirmado() {
		return confirmado;
	}
	public void setConfirmado(int confirmado) {
		this.confirmado = confirmado;
	}
	/**
	 * Leaves itemId, importe and confirmado at 0 and both description strings null.
	 */
	public CotDetalle(int idcotizacion, int idarticulo, int idunidad, double costo, double precio, double cantidad, int idpresentacion) {
		super();
		this.idcotizacion = idcotizacion;
		this.idarticulo = idarticulo;
		this.idunidad = idunidad;
		this.costo = costo;
		this.precio = precio;
		this.cantidad = cantidad;
		this.idpresentacion = idpresentacion;
	}
	/**
	 * itemId comes before idcotizacion here, the reverse of the field order, so check the argument
	 * order at call sites.
	 */
	public CotDetalle(int itemId, int idcotizacion, int idarticulo, String articuloDescripcion, int idunidad, 
			String unidadDesc, double costo, double precio, double cantidad, double importe, int idpresentacion) {
		super();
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
		this.idpresentacion = idpresentacion;
	}
	/**
	 * Copies the id, description, unit text, cost and precioventa from the Articulo. idunidad and
	 * idpresentacion stay 0, and cantidad and importe start at zero. A null articulo throws
	 * NullPointerException.
	 */
	public CotDetalle(Articulo articulo) {
		super();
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
	 * Maps the JSON keys nroped, item, codart, desart, idum, um, costo, precio and importe onto
	 * fields, and a missing key throws JSONException. cantidad and idpresentacion keep their
	 * default 0.
	 */
	public CotDetalle(JSONObject object) throws JSONException {
		super();
		this.idcotizacion = object.getInt("nroped");
        this.itemId = object.getInt("item");
        this.idarticulo = object.getInt("codart");
        this.articuloDescripcion = object.getString("desart");
        this.idunidad = object.getInt("idum");
        this.unidadDesc = object.getString("um");
        this.costo = object.getDouble("costo");
        this.precio = object.getDouble("precio");
        this.importe = object.getDouble("importe");
	}
	public double getPreciooculto() {
		return preciooculto;
	}
	public void setPreciooculto(double preciooculto) {
		this.preciooculto = preciooculto;
	}
	public double getPreciocontado() {
		return preciocontado;
	}
	public void setPreciocontado(double preciocontado) {
		this.preciocontado = preciocontado;
	}
	public double getStock() {
		return stock;
	}
	public void setStock(double stock) {
		this.stock = stock;
	}
	public double getCostoarticulo() {
		return costoarticulo;
	}
	public void setCostoarticulo(double costoarticulo) {
		this.costoarticulo = costoarticulo;
	}
	
	
    
	
	
	
	
}
