/*
 * Carries one article's name, unit text, stock, cost, sale, cash and hidden prices, a working
 * quantity, an entered price, a shown price string and a selection flag, plus rpt, msj, idusuario
 * and token. Instances sort by cantidadTemp in ascending order. The description accessors read and
 * write the nombre field, so there is no separate description value.
 */
package com.norvovio.bean;

public class Articulo implements Comparable<Articulo>{
	private int idarticulo;
    private String nombre;
    /**
     * Sort key for compareTo; the no-arg constructor starts it at 0.00.
     */
    private double cantidadTemp;
    private double stock;
    private String umDescripcion;
    private double costo;
    private double precioventa;
    private double preciocontado;
    private double preciooculto;
    private double precioIngresado;
    
    private String msj, token;
    private int rpt,idusuario;
    
    private String precioMostrado;
    
    private boolean seleccionado;

	/**
	 * Builds an instance carrying only rpt and msj. nombre, umDescripcion, token and
	 * precioMostrado stay null, and every other number is zero.
	 */
	public Articulo(int rpt, String msj) {
		super();
		this.rpt = rpt;
		this.msj = msj;
	}

	/**
	 * cantidadTemp arrives as a boxed Double and is unboxed on assignment, so passing null throws
	 * NullPointerException. precioIngresado, precioMostrado and seleccionado are not set here.
	 */
	public Articulo(int idarticulo, String nombre, Double cantidadTemp, String umDescripcion, double costo, double precioventa, double preciocontado, double preciooculto, double stock) {
		super();
		this.idarticulo = idarticulo;
		this.nombre = nombre;
		this.cantidadTemp = cantidadTemp;
		this.umDescripcion = umDescripcion;
		this.costo = costo;
		this.precioventa = precioventa;
		this.preciocontado = preciocontado;
		this.preciooculto = preciooculto;
		this.stock = stock;
	}

	/**
	 * Gives empty strings for nombre and umDescripcion and zero for each listed number. msj, token
	 * and precioMostrado remain null.
	 */
	public Articulo(){
		this.idarticulo = 0;
		this.nombre = "";
		this.cantidadTemp = 0.00;
		this.umDescripcion = "";
		this.costo = 0.00;
		this.precioventa = 0.00;
		this.preciocontado = 0.00;
		this.preciooculto = 0.00;
		this.stock = 0.00;
	}

	public double getCantidadTemp() {
		return cantidadTemp;
	}

	public void setCantidadTemp(double cantidadTemp) {
		this.cantidadTemp = cantidadTemp;
	}

	public String getPrecioMostrado() {
		return precioMostrado;
	}

	public void setPrecioMostrado(String precioMostrado) {
		this.precioMostrado = precioMostrado;
	}

	public double getPrecioIngresado() {
		return precioIngresado;
	}

	public void setPrecioIngresado(double precioIngresado) {
		this.precioIngresado = precioIngresado;
	}

	public boolean isSeleccionado() {
		return seleccionado;
	}

	public void setSeleccionado(boolean seleccionado) {
		this.seleccionado = seleccionado;
	}

	public int getIdarticulo() {
		return idarticulo;
	}

	public void setIdarticulo(int idarticulo) {
		this.idarticulo = idarticulo;
	}

	/**
	 * Returns the nombre field, so the name and the description are always the same value.
	 */
	public String getDescripcion() {
		return nombre;
	}

	public void setDescripcion(String descripcion) {
		this.nombre = descripcion;
	}

	public String getUmDescripcion() {
		return umDescripcion;
	}

	public void setUmDescripcion(String umDescripcion) {
		this.umDescripcion = umDescripcion;
	}

	public double getCosto() {
		return costo;
	}

	public void setCosto(double costo) {
		this.costo = costo;
	}

	public double getPrecioventa() {
		return precioventa;
	}

	public void setPrecioventa(double precioventa) {
		this.precioventa = precioventa;
	}

	public double getPreciocontado() {
		return preciocontado;
	}

	public void setPreciocontado(double preciocontado) {
		this.preciocontado = preciocontado;
	}

	public double getPreciooculto() {
		return preciooculto;
	}

	public void setPreciooculto(double preciooculto) {
		this.preciooculto = preciooculto;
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

	public double getStock() {
		return stock;
	}

	public void setStock(double stock) {
		this.stock = stock;
	}

	/**
	 * Ascending by cantidadTemp: 2.0 vs 5.5 gives -1 and 5.5 vs 5.5 gives 0. If either value is
	 * NaN, both tests are false and the result is 1.
	 */
	@Override
	public int compareTo(Articulo articulo) {
		return getCantidadTemp()<articulo.getCantidadTemp() ? -1:
				getCantidadTemp()==articulo.getCantidadTemp() ? 0 : 1;
	}
	
}
