/*
 * Binds pending bank deposits to it_deposito rows in SendDepoActivity and sends a single deposit
 * to the web service when its row's button is pressed. The button listener is set once per
 * inflated row and reads the Deposito that getView stores on the button's tag at each bind.
 * saveDepositoApi attaches the local Cliente and posts the deposit through the Retrofit client
 * built in the constructor. When the response has a positive rpt and the local delete succeeds, it
 * has the activity reload and refreshes this list.
 */
package com.norvovio.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovio.act.R;
import com.norvovio.act.SendDepoActivity;
import com.norvovio.bean.Cliente;
import com.norvovio.bean.Deposito;
import com.norvovio.localstorage.ClienteCTR;
import com.norvovio.localstorage.DepositoCTR;
import com.norvovio.util.ApiClient;
import com.norvovio.util.util;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Obtiene data , para cada item de la lista de depositos
 *
 */
public class AdapterDeposito extends BaseAdapter{

    ArrayList<Deposito> lista;
    SendDepoActivity act;
    ApiClient api;
    Retrofit rf;

    public AdapterDeposito(Activity act, ArrayList<Deposito> lista) {
        // Passing any activity other than SendDepoActivity throws a ClassCastException here.
        this.act = (SendDepoActivity) act;
        this.lista = lista;
        // Must run before any click, because saveDepositoApi uses api.
        initRetrofit();
    }

    @Override
    public int getCount() {
        return lista.size();
    }

    @Override
    public Object getItem(int i) {
        return lista.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }



    @Override
    public View getView(int i, View vista, ViewGroup vg) {

        final Deposito d    = lista.get(i);
        ViewHolder vh;

        if(vista==null){
            LayoutInflater inflater= (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vista           = inflater.inflate(R.layout.it_deposito, null);
            vh              = new ViewHolder();

            vh.ndoc         =  (TextView)vista.findViewById(R.id.tv_it_nrodoc);
            vh.nombres      =  (TextView)vista.findViewById(R.id.tv_it_nombres);
            vh.monto        =  (TextView)vista.findViewById(R.id.tv_it_monto);
            vh.fecha        =  (TextView)vista.findViewById(R.id.tv_it_fechaope);
            vh.btEnviar     =  (ImageButton) vista.findViewById(R.id.bt_it_enviar);
            // Without network a click does nothing; otherwise it sends the deposit currently on
            // the button's tag.
            vh.btEnviar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Deposito asignado al boton en el ultimo bind
                    if(util.isNetworkAvailable(act.getApplicationContext()))
                        saveDepositoApi((Deposito) v.getTag());
                }
            });

            vista.setTag( vh );

        }else {
            vh=(ViewHolder) vista.getTag();
        }

        vh.ndoc.setText(d.getNroDocumentoCliente());
        vh.nombres.setText(d.getNombreCliente());
        // The amount is shown rounded, with no currency prefix.
        vh.monto.setText(util.roundDoubleString(d.getMontoDeposito()));

        // A deposit with no date clears the view, so a recycled row keeps no other deposit's date.
        if(d.getFecha() != null && !d.getFecha().equals("")){
            vh.fecha.setText(d.getFecha());
        }else{
            vh.fecha.setText("");
        }

        // Updated on every bind, because the click listener reads the deposit from this tag.
        vh.btEnviar.setTag(d);

        return vista;
    }
    
    // Inicializar retrofit
    private void initRetrofit(){
        // The base URL comes from URL_WS on a util instance, and the Gson converter serialises the
        // Deposito body and parses the reply.
        util u = new util(act.getApplicationContext());
        rf = new Retrofit.Builder()
                .baseUrl(u.URL_WS)
                .addConverterFactory(GsonConverterFactory.create()).build();
        api = rf.create(ApiClient.class);

    }

    private void saveDepositoApi(final Deposito d) {
        final AlertDialog ad = util.showLoading(act, null);
        try {
            ad.show();
            // If no client is found, c is null and the next line throws; the catch below then
            // closes the dialog and shows the error toast.
            Cliente c = ClienteCTR.getClientById(act.getApplication(), d.getIdCliente() );
            // A client whose sincronizar is 0 is attached with idcliente set to 0.
            if (c.getSincronizar() == 0)
                c.setIdcliente(0);
            d.setCliente(c);

            Call<Deposito> cl = api.saveDeposito(d);
            cl.enqueue(new Callback<Deposito>() {
                @Override
                public void onResponse(Call<Deposito> call, Response<Deposito> response) {

                    if(response.isSuccessful()){
                        Deposito dep = response.body();
                        if(dep != null){
                            // An rpt above 0 together with a successful local delete triggers the
                            // reload. If the delete fails, nothing is refreshed, but the server's
                            // message is still shown.
                            if(dep.getRpt() > 0){
                                if(DepositoCTR.deleteDepositoSend(act.getApplicationContext(), d)) {
                                    act.showDepositos();
                                    notifyDataSetChanged();
                                }
                            }
                            Toast.makeText(act.getApplicationContext(), dep.getMsj(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Dismissed after any response, including one that is not successful or has a
                    // null body; those show no toast.
                    ad.dismiss();
                }

                @Override
                public void onFailure(Call<Deposito> call, Throwable t) {
                    ad.dismiss();
                    Toast.makeText(act.getApplicationContext(), "Error de conexion.", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            // Covers errors thrown before enqueue returns, such as the missing-client case above.
            ad.dismiss();
            Toast.makeText(act.getApplicationContext(), "Error al acceder al servicio remoto. R: "+e.getMessage() , Toast.LENGTH_LONG).show();
        }


    }

    //View holder
    private class ViewHolder{
        TextView ndoc;
        TextView nombres;
        TextView monto;
        TextView fecha;
        ImageButton btEnviar;
    }
}
