/*
 * Binds a list of Usuario employees to a list view, one inflated it_employee row per entry,
 * showing full name, employee id, alias and a status icon. Rows are recycled through a ViewHolder
 * stored as the view's tag, so each row view looks up its child views only once.
 */
package com.norvovio.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvovio.act.R;
import com.norvovio.bean.Usuario;

import java.util.ArrayList;

public class AdapterEmployees extends BaseAdapter{

    Activity act;
    ArrayList<Usuario> lista;

    public AdapterEmployees(Activity _act, ArrayList<Usuario> _listaah) {
        act = _act;
        lista = _listaah;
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
        // A null convertView means no row is available for reuse, so one is inflated and its child
        // views are cached in a holder; otherwise the holder set as the tag below is taken back.
        if (convertView == null) {

            view = mInflater.inflate(R.layout.it_employee, null);

            holder = new ViewHolder();

            holder.userdesc = ((TextView) view.findViewById(R.id.it_lb_em_nomb));
            holder.id = (TextView) view.findViewById(R.id.it_lb_em_id);
            holder.alias = (TextView) view.findViewById(R.id.it_lb_em_alias);
            holder.imgstatus = (ImageView) view.findViewById(R.id.it_iv_em_stat);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Usuario item = lista.get(position);

        holder.userdesc.setText(item.getNombres() + " " + item.getApellidos());
        holder.id.setText(String.valueOf(item.getIdempleado()));
        holder.alias.setText(item.getAlias());
        // An estado of 0 hides the status icon with GONE, which also frees its space; any other
        // value shows it. Both branches are needed because a recycled row keeps whatever
        // visibility it was last given.
        if(item.getEstado() == 0){
            holder.imgstatus.setVisibility(View.GONE);
        }else{
            holder.imgstatus.setVisibility(View.VISIBLE);
        }

        return view;
    }

    private class ViewHolder{
        TextView userdesc;
        TextView alias;
        TextView id;
        ImageView imgstatus;
    }

}
