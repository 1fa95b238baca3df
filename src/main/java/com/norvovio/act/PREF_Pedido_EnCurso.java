/*
 * Keeps one order in progress in a SharedPreferences file under the keys defined here. save writes
 * the customer, order, employee and action values together; the setters change one or two keys;
 * clean resets every key to 0 or null; remove deletes the whole file's contents. The setters and
 * clean return quietly on a null preferences object, while save and remove do not check for null.
 */
package com.norvovio.act;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PREF_Pedido_EnCurso {

    public static final String NAME = "prefPedidoEnCurso";
    public static final String CLIENTE_CODIGO = "idcliente";
    public static final String PEDIDO_ID = "idcotizacion";
    public static final String EMPLEADO_ID = "idempleado";
    public static final String ACCION = "accionPedidoCliente";
    public static final String CLIENTE_RAZON = "clienteRazonSocial";
    public static final String DIRECCION_ID = "iddireccion";
    public static final String MARCA_ENVIO = "marcaenvio";

    /**
     * DIRECCION_ID and MARCA_ENVIO are not touched, so values set earlier for them survive a new
     * save until clean or remove.
     */
    public static void save(SharedPreferences pref, int cliente_codigo, String cliente_razon, int pedido_id, int empleado_id, int accion) {
        Editor tmpPrefs = pref.edit();

        tmpPrefs.putInt(CLIENTE_CODIGO, cliente_codigo);
        tmpPrefs.putString(CLIENTE_RAZON, cliente_razon);
        tmpPrefs.putInt(PEDIDO_ID, pedido_id);
        tmpPrefs.putInt(EMPLEADO_ID, empleado_id);
        tmpPrefs.putInt(ACCION, accion);

        tmpPrefs.apply();
    }

    /**
     * Putting a null string removes CLIENTE_RAZON, so later reads get the caller's default; the
     * int keys stay present with 0, unlike after remove.
     */
    public static void clean(SharedPreferences pref) {

        if(pref==null)
            return;

        Editor tmpPrefs = pref.edit();

        tmpPrefs.putInt(CLIENTE_CODIGO, 0);
        tmpPrefs.putString(CLIENTE_RAZON, null);
        tmpPrefs.putInt(PEDIDO_ID, 0);
        tmpPrefs.putInt(EMPLEADO_ID, 0);
        tmpPrefs.putInt(ACCION, 0);
        tmpPrefs.putInt(DIRECCION_ID, 0);
        tmpPrefs.putInt(MARCA_ENVIO, 0);

        tmpPrefs.apply();
    }

    public static void setIdDireccion(SharedPreferences pref,int id_direccion){

        if(pref==null)
            return;

        Editor tmpPrefs = pref.edit();
        tmpPrefs.putInt(DIRECCION_ID, id_direccion);
        tmpPrefs.apply();
    }

    public static void setMarcaEnvio(SharedPreferences pref,int marca_envio){
        if(pref==null)
            return;

        Editor tmpPrefs = pref.edit();
        tmpPrefs.putInt(MARCA_ENVIO, marca_envio);
        tmpPrefs.apply();
    }

    public static void setIdPedido(SharedPreferences pref,int id_idcotizacion){

        if(pref==null)
            return;

        Editor tmpPrefs = pref.edit();
        tmpPrefs.putInt(PEDIDO_ID, id_idcotizacion);
        tmpPrefs.apply();
    }

    /**
     * Clears every key in the file, including any not named in this class.
     */
    public static void remove(SharedPreferences pref) {
        Editor tmpPrefs = pref.edit();
        tmpPrefs.clear();
        tmpPrefs.apply();
    }

    /**
     * Stores a customer code and name without changing the order, employee or action values
     * already saved.
     */
    public static void setCliente(SharedPreferences pref, int id_cliente, String razon_cliente) {
        if(pref==null)
            return;

        Editor tmpPrefs = pref.edit();

        tmpPrefs.putInt(CLIENTE_CODIGO, id_cliente);
        tmpPrefs.putString(CLIENTE_RAZON, razon_cliente);

        tmpPrefs.apply();
    }

}
