/*
 * Adapter that shows each Permiso as a labelled Switch. The label comes from its description and
 * the on/off state from its chk flag.
 */
package com.norvovio.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Switch;

import com.norvovio.act.R;
import com.norvovio.bean.Permiso;

import java.util.ArrayList;

public class AdapterAutorizacion extends BaseAdapter {
    Activity act;
    ArrayList<Permiso> lista;

    public AdapterAutorizacion(Activity activity,ArrayList<Permiso> list){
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
        // Every row reports id 0, so callers must rely on position.
        return 0;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Only new rows are inflated; recycled ones reuse the holder kept in their tag.
        if(view==null){
            LayoutInflater inf = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inf.inflate(R.layout.it_autorizacion,null);
            holder = new ViewHolder();
            holder.estadoPermiso = view.findViewById(R.id.sw_pm_autorizar);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }
        Permiso objPermiso = lista.get(i);
        // Text and checked state are set on every bind, so a recycled Switch never keeps the
        // previous row's values.
        holder.estadoPermiso.setText(objPermiso.getDescripcion());
        holder.estadoPermiso.setChecked(objPermiso.isChk());
        return view;
    }

    private class ViewHolder{
        Switch estadoPermiso;
    }
}
