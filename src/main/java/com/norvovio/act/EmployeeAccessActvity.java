/*
 * Lets the current user change a chosen user's access state and per-permission authorizations,
 * sending both to a remote service through Retrofit. The chosen user arrives as "userSelect", and
 * their permissions are loaded from local storage into a list whose rows toggle on tap. On save,
 * the authorization list is sent only when the new-state switch is on and the network is
 * available. The screen then closes at once if the state is unchanged, or calls updateAccessApi,
 * which closes it on a positive reply.
 */
package com.norvovio.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovio.adapter.AdapterAutorizacion;
import com.norvovio.bean.Autorizacion;
import com.norvovio.bean.Permiso;
import com.norvovio.bean.Usuario;
import com.norvovio.localstorage.controller_db;
import com.norvovio.util.ApiClient;
import com.norvovio.util.util;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EmployeeAccessActvity extends Activity{

    TextView txNomb, txAlias, txEstAct;
    Switch swEstNue;
    Button btSave, btCancel;
    /**
     * Set from the "userSelect" extra; the labels and the permission list are filled only when it
     * is present.
     */
    Usuario usSelec = null;
    ArrayList<Permiso> lstPermisos = null;
    ListView listpermisos;
    Retrofit rf;
    ApiClient api;
    /** The permissions save's loading dialog, closed with this screen when it is still showing. */
    AlertDialog adAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ly_employee_access);
        init_act();
        // init_act has to run first so that the views and the Retrofit client exist before
        // init_user_select uses them.
        usSelec = (Usuario) getIntent().getSerializableExtra("userSelect");
        if(usSelec != null){ init_user_select(); }
    }

    @Override
    protected void onDestroy() {
        // Only the saveAuth dialog is kept in a field; updateAccessApi's dialog is local to that
        // call.
        if (adAuth != null) adAuth.dismiss();
        super.onDestroy();
    }

    private void init_act(){
        initRetrofit();
        txNomb = (TextView)findViewById(R.id.tx_us_nomb);
        txAlias = (TextView)findViewById(R.id.tvInfoTel4);
        txEstAct = (TextView)findViewById(R.id.tx_us_stsac);
        swEstNue = (Switch)findViewById(R.id.sw_us_newests);
        btCancel = (Button)findViewById(R.id.bt_us_cancel);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btSave = (Button)findViewById(R.id.bt_us_save);
        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean _st = swEstNue.isChecked();
                // The switch is mapped to 1 or 0 so it can be compared with the user's stored
                // estado.
                int _estado = (_st)?1:0;
                // Authorizations are sent only when the new state grants access; when access is
                // off, only the state change below is sent.
                if(_estado > 0){
                    if (util.isNetworkAvailable(getApplicationContext())) {
                        if(lstPermisos != null){
                            if(lstPermisos.size()>0){
                                ArrayList<Autorizacion> listToSend = new ArrayList<Autorizacion>();
                                for(Permiso p: lstPermisos){
                                    boolean _pst = p.isChk();
                                    int _chk = (_pst)?1:0;
                                    // One Autorizacion is built for every permission, including
                                    // unchecked ones (sent as 0), so the full set is sent, each
                                    // carrying the current user's token.
                                    Autorizacion a = new Autorizacion(usSelec.getIdempleado(), p.getIdpermiso(), _chk);
                                    a.setToken(controller_db.getUserCurrent(getApplicationContext()).getToken());
                                    listToSend.add(a);
                                }
                                if(listToSend.size()>0){ saveAuth(listToSend); }
                            }
                        }
                    }
                }
                // When the state has not changed, the screen closes at once. Closing it does not
                // cancel an authorization call that was already enqueued; its loading dialog is
                // closed with the screen.
                if(_estado == usSelec.getEstado()){
                    finish();
                }else{
                    // Without network the state change is skipped without any message and the
                    // screen stays open.
                    if (util.isNetworkAvailable(getApplicationContext())) {
                        Usuario us = new Usuario();
                        us.setIdempleado(usSelec.getIdempleado());
                        us.setToken(controller_db.getUserCurrent(getApplicationContext()).getToken());
                        us.setEstado(_estado);
                        updateAccessApi(us);
                    }
                }
            }
        });
    }

    private void init_user_select(){
        txNomb.setText(usSelec.getApellidos()+" "+usSelec.getNombres());
        txAlias.setText(usSelec.getAlias());
        if(usSelec.getEstado() == 0){
            txEstAct.setText("Acceso Denegado");
            swEstNue.setChecked(false);
        }else{
            txEstAct.setText("Acceso Autorizado");
            swEstNue.setChecked(true);
        }
        listpermisos = (ListView) findViewById(R.id.lv_us_permisos);
        // Loads this employee's permissions; the adapter and the save handler share this same
        // list.
        lstPermisos = controller_db.getAllAuthPermUser(getApplicationContext(), usSelec.getIdempleado());
        if(lstPermisos !=null){
            AdapterAutorizacion aaut = new AdapterAutorizacion(this, lstPermisos);
            listpermisos.setAdapter(aaut);
            listpermisos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Flips the row's switch and mirrors the new value into the Permiso, because
                    // saving reads lstPermisos, not the views.
                    Switch sw = (Switch)view.findViewById(R.id.sw_pm_autorizar);
                    boolean _st = sw.isChecked();
                    sw.setChecked(!_st);
                    lstPermisos.get(i).setChk((_st)?false:true);
                }
            });
        }
    }

    private void initRetrofit(){
        util utilObj = new util(getApplicationContext());
        // The base URL comes from the URL_WS field of a util instance built with the application
        // context.
        rf = new Retrofit.Builder()
                .baseUrl(utilObj.URL_WS)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        api = rf.create(ApiClient.class);
    }

    private void updateAccessApi(Usuario us){
        // The loading dialog is dismissed on every path: response, failure, or an exception thrown
        // while enqueuing.
        AlertDialog ad = util.showLoading(this, null);
        try{
            ad.show();
            api.updateAccessUser(us).enqueue(new Callback<Usuario>() {
                @Override
                public void onResponse(Call<Usuario> call, Response<Usuario> response) {
                    Usuario _us = response.body();
                    // A response without a parsable body only closes the dialog and shows no
                    // message.
                    if(_us != null){
                        int r = _us.getRpt();
                        String m = _us.getMsj();
                        // A positive rpt means success. The toast uses the application context, so
                        // it still shows after finish closes this screen.
                        if(r>0){
                            finish();
                            Toast.makeText(getApplicationContext(), m, Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(getApplicationContext(), "Error al guardar acceso de usuario.\n"+ m, Toast.LENGTH_LONG).show();
                        }
                    }
                    ad.dismiss();
                }
                @Override
                public void onFailure(Call<Usuario> call, Throwable t) {
                    ad.dismiss();
                    Toast.makeText(getApplicationContext(), "Error al modificar el acceso del usuario.", Toast.LENGTH_LONG).show();
                }
            });
        }catch (Exception e){
            ad.dismiss();
            Toast.makeText(getApplicationContext(), "Error al acceder al servicio remoto. R: "+ e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void saveAuth(ArrayList<Autorizacion> autSend){
        // Also stored in adAuth so that onDestroy can close it if the screen goes away before the
        // call returns.
        AlertDialog ad = adAuth = util.showLoading(this, null);
        try{
            ad.show();
            // The TypeToken gives the element type of the list for serialising it into the
            // JsonObject that is sent.
            JsonObject jsonObj = util.parseListToJsonObjArray(autSend, new TypeToken<ArrayList<Autorizacion>>(){});
            api.saveAuthorization(jsonObj).enqueue(new Callback<Autorizacion>() {
                @Override
                public void onResponse(Call<Autorizacion> call, Response<Autorizacion> response) {
                    Autorizacion _auth = response.body();
                    if(_auth != null){
                        int r = _auth.getRpt();
                        String m = _auth.getMsj();
                        if(r>0){
                            Toast.makeText(getApplicationContext(), m, Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(getApplicationContext(), "Error al registrar autorizaciones de usuario.\n"+ m, Toast.LENGTH_LONG).show();
                        }
                    }
                    ad.dismiss();
                }
                @Override
                public void onFailure(Call<Autorizacion> call, Throwable t) {
                    ad.dismiss();
                    Toast.makeText(getApplicationContext(), "Error al registrar autorizaciones del usuario.", Toast.LENGTH_LONG).show();
                }
            });
        }catch (Exception e){
            ad.dismiss();
            Toast.makeText(getApplicationContext(), "Error al acceder al servicio remoto. R: "+ e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
