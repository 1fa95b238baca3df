/*
 * Pairs a Cotizacion header with its list of CotDetalle lines.
 */
package com.norvovio.bean;

import java.util.ArrayList;

public class PedidoDetalle {
    private Cotizacion pedidoCabecera;
    private ArrayList<CotDetalle> pedidoDetalle;

    public Cotizacion getPedidoCabecera() {
        return pedidoCabecera;
    }

    public void setPedidoCabecera(Cotizacion pedidoCabecera) {
        this.pedidoCabecera = pedidoCabecera;
    }

    public ArrayList<CotDetalle> getPedidoDetalle() {
        return pedidoDetalle;
    }

    public void setPedidoDetalle(ArrayList<CotDetalle> pedidoDetalle) {
        this.pedidoDetalle = pedidoDetalle;
    }

    /**
     * Stores the given header and list references as they are, so later changes to that list show
     * through here and a null argument stays null.
     */
    public PedidoDetalle(Cotizacion pedidoCabecera, ArrayList<CotDetalle> pedidoDetalle) {
        this.pedidoCabecera = pedidoCabecera;
        this.pedidoDetalle = pedidoDetalle;
    }

    /**
     * Starts with a new Cotizacion and an empty list, so both getters return non-null objects.
     */
    public PedidoDetalle(){
        pedidoCabecera = new Cotizacion();
        pedidoDetalle = new ArrayList<>();
    }
}
