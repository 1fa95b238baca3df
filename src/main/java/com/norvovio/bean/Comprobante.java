/*
 * Immutable document-type pair: the id and the text are fixed by the constructor, as there are no
 * setters.
 */
package com.norvovio.bean;

public class Comprobante {

    private int idComprobante;
    private String comprobante;

    public int getIdComprobante() {
        return idComprobante;
    }

    public String getComprobante() {
        return comprobante;
    }

    public Comprobante(int idComprobante, String comprobante) {
        super();
        this.idComprobante = idComprobante;
        this.comprobante = comprobante;
    }

    /**
     * Text shown by the document type picker.
     */
    @Override
    public String toString() {
        // Returns null when the object was built with a null text.
        return this.comprobante;
    }
}
