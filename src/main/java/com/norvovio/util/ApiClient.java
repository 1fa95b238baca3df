/*
 * Declares a Retrofit service interface in which each method maps to one HTTP endpoint of the
 * backend. Most endpoints are POST requests whose body is serialized from a bean or from a
 * hand-built Gson JsonObject. The two document-number lookups are GET requests carrying the number
 * as a "numero" query parameter. Each method only returns a Retrofit Call, so nothing is sent
 * until the caller executes or enqueues it, and the reply is deserialized into the declared bean
 * type.
 */
package com.norvovio.util;

import com.norvovio.bean.Articulo;
import com.norvovio.bean.Autorizacion;
import com.norvovio.bean.Caja;
import com.norvovio.bean.Cliente;
import com.norvovio.bean.Cotizacion;
import com.norvovio.bean.Deposito;
import com.norvovio.bean.Direccion;
import com.norvovio.bean.Historial;
import com.norvovio.bean.HistorialCompra;
import com.norvovio.bean.ListArticulos;
import com.norvovio.bean.ListAutorizaciones;
import com.norvovio.bean.ListCajas;
import com.norvovio.bean.ListClientes;
import com.norvovio.bean.ListDirecciones;
import com.norvovio.bean.ListHistorial;
import com.norvovio.bean.ListHistorialCompra;
import com.norvovio.bean.ListPermisos;
import com.norvovio.bean.ListRutas;
import com.norvovio.bean.ListUsuarios;
import com.norvovio.bean.Permiso;
import com.norvovio.bean.Ruta;
import com.norvovio.bean.Sunat;
import com.norvovio.bean.Ubigeo;
import com.norvovio.bean.Usuario;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Interfaz Retrofit con los métodos a consumir del API.
 *
 */
public interface ApiClient {

    //Usuarios

    @POST("usuario/login")
    Call<Usuario> loginUser(@Body Usuario usuario);

    /**
     * Sends the whole Usuario bean as the JSON body and parses the reply back into a Usuario, as
     * loginUser does.
     */
    @POST("usuario/upaccess")
    Call<Usuario> updateAccessUser(@Body Usuario user);

    @POST ("usuario/statusus")
    Call<Usuario> getStatusUser(@Body Usuario user);

    @POST("usuario/getall")
    Call<ListUsuarios> getAllUser(@Body Usuario user);

    @POST("usuario/getauthuser")
    Call<ListAutorizaciones> getAllAuthorizationUser(@Body Autorizacion auth);

    @POST("usuario/getallpermissions")
    Call<ListPermisos> getAllPermissions(@Body Permiso permiso);

    /**
     * Takes a raw JsonObject instead of a bean, so the caller decides the exact request shape; the
     * reply is read as a single Autorizacion.
     */
    @POST("usuario/saveauth")
    Call<Autorizacion> saveAuthorization(@Body JsonObject data);
    //Articulos

    @POST("articulo/getall")
    Call<ListArticulos> getAllArticulo(@Body Articulo articulo);

    //Ubigeo

    @POST("ubigeo/getall")
    Call<Ubigeo> getAllUbigeo(@Body Ubigeo ubigueo);

    //Ruta
    @POST("ruta/getall")
    Call<ListRutas> getAllRuta(@Body Ruta ruta);
    //Cliente
    @POST("cliente/getall")
    Call<ListClientes> getAllCliente(@Body Cliente cliente);
    /**
     * The reply type is ListClientes, not a single Cliente, so the caller reads the saved client
     * from a list wrapper.
     */
    @POST("cliente/save")
    Call<ListClientes> saveCliente(@Body JsonObject data);
    @POST("cliente/getaddress")
    Call<ListDirecciones> getAddress(@Body Direccion direccion);

    // Historial

    @POST("historial/getallbyroute")
    Call<ListHistorial> getAllHistorialPorRuta(@Body Historial historial);

    //Cotizacion
    @POST("cotizacion/save")
    Call<Cotizacion> saveCotizacion(@Body JsonObject cot);

    /**
     * Shares the body type and reply type of saveCotizacion; only the path differs, so the server
     * decides between a quotation and an order.
     */
    @POST("cotizacion/savePedido")
    Call<Cotizacion> savePedido(@Body JsonObject cot);

    //Caja
    @POST("caja/getall")
    Call<ListCajas> getAllCaja(@Body Caja caja);

    //Deposito

    @POST("deposito/save")
    Call<Deposito> saveDeposito(@Body Deposito deposito);

    // Servicio externo Sunat
    @GET("ruc")
    Call<Sunat> getInfoSunatRUC(@Query("numero") String ruc);

    /**
     * Retrofit appends the value as "?numero=..." to the relative path "dni", and skips the
     * parameter entirely if the string is null.
     */
    @GET("dni")
    Call<Sunat> getInfoSunatDNI(@Query("numero") String dni);

    // Historial de compras
    @POST("historial/getallhistorialcompra")
    Call<ListHistorialCompra> getAllHistorialCompra(@Body HistorialCompra historialCompra);
}
