/*
 * Binds locally stored quotations (Cotizacion) to the rows of a list in SendCotizActivity and lets
 * a single row be sent to the remote web service. getView inflates it_cotizacion only when no
 * recycled row is given and caches the row's views in a ViewHolder. On every bind it rewrites the
 * texts and stores the current Cotizacion on the send button's tag, so the one click listener set
 * at inflation always acts on the row's latest item. A click loads the client and detail lines
 * from local storage and, when the network is up, hands the quotation to saveCotizacionApi. That
 * method posts it through the Retrofit ApiClient built in the constructor and, on a positive rpt,
 * deletes the sent rows locally and asks the activity to reload.
 */
package com.norvovio.adapter;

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
import com.norvovio.act.SendCotizActivity;
import com.norvovio.bean.Cliente;
import com.norvovio.bean.CotDetalle;
import com.norvovio.bean.Cotizacion;
import com.norvovio.bean.Direccion;
import com.norvovio.localstorage.ClienteCTR;
import com.norvovio.localstorage.CotizacionCTR;
import com.norvovio.util.ApiClient;
import com.norvovio.util.util;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * LLena cada uno de los item en la lista de Cotizaciones
 *
 */
public class AdapterCotizacion extends BaseAdapter {

    /**
     * Held by reference, not copied, so getCount and getView always read the list as the activity
     * currently holds it.
     */
    ArrayList<Cotizacion> lista;
    SendCotizActivity act;

    /**
     * Parses the stored emission date, which has a 24-hour time; dateFormatter below rewrites it
     * day-first with a 12-hour time and an AM/PM marker.
     */
    SimpleDateFormat dateParser= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
    /**
     * Created once by initRetrofit and shared by every send started from any row.
     */
    ApiClient api;
    Retrofit rf;


    /**
     * initRetrofit must run here, because a click can reach saveCotizacionApi, which uses api
     * without checking it.
     */
    public AdapterCotizacion(SendCotizActivity act, ArrayList<Cotizacion> lista) {
        this.act = act;
        this.lista = lista;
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
        // The row position doubles as the item id.
        return i;
    }

    @Override
    public View getView(final int i, View vista, ViewGroup vg) {

        final Cotizacion c = lista.get(i);
        ViewHolder vh;

        // The click listener is attached only here, once per inflated row, so it cannot capture c,
        // which belongs to the first bind of this row; it reads the button's tag instead.
        if(vista==null){
            LayoutInflater inflater= (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vista= inflater.inflate(R.layout.it_cotizacion, null);

            //Definiendo componentes de cada item
            vh= new ViewHolder();
            vh.ndoc=(TextView)vista.findViewById(R.id.lb_sep);
            vh.nombres=(TextView)vista.findViewById(R.id.tx_sc_clnomb);
            vh.fecha=(TextView)vista.findViewById(R.id.tx_sc_fch);
            vh.totalart =(TextView)vista.findViewById(R.id.tx_sc_totart);
            vh.totalprec =(TextView)vista.findViewById(R.id.tx_sc_totprec);
            vh.btenviar = (ImageButton)vista.findViewById(R.id.bt_sc_enviar);
            vh.direcli = (TextView)vista.findViewById(R.id.tx_sc_dire);
            vh.tipoope = (TextView)vista.findViewById(R.id.tx_sc_tipo);

            vh.btenviar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // This local list shadows the field; the service takes a list, so the single
                    // quotation is wrapped in a list of one.
                    ArrayList<Cotizacion> lista = new ArrayList<>();

                    //Cotizacion asignada al boton en el ultimo bind
                    Cotizacion cot = (Cotizacion) view.getTag();

                    // The quotation is flagged as selected before it is serialised, so it is sent
                    // with that flag set to true.
                    cot.setItemseleccionado(true);

                    // Client and detail lines are loaded by the quotation's ids and attached to it
                    // so that the serialised JSON carries them.
                    Cliente cl = ClienteCTR.getClientById( act.getApplicationContext(), cot.getIdcliente());
                    cot.setCliente(cl);
                    ArrayList<CotDetalle> lDet = CotizacionCTR.getDetCotiza(act.getApplicationContext(), cot.getIdcotizacion());
                    cot.setDetalle(lDet);

                    lista.add(cot);

                    // Without network nothing is sent; the quotation keeps the selection flag and
                    // the loaded data, but no request starts.
                    if(util.isNetworkAvailable(act.getApplicationContext(), false))
                        saveCotizacionApi(lista, cot.getTipo());
                }
            });


            //Tag con la info de los componentes
            vista.setTag( vh );

        }else {
            vh=(ViewHolder) vista.getTag();
        }

        //Mostrando información
        vh.ndoc.setText(c.getNdoccli());
        vh.nombres.setText(c.getInfocli());

        // If parsing fails, the message is printed and the date view is not set during this bind.
        String fechaemision = c.getFechaemision();
        try {
            fechaemision = dateFormatter.format(dateParser.parse(fechaemision));
            vh.fecha.setText(fechaemision);
        } catch (ParseException e) {
            System.out.println(e.getMessage());
        }

        vh.totalart.setText(String.valueOf(c.getTotalarticulos()));
        // The total goes through util.roundDoubleString and is shown behind a fixed currency
        // prefix.
        vh.totalprec.setText("S/. "+ util.roundDoubleString(c.getPreciototal()));

        //Obteniendo direccion
        Direccion d = ClienteCTR.getAdressById(act.getApplicationContext(), c.getIdcliente(), c.getIddireccion());
        // A missing address sets empty text, so a recycled row never keeps another quotation's
        // address.
        if(d!=null){
            String direccion = d.getDireccion();
            vh.direcli.setText(direccion);
        }else{
            vh.direcli.setText("");
        }

        // Tipo 0 shows "COT" and any other value shows "PED", the same split saveCotizacionApi
        // uses to choose the endpoint.
        if(c.getTipo()==0){
            vh.tipoope.setText("COT");
        }else{
            vh.tipoope.setText("PED");
        }

        // The send button appears only when marcaenvio is nonzero.
        if(c.getMarcaenvio() == 0)
            vh.btenviar.setVisibility(View.GONE);
        else
            vh.btenviar.setVisibility(View.VISIBLE);

        // This must run on every bind, because the click listener takes its quotation from this
        // tag.
        vh.btenviar.setTag(c);

        return vista;
    }

    //Inicializar componentes del Retrofit
    private void initRetrofit(){
        // The base URL comes from URL_WS on a util instance, and the Gson converter writes the
        // JsonObject request bodies and parses the responses into Cotizacion.
        util u = new util(act.getApplicationContext());
        rf = new Retrofit.Builder()
                .baseUrl(u.URL_WS)
                .addConverterFactory(GsonConverterFactory.create()).build();
        api = rf.create(ApiClient.class);

    }

    //LLamada al servicio
    private void saveCotizacionApi(final ArrayList<Cotizacion> listCotizacion,int tipo) {
        // The loading dialog is dismissed on every exit: after any response, on failure, and in
        // the catch below.
        final AlertDialog ad = util.showLoading(act, null);
        try {
            ad.show();
            // The TypeToken supplies the generic list type, so Gson can serialise the Cotizacion
            // elements.
            JsonObject json = util.parseListToJsonObjArray(listCotizacion, new TypeToken<ArrayList<Cotizacion>>(){} );

            // Tipo 0 posts to saveCotizacion and any other value posts to savePedido.
            Call<Cotizacion> call;
            //Si es cotizacion
            if(tipo ==0)
                call = api.saveCotizacion(json);
            else
            //Si es pedido
                call = api.savePedido(json);

            // The request runs asynchronously, and Retrofit on Android delivers these callbacks on
            // the main thread, where the toasts and act.showCotizacion can touch the UI.
            call.enqueue(new Callback<Cotizacion>() {
                @Override
                public void onResponse(Call<Cotizacion> call, Response<Cotizacion> response) {

                    if (response.isSuccessful()) {
                        Cotizacion cot = response.body();
                        if (cot != null) {
                            // An rpt above 0 means the service accepted the quotation. Only then
                            // are the sent quotations deleted locally and the list reloaded
                            // through showCotizacion(0). If the delete fails, a note is added to
                            // the server's message. With an rpt of 0 or less, the server's message
                            // is shown unchanged.
                            if (cot.getRpt() > 0) {
                                if (!CotizacionCTR.deleteCotizSend(act.getApplicationContext(), listCotizacion)) {
                                    cot.setMsj(cot.getMsj() + "\nError local al eliminar cotizaciones.");
                                }
                                else {
                                    act.showCotizacion(0);
                                    cot.setMsj("Se envió cotización al sistema.");
                                }
                            }

                            // A response that is not successful, or that has a null body, shows no
                            // toast; only the dialog closes.
                            Toast.makeText(act.getApplicationContext(), cot.getMsj(), Toast.LENGTH_LONG).show();
                        }
                    }

                    ad.dismiss();
                }

                @Override
                public void onFailure(Call<Cotizacion> call, Throwable t) {
                    ad.dismiss();
                    Toast.makeText(act.getApplicationContext(), "Error de conexion.", Toast.LENGTH_LONG).show();
                }
            });


        } catch (Exception e) {
            // Reached by errors thrown before enqueue returns, such as a failure to serialise; the
            // callbacks never run in that case.
            ad.dismiss();
            Toast.makeText(act.getApplicationContext(), "Error al acceder al servicio remoto. R: "+e.getMessage() , Toast.LENGTH_LONG).show();
        }


    }

    //View holder
    private static class ViewHolder{
        /**
         * Filled once with findViewById at inflation, so rebinding a recycled row needs no further
         * lookups.
         */
        TextView ndoc;
        TextView nombres;
        TextView fecha;
        TextView totalart;
        TextView totalprec;
        TextView direcli;
        ImageButton btenviar;
        TextView tipoope;
    }
}
