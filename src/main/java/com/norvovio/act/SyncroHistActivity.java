/*
 * Shows a read-only list of routes that have sync history, loaded once from RutaCTR in onCreate
 * and drawn by AdapterHistorial.
 */
package com.norvovio.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.norvovio.adapter.AdapterHistorial;
import com.norvovio.bean.Ruta;
import com.norvovio.localstorage.RutaCTR;

import java.util.ArrayList;

public class SyncroHistActivity extends Activity {
    ListView list;
    ArrayList<Ruta> lista;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ly_sincro_histo);
        showRutas();
    }

    private void showRutas(){
        lista = RutaCTR.getAllWithHisto(getApplicationContext());
        AdapterHistorial ah = new AdapterHistorial(this,lista);
        // The lookup works because onCreate calls setContentView before showRutas.
        list = findViewById(R.id.lv_histo);
        list.setAdapter(ah);

    }

}
