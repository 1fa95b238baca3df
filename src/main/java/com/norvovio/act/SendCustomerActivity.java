/*
 * Shows the customers stored locally as pending to send, lets the user tick them one by one or
 * toggle all, and posts the ticked ones to the remote service. onCreate builds the Retrofit client
 * first, then fills the list from ClienteCTR. The send button gathers the checked Cliente items
 * from the adapter and hands them to saveClienteApi. The server's reply list goes to
 * ClienteCTR.updateSend, and on success the list is reloaded from local storage. The selection
 * flag lives on each Cliente, so the adapter rows and the send button read the same state.
 */
package com.norvovio.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovio.adapter.AdapterCustomers;
import com.norvovio.bean.Cliente;
import com.norvovio.bean.ListClientes;
import com.norvovio.bean.LocalResponse;
import com.norvovio.localstorage.ClienteCTR;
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

public class SendCustomerActivity extends Activity {
    ListView lv;
    /**
     * Rebuilt on every send click; it holds the Cliente objects whose selected flag is set at that
     * moment.
     */
    ArrayList<Cliente> listaSelec = null;
    TextView tvMsje;
    Button btSave;
    ApiClient api;
    Retrofit rf;
    /**
     * Select-all toggle. Its tag "0" means the next press selects every row, and "1" means the
     * next press clears them all.
     */
    ImageButton bt_sel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ly_send_customer);
        init_component();
    }

    private void init_component(){
        // Must run before any click can reach saveClienteApi, which relies on api being set.
        initRetrofit();
        tvMsje = findViewById(R.id.tv_sc_infomsje);
        lv = findViewById(R.id.lv_clsend);
        showcustomerpend();

        btSave =  findViewById(R.id.bt_sendcl);

        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Local count of customers awaiting sync. When it is zero the list is not scanned
                // at all, and the "no pending customers" toast appears.
                int clientes = ClienteCTR.getCountClientForSyncro(getApplicationContext());
                //cargar clientes seleccionados
                listaSelec = new ArrayList<>();
                if(clientes >0){
                    ListAdapter adapter = lv.getAdapter();
                    // Walks every adapter row and keeps those whose flag is set; for example, 3
                    // pending rows with 2 ticked give a list of 2 to send.
                    for(int i = 0; i < adapter.getCount();i++){
                        Cliente item = (Cliente) lv.getItemAtPosition(i);
                        if(item.isItemseleccionado()){
                            listaSelec.add(item);
                        }
                    }
                }

                if(clientes> 0 && !listaSelec.isEmpty()){
                    saveClienteApi(listaSelec);
                }else{
                    Toast.makeText(getApplicationContext(),"No tiene clientes pendientes de envío.",Toast.LENGTH_LONG).show();
                }
            }
        });

        bt_sel = findViewById(R.id.bt_selall_sc);
        // Starts in the not-all-selected state, so the first press selects all and flips the tag
        // to "1".
        bt_sel.setTag("0");
        bt_sel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdapterCustomers ac = (AdapterCustomers) lv.getAdapter();
                if(view.getTag().equals("0")){
                    ac.selectAll();
                    view.setTag("1");
                }else{
                    ac.unselectAll();
                    view.setTag("0");
                }

            }
        });
    }

    /**
     * Reloads the pending customers from local storage into a new adapter. The empty-list message
     * is shown only when nothing comes back. This runs at start and after each successful sync.
     */
    private void showcustomerpend(){
        ArrayList<Cliente> list_data = ClienteCTR.getClientForSend(getApplicationContext());
        AdapterCustomers adapter = new AdapterCustomers(SendCustomerActivity.this,list_data);
        lv.setAdapter(adapter);

        if(!list_data.isEmpty()){
            tvMsje.setVisibility(View.GONE);
        }else{
            tvMsje.setVisibility(View.VISIBLE);
        }
    }

    private void initRetrofit(){
        util ut = new util(getApplicationContext());
        // The base URL comes from util's URL_WS. Gson converts both the JsonObject request body
        // and the ListClientes reply.
        rf = new Retrofit.Builder().baseUrl(ut.URL_WS)
                .addConverterFactory(GsonConverterFactory.create()).build();
        api = rf.create(ApiClient.class);
    }

    private void saveClienteApi(ArrayList<Cliente> listaSelec){

        // A loading dialog is shown for the whole request, and every exit path below dismisses it.
        final AlertDialog ad= util.showLoading(this, null);
        try {
            ad.show();
            // The TypeToken keeps the generic ArrayList<Cliente> type, so each element is
            // serialized as a Cliente.
            JsonObject json = util.parseListToJsonObjArray(listaSelec,new TypeToken<ArrayList<Cliente>>(){});

            // enqueue runs the call asynchronously. With Retrofit on Android the callbacks arrive
            // on the main thread, so they can touch views and show toasts directly.
            api.saveCliente(json).enqueue(new Callback<ListClientes>() {
                @Override
                public void onResponse(Call<ListClientes> call, Response<ListClientes> response) {
                    if(response.isSuccessful()){
                        ListClientes objList = response.body();
                        if(objList != null){
                            // The reply carries a list of customers. A null or empty list is
                            // reported as a sync error and nothing is written locally.
                            ArrayList<Cliente> listaRe = (ArrayList<Cliente>) objList.getCliente();
                            if(listaRe != null && !listaRe.isEmpty()){
                                // A negative rpt from updateSend signals a local storage failure,
                                // and its message is shown. Any other value reloads the list
                                // instead.
                                LocalResponse lrs = ClienteCTR.updateSend(getApplicationContext(),listaRe);
                                String msjea = lrs.getMsj();
                                if(lrs.getRpt()<0){
                                    Toast.makeText(getApplicationContext(),msjea,Toast.LENGTH_LONG).show();
                                }else{
                                    showcustomerpend();
                                }
                            }else{
                                Toast.makeText(getApplicationContext(),"Error al sincronizar los clientes.",Toast.LENGTH_LONG).show();
                            }

                        }else{
                            Toast.makeText(getApplicationContext(),"Error al sincronizar los clientes (1).",Toast.LENGTH_LONG).show();
                        }
                    }else{
                        Toast.makeText(getApplicationContext(),"Error al sincronizar los clientes (2). Err. Code: "+response.code(),Toast.LENGTH_LONG).show();
                    }
                    // Reached after every onResponse branch, so the dialog closes whether or not
                    // the reply was usable.
                    ad.dismiss();
                }

                @Override
                public void onFailure(Call<ListClientes> call, Throwable t) {
                    ad.dismiss();
                    Toast.makeText(getApplicationContext(),"Error al sincronizar los clientes (SR).",Toast.LENGTH_LONG).show();
                }
            });

        }catch (Exception e){
            // Only catches errors thrown before the call is queued, such as while building the
            // JSON; failures after enqueue go to onFailure.
            ad.dismiss();
            Toast.makeText(getApplicationContext(),"Error al acceder al servicio remoto. R: "+e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }
}
