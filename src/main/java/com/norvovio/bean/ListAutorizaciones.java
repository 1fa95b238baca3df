/*
 * Wraps one Autorizacion list; a freshly constructed instance returns null.
 */
package com.norvovio.bean;

import java.util.List;

public class ListAutorizaciones {

    private List<Autorizacion> autorizacion;

    public List<Autorizacion> getAutorizacion() {
        return autorizacion;
    }
}
