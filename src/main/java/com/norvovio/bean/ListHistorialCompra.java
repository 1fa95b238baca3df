/*
 * Wraps a HistorialCompra list, null until setHistorialCompra is called; the getter returns that
 * same list instance.
 */
package com.norvovio.bean;

import java.util.List;

public class ListHistorialCompra {

    List<HistorialCompra> historialCompra;

    public List<HistorialCompra> getHistorialCompra() {
        return historialCompra;
    }

    public void setHistorialCompra(List<HistorialCompra> historialCompra) {
        this.historialCompra = historialCompra;
    }
}
