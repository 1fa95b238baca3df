/*
 * Defines four int action codes, 1 to 4, for creating an order, modifying an order, searching a
 * client and changing a client.
 */
package com.norvovio.util;

/**
 * Contiene las constantes necesarias.
 */
public class Constants {
    public static final int ACCION_CREAR_PEDIDO = 1;
    public static final int ACCION_MODIFICAR_PEDIDO = 2;
    public static final int ACCION_BUSCAR_CLIENTE = 3;
    public static final int ACCION_CAMBIAR_CLIENTE = 4;
}
