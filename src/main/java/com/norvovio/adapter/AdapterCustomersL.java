/*
 * Lists clients in it_cliente_list rows, each with a call button that opens a single-choice dialog
 * of the client's phone numbers and starts a call to the chosen one. The phone shown in the row is
 * the first of telefono, telefono2 and telefono3 that is not blank after trimming. One
 * AlertDialog.Builder, given its title and cancel button in the constructor, is reused for every
 * row. Each button click refills it with that row's non-blank numbers before showing it. The call
 * listener is set again on every bind with a visible button, so it captures the numbers of the
 * client currently in the row.
 */
package com.norvovio.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvovio.act.R;
import com.norvovio.bean.Cliente;

import java.util.ArrayList;

public class AdapterCustomersL extends BaseAdapter {

    ArrayList<Cliente> lista;
    Activity act;
    /**
     * Replaced on each button click; the selection handler reads this field, which at that moment
     * holds the list of the dialog being shown.
     */
    ArrayAdapter<String> arrayAdapter;
    /**
     * Shared by all rows; each setAdapter call replaces the list that the previous click set.
     */
    AlertDialog.Builder builderSingle;

    public AdapterCustomersL(Activity act, ArrayList<Cliente> lista) {
        this.act = act;
        this.lista = lista;
        builderSingle = new AlertDialog.Builder(act);
        builderSingle.setIcon(R.drawable.ic_launcher);
        builderSingle.setTitle("Llamar al teléfono:");
        builderSingle.setNegativeButton(
                "Cancelar Llamada",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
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


    final private class ViewHolder{
        TextView nombres;
        TextView apellidos;
        TextView ruc;
        TextView telef;
        ImageButton llamar;
    }

    @Override
    public View getView(final int i, View vista, ViewGroup viewGroup) {

        ViewHolder vh;

        if (vista == null) {
            LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vista = inflater.inflate(R.layout.it_cliente_list, null);

            //Definiendo componentes de cada item
            vh = new ViewHolder();
            vh.nombres = (TextView) vista.findViewById(R.id.txNomb_it_l);
            vh.apellidos = (TextView) vista.findViewById(R.id.txApell_it_l);
            vh.ruc = (TextView) vista.findViewById(R.id.tvInfoRazSoc);
            vh.telef = (TextView) vista.findViewById(R.id.tvInfoDirec);
            vh.llamar = (ImageButton) vista.findViewById(R.id.btCall);

            //Tag con la info de los componentes
            vista.setTag(vh);

        } else {
            vh = (ViewHolder) vista.getTag();
        }

        Cliente c = lista.get(i);

        vh.nombres.setText(c.getNombres());
        vh.apellidos.setText(c.getApellidos());
        vh.ruc.setText(c.getRuc());
        // Falls back in order. For example, if telefono is " " and telefono2 is "01 234", the row
        // shows "01 234"; if all three are blank, it shows empty text.
        String telef = c.getTelefono().trim();
        if(telef.equals("")){
            telef = c.getTelefono2().trim();
            if(telef.equals("")){
                telef = c.getTelefono3().trim();
            }
        }
        vh.telef.setText(telef);

        // The three phones are joined with line breaks and split on them, so a number with inner
        // spaces stays whole. For example, "987 654", "" and "01" give "987 654\n\n01", which
        // splits into "987 654", "" and "01". The empty token is dropped when the dialog is built.
        final String tMerge = c.getTelefono()+"\n"+c.getTelefono2()+"\n"+c.getTelefono3();

        // Trimming the merged string also removes the joining line breaks, so it is empty only
        // when all three phones are blank. For example, "", " " and "" merge to "\n \n", which
        // trims to "". In that case the button is hidden.
        if( tMerge.trim().equals("") ){
            vh.llamar.setVisibility(View.GONE);
        }else{
            vh.llamar.setVisibility(View.VISIBLE);
            // Final so the listener below can capture this row's numbers.
            final String telf[] = tMerge.split("\n");
            vh.llamar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh adapter on each click keeps numbers from an earlier row from piling
                    // up in the dialog.
                    arrayAdapter = new ArrayAdapter<String>(act, android.R.layout.select_dialog_singlechoice);

                    for(String td: telf){
                        if(!td.trim().equals(""))
                            arrayAdapter.add(td.trim());
                    }

                    builderSingle.setAdapter(
                            arrayAdapter,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Spaces are removed before encoding, so "987 654" becomes the
                                    // URI "tel:987654".
                                    String telfAux = arrayAdapter.getItem(which);
                                    telfAux = telfAux.trim().replace(" ", "");
                                    String enc_telfAux = Uri.encode(telfAux);
                                    // ACTION_CALL places the call without a confirming dialer
                                    // screen, which Android allows only when the CALL_PHONE
                                    // permission is granted.
                                    Intent i = new Intent(Intent.ACTION_CALL);
                                    i.setData(Uri.parse("tel:" + enc_telfAux));
                                    act.startActivity(i);
                                }

                            });
                    builderSingle.show();
                }
            });


            // Keeps the button from taking focus; a focusable child inside a ListView row
            // otherwise stops the row from receiving item clicks.
            vh.llamar.setFocusable(false);
            vh.llamar.setFocusableInTouchMode(false);
        }


        return vista;
    }
}
