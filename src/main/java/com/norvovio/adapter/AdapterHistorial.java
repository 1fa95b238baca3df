/*
 * Lists routes with their stored history count and last history sync date, and each row has a
 * button that downloads that route's history from a web service. The button's tag holds the route
 * id and is set on every bind. The click listener reads that id, builds a Historial filter with
 * the current user's id and token, and, when a network is available, posts it through the Retrofit
 * client built in the constructor. On a non-empty reply the history is saved locally, and the
 * row's date and total labels are refreshed from local storage rather than from the reply.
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
import com.norvovio.bean.Historial;
import com.norvovio.bean.ListHistorial;
import com.norvovio.bean.LocalResponse;
import com.norvovio.bean.Ruta;
import com.norvovio.bean.Usuario;
import com.norvovio.localstorage.HistorialCTR;
import com.norvovio.localstorage.RutaCTR;
import com.norvovio.localstorage.controller_db;
import com.norvovio.util.ApiClient;
import com.norvovio.util.util;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AdapterHistorial extends BaseAdapter{

    Activity act;
    ArrayList<Ruta> lista;
    Retrofit rf;
    ApiClient api;

    public AdapterHistorial(Activity _act, ArrayList<Ruta> _listaah) {
        act = _act;
        lista = _listaah;
        // Retrofit and the API client must exist before any click, so they are built here once per
        // adapter.
        initRetrofit();
    }

    @Override
    public int getCount() {
        return lista.size();
    }

    @Override
    public Object getItem(int position) {
        return lista.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        View view = convertView;
        LayoutInflater mInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {

            view = mInflater.inflate(R.layout.it_syncr_histo, null);

            holder = new ViewHolder();
            holder.ruta = ((TextView) view.findViewById(R.id.tx_it_numruta));
            holder.total = ((TextView) view.findViewById(R.id.tx_it_tothist));
            holder.fecha = ((TextView) view.findViewById(R.id.tvInfoStatus));
            holder.btn = ((ImageButton) view.findViewById(R.id.bt_ith_syncro));
            // The listener is attached once per inflated row. It still works for whatever route
            // the row shows later because it reads the route id from the button tag, not from a
            // captured position.
            holder.btn.setOnClickListener(new MyClickListener());
            view.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Ruta item = lista.get(position);

        holder.ruta.setText(item.getNombre() + "                                                                                                                                                         ");
        holder.total.setText(String.valueOf(item.getTotalhisto()));
        holder.fecha.setText(item.getFechasincrohisto());
        // Refreshed on every bind, so a recycled row's button points at the route it currently
        // shows; onClick parses this tag back to an int.
        holder.btn.setTag(item.getIdruta());
        return view;
    }

    private class ViewHolder{
        TextView ruta;
        TextView total;
        TextView fecha;
        ImageButton btn;
    }

    private void initRetrofit(){
        util u = new util(act.getApplicationContext());
        // The base URL comes from the util instance's URL_WS, and Gson maps the JSON reply to
        // ListHistorial.
        rf = new Retrofit.Builder().baseUrl(u.URL_WS).addConverterFactory(GsonConverterFactory.create()).build();
        api = rf.create(ApiClient.class);
    }

    /**
     * Requests the history for filtro's route, stores it, then updates the date and total labels of
     * the clicked row. _view is the clicked button.
     */
    private void getAllHistorialPorRutaApi(final Historial filtro, final View _view){

        // The loading dialog is dismissed on every path: after any outcome in onResponse, in
        // onFailure, and in the catch below for errors thrown while enqueueing.
        final AlertDialog ad = util.showLoading(act, null);
        try{
            ad.show();
            // enqueue returns at once, and Retrofit delivers the callbacks on the Android main
            // thread, which is what lets them update views and show toasts.
            api.getAllHistorialPorRuta(filtro).enqueue(new Callback<ListHistorial>() {
                @Override
                public void onResponse(Call<ListHistorial> call, Response<ListHistorial> response) {
                    try{
                        if( response.isSuccessful() ) {
                            ListHistorial lista = response.body();
                            if( lista != null ){
                                ArrayList<Historial> historial = (ArrayList<Historial>) lista.getHistorial();
                                // Only a non-null, non-empty list is stored. A null body and an
                                // empty list both get the same no-results toast.
                                if( historial != null && historial.size() > 0 ){

                                    // The lookup depends on the clicked button's direct parent
                                    // containing both the date and the total labels of the
                                    // it_syncr_histo row.
                                    View viewpadre = (View) (_view).getParent();
                                    TextView tf = (TextView) viewpadre.findViewById(R.id.tvInfoStatus);
                                    TextView tt = (TextView) viewpadre.findViewById(R.id.tx_it_tothist);

                                    LocalResponse res = HistorialCTR.insertHistorial(act.getApplicationContext(), historial);
                                    // Both labels are reloaded from the local tables after the
                                    // insert, so they show the stored values for the route, not
                                    // the size of this reply.
                                    tf.setText(RutaCTR.getLastSyncRutaHisto(act.getApplicationContext(), filtro.getIdruta()));
                                    tt.setText("" + RutaCTR.getTotalHisto(act.getApplicationContext(), filtro.getIdruta()));

                                    Toast.makeText(act.getApplicationContext(), res.getMsj(), Toast.LENGTH_LONG).show();

                                } else {
                                    Toast.makeText(act.getApplicationContext(), "No se obtuvieron resultados en la lista.", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(act.getApplicationContext(), "No se obtuvieron resultados en la lista.", Toast.LENGTH_LONG).show();
                            }
                        }else {
                            Toast.makeText(act.getApplicationContext(), "Error al sincronizar los artículos.", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        Toast.makeText(act.getApplicationContext(), "Error al sincronizar el historial.", Toast.LENGTH_LONG).show();
                    }
                    ad.dismiss();
                }

                @Override
                public void onFailure(Call<ListHistorial> call, Throwable t) {
                    ad.dismiss();
                    Toast.makeText(act.getApplicationContext(), "Error al sincronizar el historial.", Toast.LENGTH_LONG).show();
                }
            });
        }catch (Exception e){
            ad.dismiss();
            Toast.makeText(act.getApplicationContext(), "Error al acceder al servicio remoto. R: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private class MyClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            final View current = v;
            Historial filtro = new Historial();
            Usuario usuario_ = controller_db.getUserCurrent(act.getApplicationContext());
            // The tag is the route id set in getView; toString followed by parseInt turns it back
            // into the int the filter needs.
            filtro.setIdruta(Integer.parseInt(v.getTag().toString()));
            filtro.setIdusuario(usuario_.getIdempleado());
            filtro.setToken(usuario_.getToken());

            // With no network the click does nothing at all: no dialog and no message.
            if(util.isNetworkAvailable(act.getApplicationContext()))
                getAllHistorialPorRutaApi(filtro, current);
        }

    }

}
