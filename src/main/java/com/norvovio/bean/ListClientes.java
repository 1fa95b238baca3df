/*
 * Wraps one Cliente list; a freshly constructed instance returns null.
 */
package com.norvovio.bean;

import java.util.List;

public class ListClientes {

    private List<Cliente> cliente;

    public List<Cliente> getCliente() {
        return cliente;
    }
}
