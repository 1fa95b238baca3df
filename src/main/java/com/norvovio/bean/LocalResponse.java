/*
 * Holds just an rpt int and msj String, the pair other beans also take in their (int, String)
 * constructors; the empty constructor leaves 0 and null.
 */
package com.norvovio.bean;

public class LocalResponse {
    private int rpt;
    private String msj;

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

    public LocalResponse(int rpt, String msj) {
        this.rpt = rpt;
        this.msj = msj;
    }

    public LocalResponse() {
    }
}
