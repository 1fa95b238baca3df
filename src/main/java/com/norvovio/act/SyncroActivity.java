/*
 * Shows, for clients, cash boxes, articles, routes and price history, how many rows local storage
 * holds and when each set was last synced, and lets the user refresh each set from a remote web
 * service. initComponents fills the summary labels, builds the Retrofit service kept in the api
 * field, then wires the buttons. Each button reads the current user from controller_db, puts its
 * employee id and token in a request bean, checks the network and calls one or two get methods.
 * Each get method shows a loading dialog and enqueues an asynchronous call. Its callback checks
 * the reply, writes rows through the storage classes, refreshes the matching labels, shows a toast
 * and dismisses the dialog.
 */
package com.norvovio.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovio.bean.Articulo;
import com.norvovio.bean.Caja;
import com.norvovio.bean.Cliente;
import com.norvovio.bean.Direccion;
import com.norvovio.bean.Historial;
import com.norvovio.bean.HistorialCompra;
import com.norvovio.bean.ListArticulos;
import com.norvovio.bean.ListCajas;
import com.norvovio.bean.ListClientes;
import com.norvovio.bean.ListDirecciones;
import com.norvovio.bean.ListHistorial;
import com.norvovio.bean.ListHistorialCompra;
import com.norvovio.bean.ListRutas;
import com.norvovio.bean.LocalResponse;
import com.norvovio.bean.Ruta;
import com.norvovio.bean.Ubigeo;
import com.norvovio.bean.Usuario;
import com.norvovio.localstorage.ArticuloCTR;
import com.norvovio.localstorage.CajaCTR;
import com.norvovio.localstorage.ClienteCTR;
import com.norvovio.localstorage.HistorialCTR;
import com.norvovio.localstorage.RutaCTR;
import com.norvovio.localstorage.controller_db;
import com.norvovio.util.ApiClient;
import com.norvovio.util.util;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One field, api, is shared by every request method. The rest of the state lives in local storage
 * and in the layout's labels.
 */
public class SyncroActivity extends Activity {

    /**
     * Retrofit proxy built by initRetrofit. It is null until initComponents has run, so every get
     * method depends on onCreate having finished first. A call made on a null api would throw
     * inside that method's try, and the catch would turn it into a toast.
     */
    ApiClient api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView: Android throws if a window feature is requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ly_syncro);
        // Runs after setContentView because every findViewById in the summary and button setup
        // needs the inflated layout.
        initComponents();
    }

    /**
     * Refreshes the client total and last-sync labels from ClienteCTR. It runs at start-up and
     * again after a client or address sync succeeds, so the labels follow local storage. Any
     * exception is only logged, and the labels keep their previous text.
     */
    private void dataSyncroCli(){
        try{
            TextView txtTotal = (TextView)findViewById(R.id.tx_total_cl);
            TextView txtFecha = (TextView)findViewById(R.id.tx_fhsincro_cl);
            int total = ClienteCTR.getCountClient(getApplicationContext());
            String fecha = ClienteCTR.getLastSync(getApplicationContext());
            // A null last-sync date means the set was never stored, so the user sees "No
            // sincronizado" instead of an empty label.
            String fh = fecha==null?"No sincronizado":fecha;

            // The count is turned into a String because setText(int) would treat the number as a
            // string resource id and look it up.
            txtTotal.setText(String.valueOf(total));
            txtFecha.setText(fh);


        }catch(Exception ex){
            Log.w(util.LOG, "# ->Error en SyncroActivity > dataSyncroCli: "+ex.getMessage());
        }
    }

    /**
     * Same pattern as the client summary, reading count and date from CajaCTR. It runs at start-up
     * and after a cash-box sync succeeds.
     */
    private void dataSyncroCaja(){
        try{
            TextView txtTotal = (TextView)findViewById(R.id.tx_total_caja);
            TextView txtFecha = (TextView)findViewById(R.id.tx_fhsincro_caja);
            int total = CajaCTR.getCountCaja(getApplicationContext());
            String fecha = CajaCTR.getLastSync(getApplicationContext());
            String fh = fecha==null?"No sincronizado":fecha;

            txtTotal.setText(String.valueOf(total));
            txtFecha.setText(fh);


        }catch(Exception ex){
            Log.w(util.LOG, "# ->Error en SyncroActivity > dataSyncroCaja: "+ex.getMessage());
        }
    }

    /**
     * Same pattern for articles, reading from ArticuloCTR. It is refreshed after the article table
     * has been replaced.
     */
    private void dataSyncroArt(){
        try{
            TextView txtTotal = (TextView)findViewById(R.id.tx_total_art);
            TextView txtFecha = (TextView)findViewById(R.id.tx_fhsincro_art);
            int total = ArticuloCTR.getCountArticulo(getApplicationContext());
            String fecha = ArticuloCTR.getLastSync(getApplicationContext());
            String fh = fecha==null?"No sincronizado":fecha;

            txtTotal.setText(String.valueOf(total));
            txtFecha.setText(fh);


        }catch(Exception ex){
            Log.w(util.LOG, "# ->Error en SyncroActivity > dataSyncroArt: "+ex.getMessage());
        }
    }

    /**
     * Same pattern for routes, reading from RutaCTR. It is refreshed only when the route table was
     * actually rewritten.
     */
    private void dataSyncroRut(){
        try{
            TextView txtTotal = (TextView)findViewById(R.id.tx_total_rut);
            TextView txtFecha = (TextView)findViewById(R.id.tx_fhsincro_rut);
            int total = RutaCTR.getCountRuta(getApplicationContext());
            String fecha = RutaCTR.getLastSync(getApplicationContext());
            String fh = fecha==null?"No sincronizado":fecha;

            txtTotal.setText(String.valueOf(total));
            txtFecha.setText(fh);


        }catch(Exception ex){
            Log.w(util.LOG, "# ->Error en SyncroActivity > dataSyncroRut: "+ex.getMessage());
        }
    }

    /**
     * Same pattern for price history, reading from HistorialCTR. The total goes to the view with
     * id tvInfoTel3, the date to tx_fh_sincro_hist.
     */
    private void dataSyncroHisto(){
        try{
            TextView txtTotal = (TextView)findViewById(R.id.tvInfoTel3);
            TextView txtFecha = (TextView)findViewById(R.id.tx_fh_sincro_hist);
            int total = HistorialCTR.getCountHistorial(getApplicationContext());
            String fecha = HistorialCTR.getLastSync(getApplicationContext());
            String fh = fecha==null?"No sincronizado":fecha;

            txtTotal.setText(String.valueOf(total));
            txtFecha.setText(fh);


        }catch(Exception ex){
            Log.w(util.LOG, "# ->Error en SyncroActivity > dataSyncroHisto: "+ex.getMessage());
        }
    }

    /**
     * The summaries are filled first, then the Retrofit service is built. Only then are the
     * listeners attached, so no button can fire before api exists.
     */
    private void initComponents(){
        dataSyncroCli();
        dataSyncroCaja();
        dataSyncroArt();
        dataSyncroRut();
        dataSyncroHisto();
        // Must run before any listener is attached, because every get method dereferences api.
        initRetrofit();

        // Client sync: builds a Cliente request carrying the user's employee id and token. On
        // success it also triggers the address sync.
        Button btSyncroCli = (Button)findViewById(R.id.bt_sincro_cli);
        btSyncroCli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Usuario u = controller_db.getUserCurrent(getApplicationContext());
                Cliente cliente = new Cliente();
                cliente.setIdcliente(-1);
                cliente.setIdusuario(u.getIdempleado());
                cliente.setToken(u.getToken());

                // The network check happens before any request. Without a connection only a toast
                // appears and nothing is enqueued.
                if (util.isNetworkAvailable(getApplicationContext()))
                    getAllClienteApi(cliente);
                else {
                    Toast.makeText(getApplicationContext(), "No existe una conexión a internet", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Cash-box sync. getALlCajaApi receives the Usuario itself and builds its own Caja request
        // bean from it.
        Button btSyncroCaja = (Button)findViewById(R.id.bt_sincro_caja);
        btSyncroCaja.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Usuario u = controller_db.getUserCurrent(getApplicationContext());
                Articulo a = new Articulo();
                a.setIdusuario(u.getIdempleado());
                a.setToken(u.getToken());

                if (util.isNetworkAvailable(getApplicationContext()))
                    getALlCajaApi(u);
                else {
                    Toast.makeText(getApplicationContext(), "No existe una conexión a internet", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Article sync also sends a purchase history request with the same user id and token. Both
        // calls are enqueued independently, each with its own loading dialog, so their replies can
        // arrive in either order.
        Button btSyncroArt = (Button)findViewById(R.id.bt_sincro_art);
        btSyncroArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Usuario u = controller_db.getUserCurrent(getApplicationContext());
                Articulo a = new Articulo();
                a.setIdusuario(u.getIdempleado());
                a.setToken(u.getToken());

                HistorialCompra hc = new HistorialCompra();
                hc.setIdusuario(u.getIdempleado());
                hc.setToken(u.getToken());

                // Both requests start only when a network is available. Otherwise one toast covers
                // both.
                if (util.isNetworkAvailable(getApplicationContext())) {
                    getAllArticuloApi(a);
                    getAllHistorialCompraApi(hc);
                } else {
                    Toast.makeText(getApplicationContext(), "No existe una conexión a internet", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Route sync first requests ubigeo data, built only from the route's token, then requests
        // the routes. These are two separate asynchronous calls, and neither waits for the other.
        Button btSyncroRut = (Button)findViewById(R.id.bt_sincro_rut);
        btSyncroRut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Usuario u = controller_db.getUserCurrent(getApplicationContext());
                Ruta r = new Ruta();
                r.setIdusuario(u.getIdempleado());
                r.setToken(u.getToken());

                if (util.isNetworkAvailable(getApplicationContext())) {
                    getALlUbigeoApi(new Ubigeo(r.getToken()));
                    getAllRutaApi(r);
                } else {
                    Toast.makeText(getApplicationContext(), "No existe una conexión a internet", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Price history sync sends idruta 1 with the user's id and token.
        Button btSyncroHist = (Button)findViewById(R.id.bt_sincro_his);
        btSyncroHist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Historial h = new Historial();
                Usuario u = controller_db.getUserCurrent(getApplicationContext());
                h.setIdruta(1);
                h.setIdusuario(u.getIdempleado());
                h.setToken(u.getToken());

                // This listener has no else branch, so without a network the click does nothing
                // and shows no message.
                if (util.isNetworkAvailable(getApplicationContext())) {
                    getAllHistorialPorRutaApi(h);
                }
            }
        });

        // Opens SyncroHistActivity directly. No network check or user lookup happens here.
        findViewById(R.id.bt_sincro_histruta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SyncroActivity.this, SyncroHistActivity.class));
            }
        });

    }

    /**
     * Builds the HTTP stack once for this activity: an OkHttp client that retries connection
     * failures and adds an Accept header to each request. On top of it sits Retrofit, with the
     * base URL from util and a Gson converter, and create() produces the ApiClient implementation
     * stored in api.
     */
    private void initRetrofit(){
        // A util instance is needed because URL_WS is read from an object built with the
        // application context, not statically.
        util ut = new util(getApplicationContext());

        // Every request asks the service for a JSON response
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .addInterceptor(new Interceptor() {
                    @Override public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request originalRequest = chain.request();
                        Request newRequest = originalRequest.newBuilder()
                                .addHeader("Accept", "Application/JSON")
                                .build();
                        // addHeader appends rather than replaces, so an Accept header already on
                        // the request would be sent alongside this one.
                        return chain.proceed(newRequest);
                    }
                }).build();

        // Retrofit's baseUrl throws IllegalArgumentException when the URL path does not end in
        // "/". This runs from onCreate outside any try, so such a value would stop the activity
        // from starting.
        api = new Retrofit.Builder()
                .baseUrl(ut.URL_WS)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build().create(ApiClient.class);

    }

    /**
     * Full replace of local articles. The reply is accepted only if the HTTP call succeeded, the
     * body is not null, the list is not empty and the first element's rpt is above 0. Each failed
     * check shows its own toast. For example, a list of three articles whose first has rpt 1
     * deletes every local article and inserts those three. If the first has rpt 0, nothing is
     * stored and its msj is shown.
     */
    private void getAllArticuloApi(final Articulo articulo){
        // The dialog is created before the try so that the catch can dismiss it.
        final AlertDialog ad = util.showLoading(SyncroActivity.this, null);
        try{
            ad.show();
            Call<ListArticulos> call = api.getAllArticulo(articulo);
            // enqueue returns at once, and Retrofit on Android delivers the callback on the main
            // thread. That is why the callback may update views and show toasts directly.
            call.enqueue(new Callback<ListArticulos>() {
                @Override
                public void onResponse(Call<ListArticulos> call, Response<ListArticulos> response) {
                    if(response.isSuccessful()){
                        ListArticulos locals = response.body();
                        if(locals!=null){
                            // The cast relies on getArticulo returning an ArrayList. Any exception
                            // thrown in this callback is outside the enclosing try, which only
                            // covers the code before enqueue returns.
                            ArrayList<Articulo> arr = (ArrayList<Articulo>)locals.getArticulo();
                            if(arr!=null&&!arr.isEmpty()){
                                // Only the first element carries the server status. rpt above 0
                                // means success, and msj is the text shown on failure.
                                int rpt = arr.get(0).getRpt();
                                String msj = arr.get(0).getMsj();
                                if(rpt>0) {
                                    // Deleting before inserting leaves the table holding exactly
                                    // the server list. Neither storage call's result is checked
                                    // here.
                                    ArticuloCTR.deleteArticuloSyncr(getApplicationContext());
                                    ArticuloCTR.insertArticulosSyncr(getApplicationContext(), arr);

                                    dataSyncroArt();
                                    Toast.makeText(getApplicationContext(), "Sincronización completa.", Toast.LENGTH_SHORT).show();
                                } else Toast.makeText(getApplicationContext(), "Error al sincronizar los artículos.\n" + msj, Toast.LENGTH_LONG).show();

                            } else Toast.makeText(getApplicationContext(), "Error al sincronizar los artículos.\n No se obtuvieron artículos", Toast.LENGTH_LONG).show();

                        } else Toast.makeText(getApplicationContext(), "No se obtuvieron resultados en la lista.", Toast.LENGTH_LONG).show();

                    } else Toast.makeText(getApplicationContext(), "Error al sincronizar los artículos.", Toast.LENGTH_LONG).show();

                    // Placed after the whole if chain so that every branch of onResponse closes
                    // the dialog.
                    ad.dismiss();
                }

                // Retrofit calls onFailure when no HTTP reply arrived or the reply could not be
                // read, for example a JSON conversion error. The server's msj is then unavailable,
                // so only a fixed message is shown.
                @Override
                public void onFailure(Call<ListArticulos> call, Throwable t) {
                    ad.dismiss();
                    Toast.makeText(getApplicationContext(), "Error al sincronizar los artículos.", Toast.LENGTH_LONG).show();
                }

            });

        }catch (Exception ex){
            // Reached only for exceptions thrown while creating or enqueuing the call, not for
            // anything that happens later in the callbacks.
            ad.dismiss();
            Toast.makeText(getApplicationContext(), "Error al acceder al servicio remoto. R: "+ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same accept chain as articles, checking rpt on the first client. On success the client table
     * is replaced, and a second request for addresses is chained with the same user id and token.
     * A successful run can therefore show two completion toasts, one for clients and one for
     * addresses.
     */
    private void getAllClienteApi(final Cliente c){
        final AlertDialog ad = util.showLoading(SyncroActivity.this, null);
        try{
            ad.show();
            Call<ListClientes> call = api.getAllCliente(c);
            call.enqueue(new Callback<ListClientes>() {
                @Override
                public void onResponse(Call<ListClientes> call, Response<ListClientes> response) {
                    if(response.isSuccessful()){
                        ListClientes locals = response.body();
                        if(locals!=null){
                            ArrayList<Cliente> arr = (ArrayList<Cliente>)locals.getCliente();
                            if(arr!=null&&!arr.isEmpty()){
                                int rpt = arr.get(0).getRpt();
                                // The message already starts with a line break, so appending it to
                                // the error text puts the server message on its own line.
                                String msj = "\n"+arr.get(0).getMsj();

                                if(rpt>0) {
                                    ClienteCTR.deleteClientSyncr(getApplicationContext());
                                    ClienteCTR.insertClientSyncr(getApplicationContext(), arr);

                                    // The address request starts only after the clients are
                                    // stored, which keeps clients and addresses in that order. It
                                    // opens its own dialog, while this callback's dialog is
                                    // dismissed right after.
                                    Direccion dir = new Direccion();
                                    dir.setIdpersona(0);
                                    dir.setIdusuario(c.getIdusuario());
                                    dir.setToken(c.getToken());
                                    getAddressCli(dir);

                                    // Updates the labels with the new client count right away.
                                    // getAddressCli refreshes them again when the addresses
                                    // arrive.
                                    dataSyncroCli();
                                    Toast.makeText(getApplicationContext(), "Sincronización completa.", Toast.LENGTH_SHORT).show();
                                } else
                                    Toast.makeText(getApplicationContext(), "Error al sincronizar los clientes."+msj, Toast.LENGTH_LONG).show();
                            } else Toast.makeText(getApplicationContext(), "Error al sincronizar los clientes.", Toast.LENGTH_LONG).show();

                        } else Toast.makeText(getApplicationContext(), "Error al sincronizar los clientes. (1)", Toast.LENGTH_LONG).show();

                    } else Toast.makeText(getApplicationContext(), "Error al sincronizar los clientes. (2)", Toast.LENGTH_LONG).show();

                    ad.dismiss();
                }

                @Override
                public void onFailure(Call<ListClientes> call, Throwable t) {
                    ad.dismiss();
                    Toast.makeText(getApplicationContext(), "Error al sincronizar los clientes (SR).", Toast.LENGTH_LONG).show();
                    Log.e(util.LOG, "SyncroActivity: "+t.getMessage());
                }

            });

        }catch (Exception ex){
            ad.dismiss();
            Toast.makeText(getApplicationContext(), "Error al acceder al servicio remoto. R: "+ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches client addresses and passes a non-empty, rpt-positive list to
     * ClienteCTR.insertAddressSync. Unlike clients, no delete call runs before the insert in this
     * method. Error toasts carry suffixes (1) for a null body, (2) for an unsuccessful HTTP
     * status, and (SR) for onFailure.
     */
    private void getAddressCli(Direccion dir){
        final AlertDialog ad = util.showLoading(SyncroActivity.this, null);
        try{
            ad.show();
            Call<ListDirecciones> call = api.getAddress(dir);
            call.enqueue(new Callback<ListDirecciones>() {
                @Override
                public void onResponse(Call<ListDirecciones> call, Response<ListDirecciones> response) {
                    if(response.isSuccessful()){
                        ListDirecciones locals = response.body();
                        if(locals!=null){
                            ArrayList<Direccion> arr = (ArrayList<Direccion>)locals.getDireccion();
                            if(arr!=null&&!arr.isEmpty()){
                                int rpt = arr.get(0).getRpt();
                                String msj = "\n"+arr.get(0).getMsj();
                                if(rpt>0) {
                                    ClienteCTR.insertAddressSync(getApplicationContext(), arr);
                                    // Client labels are refreshed again because this is the last
                                    // step of a client sync.
                                    dataSyncroCli();
                                    Toast.makeText(getApplicationContext(), "Sincronización completa.", Toast.LENGTH_SHORT).show();
                                } else Toast.makeText(getApplicationContext(), "Error al sincronizar direcciones."+msj, Toast.LENGTH_LONG).show();
                            } else Toast.makeText(getApplicationContext(), "Error al sincronizar direcciones.", Toast.LENGTH_LONG).show();

                        } else Toast.makeText(getApplicationContext(), "Error al sincronizar direcciones. (1)", Toast.LENGTH_LONG).show();

                    } else Toast.makeText(getApplicationContext(), "Error al sincronizar direcciones. (2)", Toast.LENGTH_LONG).show();

                    ad.dismiss();
                }

                @Override
                public void onFailure(Call<ListDirecciones> call, Throwable t) {
                    ad.dismiss();
                    Toast.makeText(getApplicationContext(), "Error al sincronizar direcciones (SR).", Toast.LENGTH_LONG).show();
                    Log.e(util.LOG, "SyncroActivity: "+t.getMessage());
                }

            });

        }catch (Exception ex){
            ad.dismiss();
            Toast.makeText(getApplicationContext(), "Error al acceder al servicio remoto. R: "+ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Replaces local routes. After the server reports rpt above 0, the old routes are deleted, and
     * the new list is inserted and the labels refreshed only if that delete returned rpt above 0.
     * The completion toast appears whenever the server reported success, whether or not the local
     * replace ran.
     */
    private void getAllRutaApi(final Ruta r){
        final AlertDialog ad = util.showLoading(SyncroActivity.this, null);
        try{
            ad.show();
            Call<ListRutas> call = api.getAllRuta(r);
            call.enqueue(new Callback<ListRutas>() {
                @Override
                public void onResponse(Call<ListRutas> call, Response<ListRutas> response) {
                    if(response.isSuccessful()){
                        ListRutas locals = response.body();
                        if(locals!=null){
                            ArrayList<Ruta> arr = (ArrayList<Ruta>)locals.getRuta();
                            if(arr!=null&&!arr.isEmpty()){
                                int rpt = arr.get(0).getRpt();
                                // Unlike the client and address methods, msj has no leading line
                                // break, so it is joined directly onto the error text.
                                String msj = arr.get(0).getMsj();

                                if(rpt>0) {
                                    // The delete's LocalResponse gates the insert, so rows are
                                    // only written into a table that was cleared first.
                                    LocalResponse lr = RutaCTR.deleteRutasSyncr(getApplicationContext());
                                    if(lr.getRpt()>0) {
                                        RutaCTR.insertRutasSyncr(getApplicationContext(), arr);
                                        dataSyncroRut();
                                    }
                                    Toast.makeText(getApplicationContext(), "Sincronización completa.", Toast.LENGTH_SHORT).show();
                                } else Toast.makeText(getApplicationContext(), "Error al sincronizar las rutas."+msj, Toast.LENGTH_SHORT).show();

                            } else Toast.makeText(getApplicationContext(), "Error al sincronizar las rutas.", Toast.LENGTH_LONG).show();

                        } else Toast.makeText(getApplicationContext(), "Error al sincronizar las rutas (1).", Toast.LENGTH_SHORT).show();

                    } else Toast.makeText(getApplicationContext(), "Error al sincronizar las rutas (2).", Toast.LENGTH_SHORT).show();

                    ad.dismiss();
                }

                @Override
                public void onFailure(Call<ListRutas> call, Throwable t) {
                    ad.dismiss();
                    Toast.makeText(getApplicationContext(), "Error al sincronizar las rutas (SR).", Toast.LENGTH_LONG).show();
                }

            });

        }catch (Exception ex){
            ad.dismiss();
            Toast.makeText(getApplicationContext(), "Error al acceder al servicio remoto. R: "+ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores price history. Unlike the other sync methods, no rpt check is made: any non-empty
     * list goes straight to HistorialCTR.insertHistorial. The toast shows the message from that
     * storage result.
     */
    private void getAllHistorialPorRutaApi(final Historial h){
        final AlertDialog ad = util.showLoading(SyncroActivity.this, null);
        try{
            ad.show();
            Call<ListHistorial> call = api.getAllHistorialPorRuta(h);
            call.enqueue(new Callback<ListHistorial>() {
                @Override
                public void onResponse(Call<ListHistorial> call, Response<ListHistorial> response) {
                    // This inner try catches exceptions from the cast or from storage inside the
                    // callback. Those become a toast, and execution still reaches the dismiss
                    // below.
                    try{
                        if(response.isSuccessful()){
                            ListHistorial locals = response.body();
                            if(locals!=null){
                                ArrayList<Historial> arr = (ArrayList<Historial>)locals.getHistorial();
                                if(arr!=null&&!arr.isEmpty()){
                                    LocalResponse lr = HistorialCTR.insertHistorial(getApplicationContext(), arr);
                                    dataSyncroHisto();
                                    Toast.makeText(getApplicationContext(), lr.getMsj(), Toast.LENGTH_LONG).show();

                                } else Toast.makeText(getApplicationContext(), "Error al sincronizar el historial de precios.", Toast.LENGTH_LONG).show();

                            } else Toast.makeText(getApplicationContext(), "No se obtuvieron resultados.", Toast.LENGTH_LONG).show();

                        } else Toast.makeText(getApplicationContext(), "Error al sincronizar el historial.", Toast.LENGTH_LONG).show();
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "Error al sincronizar el historial.", Toast.LENGTH_LONG).show();
                    }

                    ad.dismiss();
                }

                @Override
                public void onFailure(Call<ListHistorial> call, Throwable t) {
                    ad.dismiss();
                    Toast.makeText(getApplicationContext(), "Error al sincronizar el historial.", Toast.LENGTH_LONG).show();
                }

            });

        }catch (Exception ex){
            ad.dismiss();
            Toast.makeText(getApplicationContext(), "Error al acceder al servicio remoto. R: "+ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Purchase history requested together with articles. After the usual checks and rpt above 0 on
     * the first element, the list is passed to HistorialCTR.insertHistorialCompra, and its message
     * is shown. No summary label is refreshed here, since none of the summary methods reads
     * purchase history.
     */
    private void getAllHistorialCompraApi(final HistorialCompra hc){
        final AlertDialog ad = util.showLoading(SyncroActivity.this, null);
        try{
            ad.show();
            Call<ListHistorialCompra> call = api.getAllHistorialCompra(hc);
            call.enqueue(new Callback<ListHistorialCompra>() {
                @Override
                public void onResponse(Call<ListHistorialCompra> call, Response<ListHistorialCompra> response) {
                    if(response.isSuccessful()){
                        ListHistorialCompra locals = response.body();
                        if(locals!=null){
                            ArrayList<HistorialCompra> arr = (ArrayList<HistorialCompra>)locals.getHistorialCompra();
                            if(arr!=null&&!arr.isEmpty()){
                                int rpt = arr.get(0).getRpt();
                                String msj = arr.get(0).getMsj();

                                if(rpt>0) {
                                    LocalResponse lr = HistorialCTR.insertHistorialCompra(getApplicationContext(), arr);
                                    Toast.makeText(getApplicationContext(), lr.getMsj(), Toast.LENGTH_SHORT).show();
                                } else
                                    Toast.makeText(getApplicationContext(), "Error al sincronizar historial de compra.\n" + msj, Toast.LENGTH_LONG).show();

                            } else Toast.makeText(getApplicationContext(), "Error al sincronizar historial de compra.\n No se obtuvieron resultados", Toast.LENGTH_LONG).show();

                        } else Toast.makeText(getApplicationContext(), "No se obtuvieron resultados en la lista.", Toast.LENGTH_LONG).show();

                    } else Toast.makeText(getApplicationContext(), "Error al sincronizar historial de compra.", Toast.LENGTH_LONG).show();

                    ad.dismiss();
                }

                @Override
                public void onFailure(Call<ListHistorialCompra> call, Throwable t) {
                    ad.dismiss();
                    Toast.makeText(getApplicationContext(), "Error al sincronizar historial de compra.", Toast.LENGTH_LONG).show();
                }

            });

        }catch (Exception ex){
            ad.dismiss();
            Toast.makeText(getApplicationContext(), "Error al acceder al servicio remoto. R: "+ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a Caja request from the user's employee id and token, then passes a non-empty,
     * rpt-positive list to CajaCTR.insertCajaSync.
     */
    private void getALlCajaApi(final Usuario u){
        final AlertDialog ad = util.showLoading(SyncroActivity.this, null);
        try{
            ad.show();
            final Caja caja = new Caja();
            caja.setIdusuario(u.getIdempleado());
            caja.setToken(u.getToken());
            Call<ListCajas> call = api.getAllCaja(caja);
            call.enqueue(new Callback<ListCajas>() {
                @Override
                public void onResponse(Call<ListCajas> call, Response<ListCajas> response) {
                    if(response.isSuccessful()){
                        ListCajas locals = response.body();
                        if(locals!=null){
                            ArrayList<Caja> arr = (ArrayList<Caja>)locals.getCaja();
                            if(arr!=null&&!arr.isEmpty()){
                                int rpt = arr.get(0).getRpt();
                                String msj = arr.get(0).getMsj();
                                if(rpt>0) {
                                    LocalResponse lr = CajaCTR.insertCajaSync(getApplicationContext(), arr);
                                    dataSyncroCaja();
                                    // A successful cash-box sync shows no toast, only the updated
                                    // labels. The storage message appears only when its rpt is 0
                                    // or below.
                                    if(lr.getRpt()<=0)
                                        Toast.makeText(getApplicationContext(), lr.getMsj(), Toast.LENGTH_LONG).show();
                                } else Toast.makeText(getApplicationContext(), "Error al obtener las cajas.\n" + msj, Toast.LENGTH_LONG).show();

                            } else Toast.makeText(getApplicationContext(), "Error al obtener las cajas.", Toast.LENGTH_LONG).show();

                        } else Toast.makeText(getApplicationContext(), "Error al obtener las cajas. (1)", Toast.LENGTH_LONG).show();

                    } else Toast.makeText(getApplicationContext(), "Error al obtener las cajas. (2)", Toast.LENGTH_LONG).show();

                    ad.dismiss();
                }

                @Override
                public void onFailure(Call<ListCajas> call, Throwable t) {
                    ad.dismiss();
                    Toast.makeText(getApplicationContext(), "Error al obtener las cajas. (SR).", Toast.LENGTH_LONG).show();
                }

            });

        }catch (Exception ex){
            ad.dismiss();
            Toast.makeText(getApplicationContext(), "Error al acceder al servicio remoto. R: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The ubigeo reply is a single Ubigeo object. It carries rpt and msj itself, along with the
     * department list. The list must be non-empty before rpt is looked at, so an empty list
     * reports the generic error even when rpt is positive.
     */
    private void getALlUbigeoApi(final Ubigeo u){
        final AlertDialog ad = util.showLoading(SyncroActivity.this, null);
        try{
            ad.show();
            Call<Ubigeo> call = api.getAllUbigeo(u);
            call.enqueue(new Callback<Ubigeo>() {
                @Override
                public void onResponse(Call<Ubigeo> call, Response<Ubigeo> response) {
                    if(response.isSuccessful()){
                        Ubigeo locals = response.body();
                        if(locals!=null){
                            if(locals.getListaDepartamentos()!=null&&!locals.getListaDepartamentos().isEmpty()){
                                int rpt = locals.getRpt();
                                String msj = locals.getMsj();
                                if(rpt>0) {
                                    LocalResponse lr = RutaCTR.deleteUbigeoSyncr(getApplicationContext());
                                    // Only insert when the previous data was deleted; otherwise report the delete result
                                    LocalResponse lr2 = lr.getRpt()>0
                                            ? RutaCTR.insertUbigeoSyncr(getApplicationContext(), locals) : lr;
                                    // Shows the insert's message after a successful delete, or the
                                    // delete's message when the delete reported rpt of 0 or below.
                                    Toast.makeText(getApplicationContext(), lr2.getMsj(), Toast.LENGTH_LONG).show();
                                } else Toast.makeText(getApplicationContext(), "Error al obtener el ubigeo.\n" + msj, Toast.LENGTH_LONG).show();

                            } else Toast.makeText(getApplicationContext(), "Error al obtener el ubigeo.", Toast.LENGTH_LONG).show();

                        } else Toast.makeText(getApplicationContext(), "Error al obtener el ubigeo. (1)", Toast.LENGTH_LONG).show();

                    } else Toast.makeText(getApplicationContext(), "Error al obtener el ubigeo. (2)", Toast.LENGTH_LONG).show();

                    // Reached on every branch of onResponse. onFailure and the catch each dismiss
                    // the dialog on their own paths.
                    ad.dismiss();
                }

                @Override
                public void onFailure(Call<Ubigeo> call, Throwable t) {
                    ad.dismiss();
                    Toast.makeText(getApplicationContext(), "Error al obtener el ubigeo. (SR).", Toast.LENGTH_LONG).show();
                }

            });

        }catch (Exception ex){
            ad.dismiss();
            Toast.makeText(getApplicationContext(), "Error al acceder al servicio remoto. R: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }



}
