/*
 * Shows every field of one Deposito as a list with a single item. It inflates ly_info and fills
 * its text views from the deposit, with the amount rounded and prefixed. With only one row there
 * is no ViewHolder, so the views are looked up again on each bind.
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
import com.norvovio.bean.Deposito;
import com.norvovio.util.util;

/**
 * LLena la vista de Deposito con la información requerida
 *
 */
public class AdapterDepositoDialog extends BaseAdapter {
    Deposito dep;
    Activity act;
    public AdapterDepositoDialog(Activity act, Deposito dep) {
        this.dep = dep;
        this.act = act;
    }

    @Override
    public int getCount() {
        return 1; // Single dep
    }

    @Override
    public Object getItem(int i) {
        // Every position returns the same deposit.
        return dep;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View v, ViewGroup vg) {

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing the parent with attachToRoot false lets the root layout parameters of
            // ly_info be resolved against the list without adding the view to it.
            v = inflater.inflate(R.layout.ly_info, vg, false);
        }

        ((TextView) v.findViewById(R.id.tv_dd_cliente)).setText(dep.getNombreCliente());
        ((TextView) v.findViewById(R.id.tv_dd_banco)).setText(dep.getEntidadBancaria());
        ((TextView) v.findViewById(R.id.tv_dd_ctarec)).setText(dep.getCtabanco());
        ((TextView) v.findViewById(R.id.tv_dd_cci)).setText(dep.getCci());
        ((TextView) v.findViewById(R.id.tv_dd_codagente)).setText(dep.getNroagente());
        ((TextView) v.findViewById(R.id.tv_dd_fechadep)).setText(dep.getFecha());
        ((TextView) v.findViewById(R.id.tv_dd_fechareg)).setText(dep.getFechaRegistro());
        ((TextView) v.findViewById(R.id.tv_dd_nroope)).setText(dep.getNroOperacion());
        ((TextView) v.findViewById(R.id.tv_dd_monto)).setText("S/." + util.roundDoubleString(dep.getMontoDeposito()));
        ((TextView) v.findViewById(R.id.tv_dd_observa)).setText(dep.getObservacion());

        return v;
    }
}
