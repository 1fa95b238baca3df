/*
 * Pairs a display label with an int value; toString yields the label, so string rendering shows
 * mostrar while getValor gives the number.
 */
package com.norvovio.bean;

public class ComprobantePorcent {
    private String mostrar;
    private int valor;

    public String getMostrar() {
        return mostrar;
    }

    public void setMostrar(String mostrar) {
        this.mostrar = mostrar;
    }

    public int getValor() {
        return valor;
    }

    public void setValor(int valor) {
        this.valor = valor;
    }
    public ComprobantePorcent(String mostrar, int valor) {
        super();
        this.mostrar = mostrar;
        this.valor = valor;
    }
    
    @Override
    public String toString() {
        return this.mostrar;
    }


}
