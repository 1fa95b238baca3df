/*
 * Holds a cotizacion header with its client, emission date, employee, sync flag, totals, client
 * document and info, and list of CotDetalle lines. It also carries selection flags, rpt and msj,
 * and address, send, type, condition, comprobante and observation settings. It is Serializable
 * with a fixed serialVersionUID. fromJsonArray works apart from the instance's fields: it turns a
 * JSON array of pedido records into a list of string maps without reading or changing this object.
 */
package com.norvovio.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cotizacion implements Serializable {

    /**
     * Kept fixed so the serialized form keeps its version across recompiles; changing it makes
     * older serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;

    private int idcotizacion;
    private int idcliente;
    private String fechaemision;
    private int idempleado;
    private int sincronizado;
    /**
     * preciototal, costototal and totalarticulos are plain stored values. Nothing here sums them
     * from detalle, so keep them in step when lines change.
     */
    private double preciototal;
    private double costototal;
    private int totalarticulos;
    private String ndoccli;
    private String infocli;
    private boolean itemseleccionado;
    /**
     * Null until setDetalle is called, because neither constructor creates the list; check for
     * null before iterating.
     */
    private ArrayList<CotDetalle> detalle;
    /**
     * Neither constructor sets cliente; it stays null until setCliente is called.
     */
    private Cliente cliente;
    private boolean seleccionado;
    /**
     * An int flag that the no-arg constructor starts at 0 and that otherwise changes only through
     * setVacio.
     */
    private int vacio;

    private String clienteNombre;
    /**
     * rpt and msj are set only through their setters.
     */
    private int rpt;
    private String msj;
    private int iddireccion;
    private int marcaenvio;
    private int tipo;
    private int idcondicion;
    private int comprobante;
    private int comprobantePorc;
    private String condicion;
    private String observacion;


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

    public int getIddireccion() {
        return iddireccion;
    }

    public void setIddireccion(int iddireccion) {
        this.iddireccion = iddireccion;
    }

    public int getMarcaenvio() {
        return marcaenvio;
    }

    public void setMarcaenvio(int marcaenvio) {
        this.marcaenvio = marcaenvio;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    /**
     * Starts the ids, sync flag and vacio at zero, fechaemision and clienteNombre empty, and
     * seleccionado false. detalle, cliente, msj, condicion and observacion stay null, and the
     * totals stay zero.
     */
    public Cotizacion() {
        super();
        this.idcotizacion = 0;
        this.idcliente = 0;
        this.fechaemision = "";
        this.idempleado = 0;
        this.sincronizado = 0;
        this.seleccionado = false;
        this.vacio = 0;
        this.clienteNombre = "";
    }

    /**
     * Sets the five given values only; every other field keeps its Java default, so vacio is 0 and
     * detalle is null.
     */
    public Cotizacion(int idcotizacion, int idcliente, String fechaemision, int idempleado, String clienteNombre) {
        super();
        this.idcotizacion = idcotizacion;
        this.idcliente = idcliente;
        this.fechaemision = fechaemision;
        this.idempleado = idempleado;
        this.clienteNombre = clienteNombre;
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

    public String getClienteNombre() {
        return clienteNombre;
    }

    public int getIdcondicion() {
        return idcondicion;
    }

    public void setIdcondicion(int idcondicion) {
        this.idcondicion = idcondicion;
    }

    public void setClienteNombre(String clienteNombre) {
        this.clienteNombre = clienteNombre;
    }

    public boolean isSeleccionado() {
        return seleccionado;
    }

    public void setSeleccionado(boolean seleccionado) {
        this.seleccionado = seleccionado;
    }

    public int getVacio() {
        return vacio;
    }

    public void setVacio(int vacio) {
        this.vacio = vacio;
    }

    public String getCondicion() {
        return condicion;
    }

    public void setCondicion(String condicion) {
        this.condicion = condicion;
    }

    public int getComprobante() {
        return comprobante;
    }

    public void setComprobante(int comprobante) {
        this.comprobante = comprobante;
    }

    public int getComprobantePorc() {
        return comprobantePorc;
    }

    public void setComprobantePorc(int comprobantePorc) {
        this.comprobantePorc = comprobantePorc;
    }

    public String getObservacion() {
        return observacion;
    }

    public void setObservacion(String observacion) {
        this.observacion = observacion;
    }

    /**
     * Copies nine fixed keys from each array element into a new HashMap with the same key names,
     * in array order; an empty array gives an empty list. An element that is not a JSONObject or
     * lacks a key stops the loop, and its JSONException is rethrown as a plain Exception with only
     * the message, so callers catching JSONException will not see it.
     */
    public ArrayList<HashMap<String, String>> fromJsonArray(JSONArray jsonArray) throws Exception
    {
        ArrayList<HashMap<String, String>> listPedidos=new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                ///Extraigo el objeto JSon dentro del Json Array
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ///Preparo un hashmap para guardar todos los valors tipo JSon:
                HashMap<String, String> element = new HashMap<>();
                element.put("clienteCod", jsonObject.getString("clienteCod"));
                element.put("clienteRazonSoc", jsonObject.getString("clienteRazonSoc"));
                element.put("pedidoId", jsonObject.getString("pedidoId"));
                element.put("listaPrecioId", jsonObject.getString("listaPrecioId"));
                element.put("listaPrecioDesc", jsonObject.getString("listaPrecioDesc"));
                element.put("condPagoId", jsonObject.getString("condPagoId"));
                element.put("condPagoDesc", jsonObject.getString("condPagoDesc"));
                element.put("monedaCod", jsonObject.getString("monedaCod"));
                element.put("monedaDesc", jsonObject.getString("monedaDesc"));
                listPedidos.add(element);
            }catch (JSONException e) {
                // Throwing inside the loop means no partial list is returned: one bad element
                // discards all earlier ones.
                throw new Exception(e.getMessage());
            }
        }
        return listPedidos;
    }

}
