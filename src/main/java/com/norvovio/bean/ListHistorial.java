/*
 * Wraps one Historial list; a freshly constructed instance returns null.
 */
package com.norvovio.bean;

import java.util.List;

public class ListHistorial {

    private List<Historial> historial;

    public List<Historial> getHistorial() {
        return historial;
    }
}
