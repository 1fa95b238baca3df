/*
 * Creates or edits a client record in local storage. onCreate calls initComponents first, which
 * loads routes (with a placeholder at index 0) and districts into adapters and wires the buttons.
 * Only after that can an optional "clienteEdit" extra prefill the form, map its route and district
 * to list positions, and show its stored addresses. idClientSel and rucActual hold the edit state,
 * and the save handler inserts when the id ends up 0 and updates otherwise. A lookup button,
 * hidden when no network is found at startup, fills the name and address from a remote service
 * through Retrofit.
 */
package com.norvovio.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovio.bean.Cliente;
import com.norvovio.bean.Direccion;
import com.norvovio.bean.LocalResponse;
import com.norvovio.bean.Ruta;
import com.norvovio.bean.Sunat;
import com.norvovio.bean.Ubigeo;
import com.norvovio.localstorage.ClienteCTR;
import com.norvovio.localstorage.RutaCTR;
import com.norvovio.util.ApiClient;
import com.norvovio.util.util;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ClienteActivity extends Activity {

    TextView txRuc;
    TextView txNomb;
    TextView txApell;
    TextView txDire;
    TextView txTelf;
    TextView txTelf2;
    TextView txTelf3;

    ImageButton btConsulSunat;

    Spinner spRuta;
    ArrayList<Ruta> rutas;

    /**
     * -1 marks create mode. onCreate sets it to the edited client's id, and clean() sets it back
     * to -1 after a successful insert.
     */
    private int idClientSel = -1;
    /**
     * Document number the client had when loaded for editing. It is passed to updateClient with
     * the edited client, since txRuc may by then hold a changed number.
     */
    private String rucActual = "";

//direciones
    ListView lvDirecciones;
    LinearLayout llyDir;

    ArrayList<Ubigeo> listaUbigeo;
    /**
     * District picked from the autocomplete list or loaded from the edited client; null saves as
     * an empty code. Only an item click or the edit prefill sets it, so typed text that matches no
     * picked item does not.
     */
    Ubigeo ubigeoSel = null;
    AutoCompleteTextView acUbigeo;

    //retrofit
    ApiClient api;
    Retrofit rf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.ly_cliente);
        initComponents();

        // Upper-cases name, surname and address as they are typed. The save handler upper-cases
        // them again when building the Cliente.
        txNomb.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        txApell.setFilters(new InputFilter[] {new InputFilter.AllCaps() });
        txDire.setFilters(new InputFilter[] {new InputFilter.AllCaps() });

        Cliente tempClie = (Cliente) getIntent().getSerializableExtra("clienteEdit");

            if(tempClie != null){

                txRuc.setText(tempClie.getRuc());
                txNomb.setText(tempClie.getNombres().toUpperCase());
                txApell.setText(tempClie.getApellidos().toUpperCase());
                txDire.setText(tempClie.getDireccion().toUpperCase());
                txTelf.setText(tempClie.getTelefono().trim());
                txTelf2.setText(tempClie.getTelefono2().trim());
                txTelf3.setText(tempClie.getTelefono3().trim());

                // getPosition returns rutas.size() when the route id is not found; the placeholder
                // stays selected then.
                int pos = getPosition(tempClie.getIdruta());
                // rutas always holds the placeholder at 0, so a size of 1 means no synced routes.
                // Example: with [placeholder, route id 4], a client route id 4 gives pos 1. A
                // route id 9 gives pos 2, which equals size, so index 0 is selected.
                if(rutas.size() > 1) spRuta.setSelection(pos < rutas.size() ? pos : 0);
                else Toast.makeText(getApplicationContext(),"No tiene rutas.\nRealice la sincronización de rutas.",Toast.LENGTH_SHORT).show();

                idClientSel = tempClie.getIdcliente();
                rucActual = tempClie.getRuc();

                // The address list is read-only here and is made visible only when the client has
                // at least one stored address.
                ArrayList<Direccion> listaDirecciones = ClienteCTR.getAdressByClient(getApplicationContext(),idClientSel);
                if(listaDirecciones!=null && listaDirecciones.size()>0){

                    ArrayList<String> datos = new ArrayList<>();
                    for(Direccion item:listaDirecciones){ datos.add(item.getDireccion()); }
                    ArrayAdapter<String> adaptador = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_item, datos);
                    lvDirecciones.setAdapter(adaptador);

                    llyDir.setVisibility(View.VISIBLE);
                }


                String ubigeoTemp = tempClie.getUbigeo();

                // Only a 6-character code is looked up. Blank codes, other lengths and codes not in
                // the local district list leave the district field empty and ubigeoSel null.
                if(ubigeoTemp!=null && ubigeoTemp.trim().length()==6){

                    int posUbi = getPositionUbigeo(ubigeoTemp);
                    if(posUbi < listaUbigeo.size()){
                        // The adapter was built over listaUbigeo, so the same index reads the same
                        // item. setText with false stops the dropdown from filtering and opening
                        // on the prefilled text.
                        ubigeoSel = (Ubigeo) acUbigeo.getAdapter().getItem(posUbi);
                        acUbigeo.setText(ubigeoSel.toString(),false);
                    }
                }
            }


    txRuc.requestFocus();

    }//onCreate

    /**
     * Linear search of rutas by id, returning the index or rutas.size() when nothing matches. The
     * placeholder has id 0, so a route id of 0 maps to index 0.
     */
    private int getPosition(int idruta){

        int i=0;

        for(Ruta r:rutas){

            if(r.getIdruta()==idruta) return i;
            i++;
        }

        return i;
    }

    /**
     * Same search over listaUbigeo by district code with exact string equality. It returns
     * listaUbigeo.size() when no code matches, and callers compare against that.
     */
    private int getPositionUbigeo(String ubigeo){

        int i=0;
        for(Ubigeo ubg : listaUbigeo){
            if(ubg.getCodDistrito().equals(ubigeo)){
                return i;
            }
            i++;
        }
        return i;
    }


    private void initComponents(){
        txRuc = (TextView)findViewById(R.id.txRuc);
        txNomb = (TextView) findViewById(R.id.txNomb);
        txApell = (TextView) findViewById(R.id.txApell);
        txDire = (TextView) findViewById(R.id.txDire);
        txTelf = (TextView) findViewById(R.id.txTelf);
        txTelf2 = (TextView) findViewById(R.id.txTelf2);
        txTelf3 = (TextView) findViewById(R.id.txTelf3);

        spRuta = (Spinner)findViewById(R.id.spRutaSele);

        rutas = RutaCTR.getAll(getApplicationContext());
        // The placeholder route with id 0 goes at index 0. isValidate rejects that position, and
        // onCreate counts on it when it detects an empty route list.
        Ruta temp = new Ruta(0,"SELECCIONE RUTA",1);
        rutas.add(0,temp);
        ArrayAdapter<Ruta> adRuta = new ArrayAdapter<>(this,android.R.layout.simple_dropdown_item_1line,rutas);
        spRuta.setAdapter(adRuta);


        //direcciones
        lvDirecciones = (ListView)findViewById(R.id.lv_cl_direcciones);
        llyDir = (LinearLayout)findViewById(R.id.lly_cl_direcc);

        acUbigeo = (AutoCompleteTextView)findViewById(R.id.ac_cl_ubigeo);
        listaUbigeo = RutaCTR.getALlDistrito(getApplicationContext());
        ArrayAdapter<Ubigeo> adUbigeo = new ArrayAdapter<>(ClienteActivity.this,android.R.layout.simple_spinner_dropdown_item,listaUbigeo);
        acUbigeo.setAdapter(adUbigeo);
        acUbigeo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ubigeoSel = (Ubigeo) parent.getItemAtPosition(position);
            }
        });

        ((Button)findViewById(R.id.btGuard_cli)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isValidate()){

                    // -1 becomes 0, so the Cliente is built with id 0, which the branch below
                    // treats as a new client.
                    if(idClientSel == -1) idClientSel = 0;

                    int pos = spRuta.getSelectedItemPosition();

                    Cliente c = new Cliente(idClientSel, txNomb.getText().toString().toUpperCase(), txApell.getText().toString().toUpperCase()
                            , txDire.getText().toString().toUpperCase(), txTelf.getText().toString().trim(),txTelf2.getText().toString().trim()
                            ,txTelf3.getText().toString().trim() , "" ,txRuc.getText().toString(),1, rutas.get(pos).getIdruta());
                    c.setDescruta(rutas.get(pos).getNombre());
                    // the district is optional; none is saved as empty
                    c.setUbigeo(ubigeoSel != null ? ubigeoSel.getCodDistrito() : "");

                    LocalResponse rpta;
                    if(idClientSel==0){
                        rpta = ClienteCTR.insertClient(getApplicationContext(), c);
                        // Only a successful insert (rpt > 0) clears the form and returns it to
                        // create mode. An update keeps the fields and the edit state, so later
                        // saves keep updating the same client.
                        if(rpta.getRpt() > 0) clean();
                    }
                    else{
                        rpta = ClienteCTR.updateClient(getApplicationContext(), c, rucActual);
                    }
                    // The storage layer's message is shown for every outcome, including failures.
                    Toast.makeText(getApplicationContext(),rpta.getMsj(),Toast.LENGTH_LONG).show();

                }

            }
        });

        initRetrofit();

        btConsulSunat = (ImageButton)findViewById(R.id.bt_rc_consulsunat);
        // Network is checked only once, here. Without it, the lookup button stays hidden for the
        // life of the activity.
        if(util.isNetworkAvailable(getApplicationContext(),false)){
            btConsulSunat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    String txtDoc = txRuc.getText().toString();
                    int numDigt = txtDoc.length();

                    // Only 8 or 11 characters are sent: getInfoSunatApi sends 8 to the DNI lookup
                    // and 11 to the RUC lookup. Any other length shows an error on the field and
                    // makes no call.
                    if(numDigt != 8 && numDigt != 11){
                        txRuc.setError(Html.fromHtml("<font color='red'>Nro documento no válido (8 - 11).</font>"));
                    }
                    else getInfoSunatApi(txtDoc);
                }
            });
        }
        else{
            btConsulSunat.setVisibility(View.GONE);
        }


    }

    /**
     * Builds the ApiClient used by getInfoSunatApi, with the base URL from a util instance and
     * Gson to turn JSON replies into Sunat objects.
     */
    private void initRetrofit(){

        util utilGlobal = new util(getApplicationContext());


        //retrofit, consultar ruc
        rf = new Retrofit.Builder()
                .baseUrl(utilGlobal.URL_SUNAT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        api = rf.create(ApiClient.class);

    }



    /**
     * Shows a loading dialog and queues an asynchronous call. The dialog is dismissed in each
     * callback and in the catch, which covers exceptions thrown while creating or queuing the
     * call. On Android, Retrofit runs these callbacks on the main thread, so they can update the
     * views.
     */
    private void getInfoSunatApi(String numDoc){

        final AlertDialog progress = util.showLoading(ClienteActivity.this,null);

        try{

            progress.show();

            Call<Sunat> call = null;
            if(numDoc.length()==8) call = api.getInfoSunatDNI(numDoc);
            else call = api.getInfoSunatRUC(numDoc);

            call.enqueue(new Callback<Sunat>() {
                @Override
                public void onResponse(Call<Sunat> call, Response<Sunat> response) {

                    // Only HTTP 200 fills the form. The name is always replaced, but the address
                    // is replaced only by a non-blank value other than "-".
                    if(response.code()==200){

                        Sunat s = response.body();
                        txNomb.setText(s.getNombre());
                        if(s.getDireccion()!=null && !s.getDireccion().trim().isEmpty() && !s.getDireccion().equals("-")){
                            txDire.setText(s.getDireccion());
                        }
                    }
                    else{

                        // Any other status clears name and address, so data from an earlier lookup
                        // does not stay on screen.
                        txNomb.setText("");
                        txDire.setText("");
                        Toast.makeText(getApplicationContext(), "Nro. documento no encontrado", Toast.LENGTH_LONG).show();
                    }
                    progress.dismiss();
                }

                @Override
                public void onFailure(Call<Sunat> call, Throwable t) {

                    // Covers network errors and replies that cannot be parsed; the fields are left
                    // as they were.
                    progress.dismiss();
                    Toast.makeText(getApplicationContext(), "Nro. documento no encontrado.", Toast.LENGTH_LONG).show();
                }
            });

        }catch (Exception e){
            progress.dismiss();
            Toast.makeText(getApplicationContext(), "Error al acceder al servicio remoto. R: "+e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs all three checks without stopping at the first, so each failing field shows its error
     * at once. Returns false if any check fails.
     */
    private boolean isValidate(){

        boolean rpt = true;

        if(txRuc.getText().toString().trim().length()==0){
            txRuc.setError(Html.fromHtml("<font color='red'>Ingrese número de documento del cliente.</font>"));
            rpt = false;
        }

        if(txNomb.getText().toString().trim().length()==0){
            txNomb.setError(Html.fromHtml("<font color='red'>Ingrese nombre o raz. social.</font>"));
            rpt = false;
        }


        if(spRuta.getSelectedItemPosition()==0){
            Toast.makeText(getApplicationContext(),"Seleccione ruta para el cliente.",Toast.LENGTH_SHORT).show();
            rpt = false;
        }

        return rpt;
    }

    /**
     * Clears the text fields and the picked district, and returns to create mode (idClientSel -1,
     * empty original document number).
     */
    private void clean(){
        txRuc.setText("");
        txNomb.setText("");
        txApell.setText("");
        txDire.setText("");
        txTelf.setText("");
        txTelf2.setText("");
        txTelf3.setText("");
        // false stops the autocomplete from filtering and opening its dropdown for the cleared
        // text.
        acUbigeo.setText("",false);
        ubigeoSel = null;
        idClientSel = -1;
        rucActual = "";
    }
}
