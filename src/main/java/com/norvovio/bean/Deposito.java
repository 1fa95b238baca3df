/*
 * Mutable record of a bank deposit, built with the implicit no-argument constructor and filled
 * field by field through setters; getters hand the values back unchanged. No setter validates or
 * converts, so every field starts at 0 or null until it is set. The class holds the client twice,
 * as the id idCliente and as the Cliente object, and nothing here keeps the two in step.
 */
package com.norvovio.bean;

import java.io.Serializable;

/**
 * Bank deposit. It is Serializable (it travels in Intents), so the Cliente it holds is
 * Serializable too. It also serves as a reply carrier through rpt and msj.
 */
public class Deposito implements Serializable {

    private int idDeposito;
    /**
     * fecha and fechaRegistro are plain strings; no date format is checked or parsed here, so
     * callers must agree on one.
     */
    private String fecha;
    private int idEmpleado;
    private String nroOperacion;
    private String entidadBancaria;
    /**
     * The amount is a double stored without rounding, so 0.1 + 0.2 is kept as 0.30000000000000004.
     */
    private double montoDeposito;
    private int idCliente;
    private String fechaRegistro;
    private String observacion;
    /**
     * nombreCliente and nroDocumentoCliente are separate copies: setting cliente does not fill
     * them, and setting them does not change cliente.
     */
    private String nombreCliente;
    private String nroDocumentoCliente;
    private String ctabanco;
    private String cci;
    private String nroagente;
    /**
     * Write-only here: setCliente stores the reference, and the class offers no getter for it.
     */
    private Cliente cliente;
    /**
     * No setter or constructor assigns rpt and msj, so a Deposito created here reads 0 and null
     * from them.
     */
    private int rpt;
    private String msj;

    public int getIdDeposito() {
        return idDeposito;
    }

    public void setIdDeposito(int idDeposito) {
        this.idDeposito = idDeposito;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public int getIdEmpleado() {
        return idEmpleado;
    }

    public void setIdEmpleado(int idEmpleado) {
        this.idEmpleado = idEmpleado;
    }

    public String getNroOperacion() {
        return nroOperacion;
    }

    public void setNroOperacion(String nroOperacion) {
        this.nroOperacion = nroOperacion;
    }

    public String getEntidadBancaria() {
        return entidadBancaria;
    }

    public void setEntidadBancaria(String entidadBancaria) {
        this.entidadBancaria = entidadBancaria;
    }

    public double getMontoDeposito() {
        return montoDeposito;
    }

    public void setMontoDeposito(double montoDeposito) {
        this.montoDeposito = montoDeposito;
    }

    public int getIdCliente() {
        return idCliente;
    }

    public void setIdCliente(int idCliente) {
        this.idCliente = idCliente;
    }

    public String getFechaRegistro() {
        return fechaRegistro;
    }

    public void setFechaRegistro(String fechaRegistro) {
        this.fechaRegistro = fechaRegistro;
    }

    public String getObservacion() {
        return observacion;
    }

    public void setObservacion(String observacion) {
        this.observacion = observacion;
    }

    public String getNombreCliente() {
        return nombreCliente;
    }

    public void setNombreCliente(String nombreCliente) {
        this.nombreCliente = nombreCliente;
    }

    public String getNroDocumentoCliente() {
        return nroDocumentoCliente;
    }

    public void setNroDocumentoCliente(String nroDocumentoCliente) {
        this.nroDocumentoCliente = nroDocumentoCliente;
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

    public String getNroagente() {
        return nroagente;
    }

    public void setNroagente(String nroagente) {
        this.nroagente = nroagente;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public int getRpt() {
        return rpt;
    }

    public String getMsj() {
        return msj;
    }
}
