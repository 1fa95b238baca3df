/*
 * Signs a user in against a remote service and opens HomeActivity. When the local database already
 * reports a started session, the screen skips the form and forwards at once. Otherwise a login
 * click with both fields filled and a network available posts the credentials through a Retrofit
 * client. A reply whose rpt is 1 stores a session and the user locally, enqueues the permissions
 * request with the returned token, and finishes into HomeActivity. The client is rebuilt on each
 * create and resume from the base URL that util reports at that moment.
 */
package com.norvovio.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.norvovio.bean.ListPermisos;
import com.norvovio.bean.Permiso;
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

public class LoginActivity extends Activity{

    EditText et_user, et_passw;
    Button btn_ingresar;
    ImageButton btn_conf;

    Retrofit rf;
    /**
     * Built by initRetrofit in onCreate and again in every onResume; both requests on this screen
     * go through this proxy.
     */
    ApiClient api;
    /** The permissions request's loading dialog, closed with this screen when it is still showing. */
    AlertDialog adPermisos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.ly_login);

        initRetrofit();

        // In this branch no view is bound and no listener is set, because the activity forwards to
        // HomeActivity and finishes straight away.
        if(controller_db.isSesionStart(getApplicationContext())){
            startActivity(new Intent(getApplicationContext(),HomeActivity.class));
            finish();
        }else{
            et_user=(EditText)findViewById(R.id.txusuario);
            et_passw=(EditText)findViewById(R.id.txpass);
            btn_ingresar=(Button)findViewById(R.id.btlogin);

            btn_ingresar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String user = et_user.getText().toString();
                        String pass = et_passw.getText().toString();

                        // Both fields must be non-empty; nothing trims them, so a single space
                        // counts as input.
                        boolean ingreseDatos = user.length() > 0 & pass.length() > 0 ? true : false;

                        if(ingreseDatos){

                            // With no network the click does nothing and shows no message.
                            if(util.isNetworkAvailable(getApplicationContext())){
                                Usuario usuario=new Usuario(user,pass);
                                loginUserApi(usuario);
                            }
                        }else{
                            Toast.makeText(getApplicationContext(),"Ingrese datos de sesión", Toast.LENGTH_SHORT).show();
                        }

                    }catch(Exception ex){
                        // Only exceptions raised while reading the fields or enqueuing the call
                        // land here; errors from the request itself arrive in its callbacks.
                        Toast.makeText(getApplicationContext(),"Error:"+ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            btn_conf=(ImageButton)findViewById(R.id.bt_config_open);

            btn_conf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(LoginActivity.this, ConfigActivity.class));
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding here means requests made after returning from another screen, such as
        // ConfigActivity, use whatever URL_WS util gives now.
        initRetrofit();
    }

    @Override
    protected void onDestroy() {
        if (adPermisos != null) adPermisos.dismiss();
        super.onDestroy();
    }

    /**
     * Creates a Gson-backed Retrofit client on util's URL_WS and the ApiClient proxy from it;
     * Retrofit rejects a base URL that is malformed or whose path does not end in a slash, and
     * that exception reaches the caller.
     */
    private void initRetrofit(){
        util utilidades = new util(getApplicationContext());

        rf = new Retrofit.Builder()
                .baseUrl(utilidades.URL_WS)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        api = rf.create(ApiClient.class);
    }

    /**
     * Shows a loading dialog and enqueues the login asynchronously; the success, failure and
     * exception paths each dismiss it. Retrofit delivers these callbacks on the Android main
     * thread, so they can touch the UI.
     */
    private void loginUserApi(final Usuario usuario) {

        final AlertDialog ad = util.showLoading(LoginActivity.this, null);

        try {

            ad.show();

            api.loginUser(usuario).enqueue(new Callback<Usuario>() {
                @Override
                public void onResponse(Call<Usuario> call, Response<Usuario> response) {
                    if(response.isSuccessful()){
                        Usuario usuarioResponse=response.body();
                        if(usuarioResponse!=null) {

                            // The typed password is put back on the returned user before
                            // insertUsuario stores it.
                            usuarioResponse.setClave(usuario.getClave());

                            if (usuarioResponse.getRpt() == 1) {
                                boolean isSesionStart = controller_db.insertSesion(getApplicationContext());
                                // The short-circuit means the user is inserted only after the
                                // session row was stored.
                                boolean rpt = isSesionStart && controller_db.insertUsuario(getApplicationContext(), usuarioResponse);

                                if(isSesionStart && rpt){
                                    // This only enqueues the permissions request. The activity
                                    // finishes without waiting for the result, and closes the
                                    // request's loading dialog when it is destroyed.
                                    getAllPermission(usuarioResponse.getToken());
                                    // The activity finishes before HomeActivity starts, so it
                                    // leaves the back stack and back from home does not return to
                                    // the login form.
                                    finish();
                                    startActivity(new Intent(getApplicationContext(),HomeActivity.class));

                                }
                            } else {
                                // Any rpt other than 1 shows the server's message and leaves the
                                // form open for another attempt.
                                Toast.makeText(getApplicationContext(), usuarioResponse.getMsj(), Toast.LENGTH_LONG).show();
                            }
                        }

                    }

                    // Reached for every response, including non-2xx codes and empty bodies, which
                    // close the dialog and show nothing else.
                    ad.dismiss();
                }

                @Override
                public void onFailure(Call<Usuario> call, Throwable t) {
                    ad.dismiss();
                    Toast.makeText(getApplicationContext(), "Error al iniciar sesión" , Toast.LENGTH_LONG).show();
                }
            });

        } catch (Exception ex) {
            ad.dismiss();
            Toast.makeText(getApplicationContext(), "Error al acceder al servicio remoto. R: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches the permission list for the token and saves it locally. The dialog is also kept in
     * adPermisos so that onDestroy can close it, since this activity finishes right after calling
     * here.
     */
    private void getAllPermission(String token){

        final AlertDialog ad = adPermisos = util.showLoading(LoginActivity.this, null);

        try {

            ad.show();

            api.getAllPermissions(new Permiso(token)).enqueue(new Callback<ListPermisos>() {
                @Override
                public void onResponse(Call<ListPermisos> call, Response<ListPermisos> response) {
                    if(response.isSuccessful()){
                        ListPermisos listPermisos = response.body();
                        if(listPermisos!=null){

                            ArrayList<Permiso> permisos = (ArrayList<Permiso>)listPermisos.getPermiso();

                            if(permisos != null && !permisos.isEmpty()){

                                // The first entry's rpt decides for the whole list: a value above
                                // 0 saves every entry, while 0 or less saves nothing and shows no
                                // message.
                                int rpt = permisos.get(0).getRpt();
                                String msj = permisos.get(0).getMsj();

                                if(rpt>0){
                                    controller_db.insertPermissionSync(getApplicationContext(),permisos);
                                }

                            }else{
                                Toast.makeText(getApplicationContext(), "Error al obtener la lista de permisos." , Toast.LENGTH_LONG).show();
                            }
                        }

                    }

                    // Closes the dialog for every response, whether or not anything was saved.
                    ad.dismiss();
                }

                @Override
                public void onFailure(Call<ListPermisos> call, Throwable t) {
                    ad.dismiss();
                    Toast.makeText(getApplicationContext(), "Error al obtener la lista de permisos", Toast.LENGTH_LONG).show();
                }
            });

        } catch (Exception ex) {
            ad.dismiss();
            Toast.makeText(getApplicationContext(), "Error al acceder al servicio remoto. R: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
