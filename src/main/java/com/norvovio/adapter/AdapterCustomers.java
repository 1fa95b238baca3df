/*
 * Shows clients in it_cliente rows, each with a checkbox, and keeps the selection on the Cliente
 * objects themselves in their itemseleccionado flag. getView binds names, ruc and phone and sets
 * the checkbox from the flag. The listener, attached once per inflated row, writes the checkbox
 * state back to the Cliente found on the checkbox's tag. selectAll and unselectAll set the flag on
 * every item and call notifyDataSetChanged, because the checkboxes read the flag only when getView
 * runs.
 */
package com.norvovio.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norvovio.act.R;
import com.norvovio.bean.Cliente;

import java.util.ArrayList;

public class AdapterCustomers extends BaseAdapter {

    ArrayList<Cliente> lista;
    Activity act;

    public AdapterCustomers(Activity act, ArrayList<Cliente> lista) {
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
        // Returns 0 for every position, so the id never tells rows apart.
        return 0;
    }

    public void selectAll(){
        for (Cliente c: lista
             ) {
            c.setItemseleccionado(true);
        }
        notifyDataSetChanged();
    }

    public void unselectAll() {
        for (Cliente c : lista
                ) {
            c.setItemseleccionado(false);
        }
        notifyDataSetChanged();
    }

    final private class ViewHolder{
        TextView nombres;
        TextView apellidos;
        TextView ruc;
        TextView telef;
        CheckBox selec;
    }

    @Override
    public View getView(int i, View vista, ViewGroup viewGroup) {

        ViewHolder vh;

        if(vista==null){
            LayoutInflater inflater= (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vista= inflater.inflate(R.layout.it_cliente, null);

            //Definiendo componentes de cada item
            vh= new ViewHolder();
            vh.nombres=(TextView)vista.findViewById(R.id.txNomb_it);
            vh.apellidos=(TextView)vista.findViewById(R.id.txApell_it);
            vh.ruc=(TextView)vista.findViewById(R.id.txRuc_it);
            vh.telef=(TextView)vista.findViewById(R.id.txTelf_it);
            vh.selec=(CheckBox)vista.findViewById(R.id.ckSelect_it);

            //Tag con la info de los componentes
            vista.setTag( vh );

            // A click listener, rather than a checked-change listener, is used because the
            // setChecked call in getView does not fire it, so rebinding a recycled row cannot
            // overwrite a client's flag.
            vh.selec.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox)v;
                    Cliente c = (Cliente)cb.getTag();
                    c.setItemseleccionado(cb.isChecked());
                }
            });
            
        }else {
            vh = (ViewHolder) vista.getTag();
        }

        Cliente c= lista.get(i);

        vh.nombres.setText( c.getNombres());
        vh.apellidos.setText( c.getApellidos() );
        vh.ruc.setText( c.getRuc() );
        vh.telef.setText( c.getTelefono());
        // The checkbox is set from the flag before the tag is switched to this client, so a later
        // click updates the client now shown, not the one bound before recycling.
        vh.selec.setChecked(c.isItemseleccionado());
        vh.selec.setTag(c);

        return vista;
    }
}
