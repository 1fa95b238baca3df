/*
 * Holds a caja record with its description, type, bank, account and cci numbers, principal flag,
 * branch id, status, ledger account, payment method, currency and agent and collection numbers,
 * along with rpt, msj, idusuario and token. Three constructors fill, respectively, every record
 * field, only rpt and msj, or only idcaja and descripcion. toString returns descripcion, so the
 * description is the text shown wherever the object is rendered as a string.
 */
package com.norvovio.bean;

public class Caja {
	 private int idcaja;
	 private String descripcion;
	 private String tipocaja;
	 private String banco;
	 private String ctabanco;
	 private String cci;
	 /**
	  * Stored as an int; nothing here limits it to 0 or 1.
	  */
	 private int principal;
	 private int idsucursal;
	 private String estado;
	 private String cta_contable;
	 private String mediopago;
	 private String moneda;
	 private String nroagente;
	 private String nrorecaudo;
	 
	 /**
	  * The full-record constructor leaves these at 0 and null; only the (rpt, msj) constructor
	  * sets two of them.
	  */
	 private int rpt,idusuario;
	 private String msj,token;
	 
	 
	public int getIdcaja() {
		return idcaja;
	}
	public void setIdcaja(int idcaja) {
		this.idcaja = idcaja;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public String getTipocaja() {
		return tipocaja;
	}
	public void setTipocaja(String tipocaja) {
		this.tipocaja = tipocaja;
	}
	public String getBanco() {
		return banco;
	}
	public void setBanco(String banco) {
		this.banco = banco;
	}
	public String getCtabanco() {
		return ctabanco;
	}
	public void setCtabanco(String ctabanco) {
		this.ctabanco = ctabanco;
	}
	public String getCci() {
		return cci;
	}
	public void setCci(String cci) {
		this.cci = cci;
	}
	public int getPrincipal() {
		return principal;
	}
	public void setPrincipal(int principal) {
		this.principal = principal;
	}
	public int getIdsucursal() {
		return idsucursal;
	}
	public void setIdsucursal(int idsucursal) {
		this.idsucursal = idsucursal;
	}
	public String getEstado() {
		return estado;
	}
	public void setEstado(String estado) {
		this.estado = estado;
	}
	public String getCta_contable() {
		return cta_contable;
	}
	public void setCta_contable(String cta_contable) {
		this.cta_contable = cta_contable;
	}
	public String getMediopago() {
		return mediopago;
	}
	public void setMediopago(String mediopago) {
		this.mediopago = mediopago;
	}
	public String getMoneda() {
		return moneda;
	}
	public void setMoneda(String moneda) {
		this.moneda = moneda;
	}
	public String getNroagente() {
		return nroagente;
	}
	public void setNroagente(String nroagente) {
		this.nroagente = nroagente;
	}
	public String getNrorecaudo() {
		return nrorecaudo;
	}
	public void setNrorecaudo(String nrorecaudo) {
		this.nrorecaudo = nrorecaudo;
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
	
	
	/**
	 * Leaves every int at 0 and every String null, so toString returns null until setDescripcion
	 * is called.
	 */
	public Caja() {
		super();
	}
	
	public Caja(int idcaja, String descripcion, String tipocaja, String banco, String ctabanco, String cci, int principal, int idsucursal, String estado, String cta_contable, String mediopago, String moneda, String nroagente, String nrorecaudo) {
		super();
		this.idcaja = idcaja;
		this.descripcion = descripcion;
		this.tipocaja = tipocaja;
		this.banco = banco;
		this.ctabanco = ctabanco;
		this.cci = cci;
		this.principal = principal;
		this.idsucursal = idsucursal;
		this.estado = estado;
		this.cta_contable = cta_contable;
		this.mediopago = mediopago;
		this.moneda = moneda;
		this.nroagente = nroagente;
		this.nrorecaudo = nrorecaudo;
	}
	
	/**
	 * Carries only rpt and msj; descripcion stays null, so toString returns null for such an
	 * instance.
	 */
	public Caja(int rpt, String msj) {
		super();
		this.rpt = rpt;
		this.msj = msj;
	}
	
	/**
	 * Keeps only idcaja and descripcion, which is enough for toString to yield the description.
	 */
	public Caja(int idcaja, String descripcion, String extra) {
		super();
		this.idcaja = idcaja;
		this.descripcion = descripcion;
	}
	
	/**
	 * Returns descripcion unchanged, with no fallback when it is null.
	 */
	@Override
	public String toString() {
		return this.descripcion;
	}
	 
	 
	 
	 
}
