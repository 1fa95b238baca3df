/*
 * Shows the employee list fetched from the remote service and, once that list arrives, copies the
 * current user's authorizations into local storage. onResume, when the network is up, reads the
 * current user through controller_db and calls getAllUserApi. A good reply fills the ListView and
 * then chains getAllAuthByUserApi, whose rows go to controller_db.insertAuthSyncr. Both calls
 * share the Retrofit client built in init_act. Tapping a row opens EmployeeAccessActvity with the
 * Usuario at that position in listUser.
 */
package com.norvovio.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.norvovio.adapter.AdapterEmployees;
import com.norvovio.bean.Autorizacion;
import com.norvovio.bean.ListAutorizaciones;
import com.norvovio.bean.ListUsuarios;
import com.norvovio.bean.LocalResponse;
import com.norvovio.bean.Usuario;
import com.norvovio.localstorage.controller_db;
import com.norvovio.util.ApiClient;
import com.norvovio.util.util;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EmployeesActivity extends Activity {

    ListView lv;
    Retrofit rf;
    ApiClient api;
    /**
     * Set by the user-list reply and also handed to the adapter, so a row's position indexes the
     * same Usuario here.
     */
    ArrayList<Usuario> listUser;
    /**
     * Holds the latest authorization reply, the list handed to insertAuthSyncr.
     */
    ArrayList<Autorizacion> listAuth;
    /**
     * Points at the live instance from onCreate until onDestroy.
     */
    static EmployeesActivity act_employees;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ly_employees);

        act_employees = this;

        //inicializar la activity
        init_act();

    }

    @Override
    protected void onDestroy() {
        // Cleared only if it still points at this instance, so destroying an older instance does
        // not wipe a newer one's reference.
        if (act_employees == this) act_employees = null;
        super.onDestroy();
    }

    /**
     * Must run before any request: it builds api, which the call from onResume needs, and it binds
     * lv, which the reply fills. onCreate runs it before onResume, so that order holds.
     */
    private void init_act() {

        //inicia los componentes de retrofit
        initRetrofit();

        //referenciar al listview
        lv = (ListView) findViewById(R.id.lv_emplo);

        //evento del listview
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

                //enviamos el objeto usuario seleccionado.
                startActivity(new Intent(EmployeesActivity.this, EmployeeAccessActvity.class).putExtra("userSelect", listUser.get(position)) );
            }
        });
    }

    /**
     * se crea la conexion al servicio remoto
     */
    private void initRetrofit() {
        util utilhelper = new util(getApplicationContext());
        // The base URL comes from util's URL_WS, and the Gson converter turns the JSON replies
        // into the bean classes used by ApiClient.
        rf = new Retrofit.Builder()
                .baseUrl(utilhelper.URL_WS)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        //se inicializa la clase del api
        api = rf.create(ApiClient.class);
    }

    /**
     * Server remoto que obtiene todos los usuarios.
     *
     * @param usuario
     */
    private void getAllUserApi(final Usuario usuario) {

        // The dialog is created before the try, so every exit path can dismiss it: a reply, a
        // failure, or a throw while enqueuing.
        final AlertDialog ad = util.showLoading(this, null);
        try {
            ad.show();
            //ingresamos nuestro caso de uso.
            api.getAllUser(usuario).enqueue(new Callback<ListUsuarios>() {
                @Override
                public void onResponse(Call<ListUsuarios> call, Response<ListUsuarios> response) {

                    // Toast suffixes tell the cases apart. "(2)" is a non-2xx status, "(1)" is a
                    // success with no body, the unnumbered one is a null or empty list, and "(SR)"
                    // in onFailure means the call itself failed.
                    if (response.isSuccessful()) {
                        ListUsuarios usuarios = response.body();

                        if (usuarios != null) {
                            listUser = (ArrayList<Usuario>) usuarios.getUsuario();

                            if (listUser != null && !listUser.isEmpty()) {

                                // The first element carries rpt and msj for the whole reply. For
                                // example, rpt 1 shows the list and starts the authorization
                                // fetch, while rpt 0 or -1 only shows msj in a toast.
                                int rpt = listUser.get(0).getRpt();
                                String msj = listUser.get(0).getMsj();

                                if (rpt > 0) {

                                    //se setea al listview.
                                    lv.setAdapter(new AdapterEmployees(EmployeesActivity.this, listUser));

                                    //obtenemos las autorizaciones.
                                    getAllAuthByUserApi(usuario);

                                } else {
                                    Toast.makeText(getApplicationContext(), "Error al obtener la lista de empleados.\n" + msj, Toast.LENGTH_LONG).show();
                                }

                            } else {
                                Toast.makeText(getApplicationContext(), "Error al obtener la lista de empleados.", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), "Error al obtener la lista de empleados. (1)", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), "Error al obtener la lista de empleados. (2)", Toast.LENGTH_LONG).show();
                    }

                    // Reached on every branch of onResponse, after the toast or the chained call.
                    ad.dismiss();
                }

                @Override
                public void onFailure(Call<ListUsuarios> call, Throwable throwable) {
                    ad.dismiss();
                    Toast.makeText(getApplicationContext(), "Error al obtener a los usuarios. (SR).", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception exp) {
            ad.dismiss();
            Toast.makeText(getApplicationContext(), "Error al acceder al servicio remoto. R: " + exp.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        // The list is reloaded each time the screen returns to the foreground, for example after
        // coming back from EmployeeAccessActvity. Nothing is requested while offline.
        super.onResume();

        //verificar si existe internet.
        if (util.isNetworkAvailable(getApplicationContext())) {

            //obtenemos el usuario actual.
            Usuario usuario = controller_db.getUserCurrent(getApplicationContext());
            //ejecutamos el servicio.
            getAllUserApi(usuario);
        }
    }

    /**
     * obtiene todas las autorizaciones del usuario.
     *
     * @param usuario
     */
    private void getAllAuthByUserApi(Usuario usuario) {

        final AlertDialog ad = util.showLoading(this, null);

        try {
            ad.show();

            //preparar el envio.
            Autorizacion autorizacion = new Autorizacion();
            // Only the token is sent, while HomeActivity's version also sets idusuario. A null
            // usuario throws here inside the try, so the catch dismisses the dialog and shows its
            // toast.
            autorizacion.setToken(usuario.getToken());

            //llamada por retrofit al servicio
            api.getAllAuthorizationUser(autorizacion).enqueue(new Callback<ListAutorizaciones>() {
                @Override
                public void onResponse(Call<ListAutorizaciones> call, Response<ListAutorizaciones> response) {

                    if (response.isSuccessful()) {
                        ListAutorizaciones autorizaciones = response.body();

                        if (autorizaciones != null) {

                            listAuth = (ArrayList<Autorizacion>) autorizaciones.getAutorizacion();

                            if (listAuth != null && !listAuth.isEmpty()) {

                                // Same first-element rule as the user list. A positive rpt hands
                                // the whole list to insertAuthSyncr.
                                int rpt = listAuth.get(0).getRpt();
                                String msj = listAuth.get(0).getMsj();

                                if (rpt > 0) {

                                    //insertar todo al localstorage.
                                    LocalResponse localResponse = controller_db.insertAuthSyncr(getApplicationContext(), listAuth);

                                    // insertAuthSyncr reports through its own rpt. Only zero or
                                    // below is shown, with its message, so a good insert stays
                                    // silent.
                                    if (localResponse.getRpt() <= 0) {
                                        Toast.makeText(getApplicationContext(), localResponse.getMsj(), Toast.LENGTH_LONG).show();
                                    }

                                } else {
                                    Toast.makeText(getApplicationContext(), "Error al obtener las autorizaciones.\n" + msj, Toast.LENGTH_LONG).show();
                                }

                            } else {
                                Toast.makeText(getApplicationContext(), "Error al obtener las autorizaciones.", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), "Error al obtener las autorizaciones. (1)", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), "Error al obtener las autorizaciones. (2)", Toast.LENGTH_LONG).show();
                    }

                    // Dismissed after every branch, whether a toast was shown or the insert ran.
                    ad.dismiss();
                }

                @Override
                public void onFailure(Call<ListAutorizaciones> call, Throwable throwable) {
                    ad.dismiss();
                    Toast.makeText(getApplicationContext(), "Error al obtener las autorizaciones. (SR).", Toast.LENGTH_LONG).show();
                }
            });

        } catch (Exception exp) {
            ad.dismiss();
            Toast.makeText(getApplicationContext(), "Error al acceder al servicio remoto. R: " + exp.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
