/*
 * Adapter that lists quotation detail lines for SendCotizActivity, one row per CotDetalle showing
 * the article description and quantity. Recycled rows are reused through a cached holder.
 */
package com.norvovio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvovio.act.R;
import com.norvovio.act.SendCotizActivity;
import com.norvovio.bean.CotDetalle;

import java.util.ArrayList;

public class AdapterConsolidado extends BaseAdapter {
    ArrayList<CotDetalle> lista;
    SendCotizActivity act;

    public AdapterConsolidado(SendCotizActivity activity,ArrayList<CotDetalle> list){
        this.act = activity;
        this.lista = list;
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
        // The position doubles as the row id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CotDetalle obj = lista.get(i);

        ViewHolder holder;
        if(view == null){
            // The activity supplies the Context for the layout inflater service.
            LayoutInflater inf = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inf.inflate(R.layout.it_consolidado,null);

            holder = new ViewHolder();
            holder.nombre = view.findViewById(R.id.it_tx_ca_descriparti);
            holder.cantidad = view.findViewById(R.id.it_tx_ca_cantidadarti);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();

        }

        holder.nombre.setText(obj.getArticuloDescripcion());
        // Appending "" turns the quantity into a String, so the text overload of setText is used
        // rather than the one taking a resource id.
        holder.cantidad.setText(obj.getCantidad()+"");
        return view;
    }

    /**
     * Static, so holders keep no reference to the adapter instance.
     */
    private static class ViewHolder{
        TextView nombre,cantidad;
    }

}
