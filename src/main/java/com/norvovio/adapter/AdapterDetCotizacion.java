/*
 * Binds a quotation's detail lines (CotDetalle) to it_detcotizacion rows. Each row shows its
 * number counted from 1, the article description, price, cost, a computed subtotal and the
 * quantity. A ViewHolder caches each row's views across recycling.
 */
package com.norvovio.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvovio.act.R;
import com.norvovio.bean.CotDetalle;
import com.norvovio.util.util;

import java.util.ArrayList;

/**
 * Va llenando cada uno de los datos, en los items en DetalleCotizaciones
 *
 */
public class AdapterDetCotizacion extends BaseAdapter {

    ArrayList<CotDetalle> lista;
    Activity act;

    public AdapterDetCotizacion(Activity act, ArrayList<CotDetalle> lista) {
        this.act = act;
        this.lista = lista;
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
        // Every position gets id 0.
        return 0;
    }

    @Override
    public View getView(final int i, View vista, ViewGroup vg) {


        ViewHolder vh;

        if(vista==null){
            LayoutInflater inflater= (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vista= inflater.inflate(R.layout.it_detcotizacion, null);

            //Definiendo componentes de cada item
            vh= new ViewHolder();
            vh.nitem=(TextView)vista.findViewById(R.id.tx_ldc_item);
            vh.articulo=(TextView)vista.findViewById(R.id.tx_ldc_artic);
            vh.precio=(TextView)vista.findViewById(R.id.tx_ldc_prec);
            vh.costo=(TextView)vista.findViewById(R.id.tx_ldc_cost);
            vh.subtotal=(TextView)vista.findViewById(R.id.tx_ldc_subtot);
            vh.cantidad = (TextView) vista.findViewById(R.id.tx_ldc_cant);


            //Tag con la info de los componentes
            vista.setTag( vh );

        }else {
            vh=(ViewHolder) vista.getTag();
        }

        //Mostrando información
        CotDetalle c =lista.get(i);
        // Positions start at 0, so the first row shows "1".
        vh.nitem.setText(String.valueOf(i+1));
        vh.articulo.setText(c.getArticuloDescripcion());
        vh.precio.setText("S/. "+ util.roundDoubleString(c.getPrecio()));
        vh.costo.setText("S/. "+ util.roundDoubleString(c.getCosto()));
        // The subtotal is computed here rather than read from the line. For example, a price of
        // 12.5 and a quantity of 3 give 37.5, which roundDoubleString then formats.
        vh.subtotal.setText( "S/. "+ util.roundDoubleString(c.getPrecio() * c.getCantidad()));
        vh.cantidad.setText(String.valueOf(c.getCantidad()));

        return vista;
    }

    //View holder
    private class ViewHolder{
        TextView nitem;
        TextView articulo;
        TextView precio;
        TextView costo;
        TextView subtotal;
        TextView cantidad;
    }
}
