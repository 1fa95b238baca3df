/*
 * Main menu screen for the user stored locally and read through controller_db.getUserCurrent. On
 * create it asks for runtime permissions, builds the Retrofit client, fills the header labels and
 * wires each button to its screen. Users whose getIdcargo() is 1 or 3 get the user-management
 * button and the SQL console. For all other users, when online, the status and authorizations are
 * fetched in initComponents and again on each onResume. A negative status reply clears the user's
 * data and returns to LoginActivity, and the options popup exports, imports or signs out.
 */
package com.norvovio.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovio.bean.Autorizacion;
import com.norvovio.bean.ListAutorizaciones;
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

public class HomeActivity extends Activity {

    Retrofit rf;
    ApiClient api;
    /**
     * Written only by getAllAuthByUserApi's callback with the latest reply.
     */
    ArrayList<Autorizacion> listAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ly_home);

        //va a crear los permisos de acceso en tiempo de ejecucion
        createPermissions();

        //inicializando componentes
        initComponents();
    }

    @Override
    protected void onResume() {
        // Runs the same check and both requests as initComponents. Android calls onResume after
        // onCreate and on each return to this screen.
        super.onResume();

            Usuario usuario = controller_db.getUserCurrent(getApplicationContext());

            // With no stored user both requests are skipped. Otherwise they run only when online
            // and getIdcargo() is neither 1 nor 3, the inverse of the rule that shows the
            // user-management button.
            if (usuario != null) {

                //verificamos que halla internet.
                if(util.isNetworkAvailable(getApplicationContext(), false) && usuario.getIdcargo() != 1 && usuario.getIdcargo() != 3 )
                {
                //obtenemos el estado del empleado.
                getStatusUserApi(usuario);

                //obtiene todas las autorizaciones del usuario.
                getAllAuthByUserApi(usuario);

                }
            }

    }

    /**
     * va a validar los permisos para ver si los tiene
     * los otorgados.
     */
    public void createPermissions() {

        // Runtime permissions exist from API 23 (M). Below that, the manifest grants them at
        // install, so nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            //primero necesita validar que estos permisos ya hayan sido otorgados
            if (!util.checkIfAlreadyhavePermission(this)) {

                // Requested only when the check returns false.
                util.requestForSpecificPermission(this);

            }
        }
    }

    /**
     * creacin de menu emergente y acciones a
     * cada opcion.
     *
     * @param v
     */
    public void showPopup(View v) {

        // The popup is anchored to the view that was tapped, here the options button.
        PopupMenu pop = new PopupMenu(this, v);
        MenuInflater minMenu = pop.getMenuInflater();

        pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                //entrego el contexto de la activity.
                util ut = new util(getApplicationContext());

                // A new util is made on each click with the application context, and export and
                // import go through its SD file methods.
                switch (item.getItemId()) {

                    case R.id.it_mh_exportar:
                        ut.writeToSDFile();
                        break;

                    case R.id.it_mh_importar:
                        ut.readToSDFile();
                        break;

                    // Sign-out: cleanInfo clears the user's data, LoginActivity starts, and finish
                    // removes this screen so Back does not return to it.
                    case R.id.it_mh_salir:
                        //eliminar todos los datos del usuario (no el localstorage)
                        controller_db.cleanInfo(getApplicationContext());

                        //deberia mandar al login.
                        startActivity(new Intent(HomeActivity.this, LoginActivity.class));

                        //cierra esta activity.
                        finish();
                        break;
                }

                // Returning false tells PopupMenu the click was not consumed. The chosen action
                // has already run in the switch.
                return false;
            }
        });

        // The menu is inflated into the popup's own menu before show, so the items exist when it
        // appears.
        minMenu.inflate(R.menu.mn_home, pop.getMenu());

        //va a mostrar los menu
        pop.show();

    }

    /**
     * este metodo inicializar los componentes de la activity actual.
     */
    private void initComponents() {

        //iniciamos los componentes de retrofit.
        initRetrofit();

        //obtenemos el usuario actual.
        Usuario usuario = controller_db.getUserCurrent(getApplicationContext());

        // Same rule as onResume: a stored user that is online and whose getIdcargo() is neither 1
        // nor 3 gets the status and authorization requests.
        if (usuario != null) {

            //verificamos que halla internet.
            if(util.isNetworkAvailable(getApplicationContext(), false) && usuario.getIdcargo() != 1 && usuario.getIdcargo() != 3 )
            {
            //obtenemos el estado del empleado.
            getStatusUserApi(usuario);

            //obtiene todas las autorizaciones del usuario.
            getAllAuthByUserApi(usuario);

            }

        }

        //referenciamos al textview de version.
        TextView lbversname = (TextView) findViewById(R.id.lb_versname);
        // The version label shows the app's version name from util.
        lbversname.setText(util.getVersionName(this));

        TextView txUser = (TextView) findViewById(R.id.tx_user);
        // The alias is trimmed and upper-cased. With no stored user, both name labels keep their
        // layout text.
        if (usuario != null) txUser.setText(usuario.getAlias().trim().toUpperCase());

        TextView txUserNom = (TextView) findViewById(R.id.tx_usernom);
        // Only the first space-separated word of apellidos is shown, for example nombres " x " and
        // apellidos "y z" give "X Y". A leading space in apellidos makes that first word empty.
        if (usuario != null) txUserNom.setText(usuario.getNombres().trim().toUpperCase() + " " + usuario.getApellidos().split(" ")[0].trim().toUpperCase());

        //boton de opciones del menu home.
        ImageButton bopt = (ImageButton) findViewById(R.id.bt_options);
        // Opens the options popup anchored to this button.
        bopt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopup(view);
            }
        });

        //boton de sincronizacion.
        Button btsyncr = (Button) findViewById(R.id.mbt_sincro);
        btsyncr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //si se sincronizara los datos
                Intent intsync = new Intent(HomeActivity.this, SyncroActivity.class);
                // Both the sync and new-client screens get "act" set to "N", and those screens
                // read that value.
                intsync.putExtra("act", "N");
                startActivity(intsync);
            }
        });

        //boton nuevo cliente
        Button btnewcl = (Button) findViewById(R.id.mbt_nuevocl);
        btnewcl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intNewCl = new Intent(HomeActivity.this, ClienteActivity.class);
                intNewCl.putExtra("act", "N");
                startActivity(intNewCl);
            }
        });

        //boton buscar cliente
        Button btnbuscarcl = (Button) findViewById(R.id.mbt_buscarcl);
        //por el momento esta desactivado
        btnbuscarcl.setVisibility(View.GONE);

        // The listener stays attached while the button is GONE, and a GONE view receives no
        // clicks.
        btnbuscarcl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intbuscl = new Intent(HomeActivity.this, SearchCustomerActivity.class);
                startActivity(intbuscl);
            }
        });

        //boton nueva actividad
        Button btnew = (Button) findViewById(R.id.mbt_nuevactz);
        btnew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HomeActivity.this, BuscarClientesActivity.class));
            }
        });

        //boton de la lista de actividades
        Button btlistactz = (Button) findViewById(R.id.mbt_listactz);
        btlistactz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HomeActivity.this, SendCotizActivity.class));
            }
        });

        //gestion de usuario
        Button btgestuser = (Button) findViewById(R.id.mbt_gestuser);
        btgestuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, EmployeesActivity.class));
            }
        });

        // Read again from local storage. A null user, like any getIdcargo() other than 1 or 3,
        // hides the button.
        Usuario user = controller_db.getUserCurrent(this.getApplicationContext());
        if (user != null && (user.getIdcargo() == 1 || user.getIdcargo() == 3)) {
            btgestuser.setVisibility(View.VISIBLE);
        } else {
            btgestuser.setVisibility(View.GONE);
        }

        //boton nuevo deposito
        Button btdpto = (Button) findViewById(R.id.mbt_nuevodpst);
        btdpto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, DepositoActivity.class));
            }
        });

        //boton lista de depositos
        Button btlistadpst = (Button) findViewById(R.id.mbt_listadpst);
        btlistadpst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, SendDepoActivity.class));
            }
        });


        final EditText txquery = (EditText) findViewById(R.id.txt_query);
        Button btexecute = (Button) findViewById(R.id.bt_execute);
        // Only the users who manage access (cargo 1 or 3, as for "Gestión de usuarios") get the SQL console.
        txquery.setVisibility(btgestuser.getVisibility());
        // Copies the visibility just set on btgestuser, so these lines must stay after that
        // if/else.
        btexecute.setVisibility(btgestuser.getVisibility());
        btexecute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text is trimmed and an empty entry does nothing. Anything else goes to
                // controller_db.execute, and the "OK" toast appears once it returns, without
                // reading any result.
                String query = txquery.getText().toString().trim();

                if (!query.equals("")) {
                    controller_db.execute(getApplicationContext(), query);
                    Toast.makeText(getApplicationContext(), "OK", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * se crea la conexion al servicio remoto
     */
    private void initRetrofit() {
        util utilhelper = new util(getApplicationContext());
        // Same client setup as in EmployeesActivity, built from util's URL_WS with the Gson
        // converter.
        rf = new Retrofit.Builder()
                .baseUrl(utilhelper.URL_WS)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        //se inicializa la clase del api
        api = rf.create(ApiClient.class);
    }

    /**
     * Asks the service for this user's status. isSuccessful is not tested, so a non-2xx reply has
     * a null body and only the dialog is dismissed. Only an rpt below zero acts: it shows msj,
     * clears the data, opens LoginActivity and finishes. Zero or above leaves the screen as it is.
     */
    private void getStatusUserApi(Usuario usuario) {

        final AlertDialog ad = util.showLoading(this, null);

        try {
            ad.show();
            api.getStatusUser(usuario).enqueue(new Callback<Usuario>() {
                @Override
                public void onResponse(Call<Usuario> call, Response<Usuario> response) {

                    Usuario usuario = response.body();

                    if (usuario != null) {

                        int rpt = usuario.getRpt();
                        String msj = usuario.getMsj();

                        if (rpt < 0) {

                            Toast.makeText(getApplicationContext(), msj, Toast.LENGTH_SHORT).show();

                            //eliminar todos los datos del usuario (no el localstorage)
                            controller_db.cleanInfo(getApplicationContext());

                            //deberia mandar al login.
                            startActivity(new Intent(HomeActivity.this, LoginActivity.class));

                            //cierra esta activity.
                            finish();
                        }

                    }

                    ad.dismiss();
                }

                @Override
                public void onFailure(Call<Usuario> call, Throwable throwable) {
                    // A failed call shows a toast but keeps the user signed in.
                    ad.dismiss();
                    Toast.makeText(getApplicationContext(), "Error al obtener el estado del empleado.", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception exp) {
            ad.dismiss();
            Toast.makeText(getApplicationContext(), "Error al acceder al servicio remoto. R: " + exp.getMessage(), Toast.LENGTH_LONG).show();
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
            // Sends idusuario, taken from getIdempleado, together with the token.
            autorizacion.setIdusuario(usuario.getIdempleado());
            autorizacion.setToken(usuario.getToken());

            //llamada por retrofit al servicio
            api.getAllAuthorizationUser(autorizacion).enqueue(new Callback<ListAutorizaciones>() {
                @Override
                public void onResponse(Call<ListAutorizaciones> call, Response<ListAutorizaciones> response) {

                    if (response.isSuccessful()) {
                        ListAutorizaciones autorizaciones = response.body();

                        if (autorizaciones != null) {

                            listAuth = (ArrayList<Autorizacion>) autorizaciones.getAutorizacion();

                            // A null body, or a missing or empty list, ends here with no toast.
                            if (listAuth != null && !listAuth.isEmpty()) {

                                int rpt = listAuth.get(0).getRpt();
                                String msj = listAuth.get(0).getMsj();

                                // The first element's rpt decides the outcome. A positive value
                                // hands the whole list to insertAuthSyncr, which reports back
                                // through its own rpt.
                                if (rpt > 0) {

                                    //insertar todo al localstorage.
                                    LocalResponse localResponse = controller_db.insertAuthSyncr(getApplicationContext(), listAuth);

                                    if (localResponse.getRpt() <= 0) {
                                        Toast.makeText(getApplicationContext(), localResponse.getMsj(), Toast.LENGTH_LONG).show();
                                    }

                                } else {
                                    Toast.makeText(getApplicationContext(), "Error al obtener las autorizaciones.\n" + msj, Toast.LENGTH_LONG).show();
                                }

                            }

                        }

                    } else {
                        // Here "(1)" marks a non-2xx status.
                        Toast.makeText(getApplicationContext(), "Error al obtener las autorizaciones. (1)", Toast.LENGTH_LONG).show();
                    }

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
