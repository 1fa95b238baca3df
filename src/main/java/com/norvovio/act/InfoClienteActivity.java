/*
 * Shows a summary of one client passed in the intent under "clienteEdit". It covers ruc, names,
 * address, phones, route and sync status, plus any fiscal addresses stored locally and the ubigeo
 * description. initComponents binds the views first. onCreate then fills them only when the extra
 * is present, reading addresses through ClienteCTR and ubigeo details through RutaCTR.
 */
package com.norvovio.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvovio.bean.Cliente;
import com.norvovio.bean.Direccion;
import com.norvovio.localstorage.ClienteCTR;
import com.norvovio.localstorage.RutaCTR;

import java.util.ArrayList;

public class InfoClienteActivity extends Activity {

    TextView txruc, txrazsoc, txdir, txtelf, txtelf2, txtelf3, txruta, txstatus, txUbig;
    LinearLayout llyDir;
    ListView lvDirecciones;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ly_infocliente);

        // Must run after setContentView and before the fields below are used.
        initComponents();

        Cliente cliente = (Cliente) getIntent().getSerializableExtra("clienteEdit");

        // Without the extra, every view keeps its layout text.
        if (cliente != null) {

            txruc.setText(cliente.getRuc());
            txrazsoc.setText(cliente.getNombres() + " " + cliente.getApellidos());
            txdir.setText(cliente.getDireccion());
            txtelf.setText(cliente.getTelefono());
            txtelf2.setText(cliente.getTelefono2());
            txtelf3.setText(cliente.getTelefono3());
            txruta.setText(cliente.getDescruta());

            // Only 1 gives "NO ACTUALIZADO". Any other value, such as 0, gives "ACTUALIZADO".
            if (cliente.getSincronizar() == 1) {
                txstatus.setText("NO ACTUALIZADO");
            } else {
                txstatus.setText("ACTUALIZADO");
            }

            //obtener las direcciones fiscales.
            ArrayList<Direccion> listDir = ClienteCTR.getAdressByClient(this.getApplicationContext(), cliente.getIdcliente());

            // The address section is made visible only when at least one address is stored.
            // Otherwise it keeps the visibility set in the layout.
            if (listDir != null && listDir.size() > 0) {

                ArrayList<String> listDirString = new ArrayList<>();
                for (Direccion dir : listDir) {
                    listDirString.add(dir.getDireccion());
                }

                //llenamos el adapter.
                ArrayAdapter adapter = new ArrayAdapter(this.getApplicationContext(), android.R.layout.simple_spinner_item, listDirString);
                lvDirecciones.setAdapter(adapter);

                llyDir.setVisibility(View.VISIBLE);
            }

            //ubicacion del cliente.
            if (cliente != null && cliente.getUbigeo() != null && cliente.getUbigeo().trim().length() > 0) {
                // Skipped for a null or blank ubigeo: "  " trims to length 0.
                txUbig.setText(RutaCTR.getInfoUbigeoByID(this.getApplicationContext(), cliente.getUbigeo()).toString());
            }
        }

    }

    /**
     * este metodo inicializar los componentes de la activity actual.
     */
    private void initComponents() {
        txruc = (TextView) findViewById(R.id.tx_ic_ruc);
        txrazsoc = (TextView) findViewById(R.id.tx_ic_razsoc);
        txdir = (TextView) findViewById(R.id.tx_ic_dir);
        txtelf = (TextView) findViewById(R.id.tx_ic_telf);
        txtelf2 = (TextView) findViewById(R.id.tx_ic_telf2);
        txtelf3 = (TextView) findViewById(R.id.tx_ic_telf3);
        txruta = (TextView) findViewById(R.id.tx_ic_ruta);
        txstatus = (TextView) findViewById(R.id.tx_ic_status);
        lvDirecciones = (ListView) findViewById(R.id.lv_ic_dirfiscal);
        llyDir = (LinearLayout) findViewById(R.id.lly_ic_direcc);
        txUbig = (TextView) findViewById(R.id.tx_ic_ubig);
    }
}
