/*
 * Holds the same header fields as Cotizacion (client, date, employee, sync flag, totals, client
 * document and info, item selection flag, detail lines and Cliente) but without its response,
 * delivery, condition and comprobante fields or JSON helper. No constructor is declared, so the
 * implicit one leaves every int and double at zero, itemseleccionado false, and every String,
 * detalle and cliente null. Cotizacion's no-arg constructor, by contrast, makes fechaemision
 * empty.
 */
package com.norvovio.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Cotizacion_ implements Serializable {

    /**
     * Its own version id, separate from Cotizacion's; the two classes are not interchangeable in
     * serialized form.
     */
    private static final long serialVersionUID = 1L;

    private int idcotizacion;
    private int idcliente;
    private String fechaemision;
    private int idempleado;
    private int sincronizado;
    /**
     * Totals are stored values, not derived from detalle.
     */
    private double preciototal;
    private double costototal;
    private int totalarticulos;
    private String ndoccli;
    private String infocli;
    private boolean itemseleccionado;
    /**
     * Starts null, so call setDetalle before anything iterates getDetalle.
     */
    private ArrayList<CotDetalle> detalle;
    private Cliente cliente;

    public int getIdcotizacion() {
        return idcotizacion;
    }

    public void setIdcotizacion(int idcotizacion) {
        this.idcotizacion = idcotizacion;
    }

    public int getIdcliente() {
        return idcliente;
    }

    public void setIdcliente(int idcliente) {
        this.idcliente = idcliente;
    }

    public String getFechaemision() {
        return fechaemision;
    }

    public void setFechaemision(String fechaemision) {
        this.fechaemision = fechaemision;
    }

    public int getIdempleado() {
        return idempleado;
    }

    public void setIdempleado(int idempleado) {
        this.idempleado = idempleado;
    }

    public int getSincronizado() {
        return sincronizado;
    }

    public void setSincronizado(int sincronizado) {
        this.sincronizado = sincronizado;
    }

    public double getPreciototal() {
        return preciototal;
    }

    public void setPreciototal(double preciototal) {
        this.preciototal = preciototal;
    }

    public double getCostototal() {
        return costototal;
    }

    public void setCostototal(double costototal) {
        this.costototal = costototal;
    }

    public int getTotalarticulos() {
        return totalarticulos;
    }

    public void setTotalarticulos(int totalarticulos) {
        this.totalarticulos = totalarticulos;
    }

    public String getNdoccli() {
        return ndoccli;
    }

    public void setNdoccli(String ndoccli) {
        this.ndoccli = ndoccli;
    }

    public String getInfocli() {
        return infocli;
    }

    public void setInfocli(String infocli) {
        this.infocli = infocli;
    }

    public boolean isItemseleccionado() {
        return itemseleccionado;
    }

    public void setItemseleccionado(boolean itemseleccionado) {
        this.itemseleccionado = itemseleccionado;
    }

    public ArrayList<CotDetalle> getDetalle() {
        return detalle;
    }

    public void setDetalle(ArrayList<CotDetalle> detalle) {
        this.detalle = detalle;
    }

    public Cliente getCliente() {
        return cliente;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }
}
