/*
 * Lists local customers filtered by route and search text and lets the user act on one. The route
 * spinner starts with an entry of id 0; each selection and each text change reloads the list from
 * ClienteCTR into a new adapter. The intent extra accion sets what a tap does: with
 * ACCION_BUSCAR_CLIENTE it opens DepositoActivity for that customer, and with
 * ACCION_CAMBIAR_CLIENTE it asks for confirmation and then assigns the customer to the quote in
 * idCotizacionEdit, both in local storage and in the in-progress order preferences. A long press
 * opens a menu to edit, view or deposit.
 */
package com.norvovio.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.norvovio.adapter.AdapterCustomersL;
import com.norvovio.bean.Cliente;
import com.norvovio.bean.Ruta;
import com.norvovio.localstorage.ClienteCTR;
import com.norvovio.localstorage.CotizacionCTR;
import com.norvovio.localstorage.RutaCTR;
import com.norvovio.util.Constants;

import java.util.ArrayList;

public class SearchCustomerActivity extends Activity {

    private SharedPreferences mPrefPedidoEnCurso;
    EditText txbuscar;
    ListView lvLista;
    Button btListPend;
    Spinner spRut;

    /**
     * Stays -1 when the intent has no idCotizacionEdit extra.
     */
    int iIdCotizacionEdit;
    int mAccion;

    /**
     * The rows on screen; tap and context-menu positions index into it, so it is replaced together
     * with the adapter in showCustomers.
     */
    ArrayList<Cliente> lista=null;
    ArrayList<Ruta> listaRuta = null;
    /**
     * Set by showRutas during onCreate, so the text watcher has a route to pass before the user
     * types.
     */
    Ruta rutaSel;
    AlertDialog.Builder adSeleccionCliente;
    Cliente clienteSeleccionado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.ly_searchcustomer);

        mPrefPedidoEnCurso = getSharedPreferences(PREF_Pedido_EnCurso.NAME, Context.MODE_PRIVATE);

        initComponents();
        showRutas();
    }

    private void showRutas() {

        listaRuta = RutaCTR.getAll(getApplicationContext());

        // Entrada inicial que representa todas las rutas
        rutaSel = new Ruta(0,"TODAS LAS RUTAS",1);
        // Placed at index 0 so it is the spinner's default selection; the spinner reports that
        // first selection, which loads the initial list with route 0.
        listaRuta.add(0,rutaSel);

        ArrayAdapter<Ruta> arAdapter = new ArrayAdapter<Ruta>(SearchCustomerActivity.this, android.R.layout.simple_dropdown_item_1line, listaRuta);

        spRut.setAdapter(arAdapter);

        spRut.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                switch (adapterView.getId()) {
                    case R.id.sp_rutas:

                        rutaSel = (Ruta) adapterView.getItemAtPosition(i);

                        // Here spaces in the search text become % before the query, while the text
                        // watcher in initComponents passes the text as typed.
                        showCustomers(rutaSel.getIdruta(), txbuscar.getText().toString().replaceAll(" ", "%"));
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Each item id is its index in the am_search_cl array, and onContextItemSelected maps ids 0, 1
     * and 2 to edit, view and deposit, so reordering that array changes which action each label
     * runs.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo){

        if(v.getId()==R.id.lvClientes)
        {
            AdapterContextMenuInfo info=(AdapterContextMenuInfo)menuInfo;
            menu.setHeaderTitle(lista.get(info.position).getNombres());
            String[] contenido_menu=getResources().getStringArray(R.array.am_search_cl);
            for(int i=0; i<contenido_menu.length;i++)
            {
                menu.add(Menu.NONE, i, i, contenido_menu[i]);
            }
        }
    }

    /**
     * Edit and deposit finish this screen, while view keeps it for the return; every item id,
     * including ones without a case, is reported as handled.
     */
    public boolean onContextItemSelected(MenuItem item){
        AdapterContextMenuInfo ainfo=(AdapterContextMenuInfo)item.getMenuInfo();
        int item_menu=item.getItemId();
        Cliente cliente_edit=lista.get(ainfo.position);

        switch(item_menu)
        {
            //EDITAR
            case 0:
                startActivity(new Intent(this,ClienteActivity.class).putExtra("clienteEdit",cliente_edit));
                finish();
                break;
            //VER
            case 1:
                startActivity(new Intent(this,InfoClienteActivity.class).putExtra("clienteEdit",cliente_edit));
                break;
            case 2:
                startActivity(new Intent(SearchCustomerActivity.this,DepositoActivity.class).putExtra("clienteSelect",cliente_edit));
                finish();
                break;
        }
        return true;
    }

    private void initComponents(){

        spRut = (Spinner) findViewById(R.id.sp_rutas);
        lvLista=(ListView)findViewById(R.id.lvClientes);

        txbuscar=(EditText)findViewById(R.id.txSearch_cl);

        txbuscar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                showCustomers(rutaSel.getIdruta(), txbuscar.getText().toString());
            }
        });

        btListPend=(Button)findViewById(R.id.bt_view_new);

        btListPend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SearchCustomerActivity.this,SendCustomerActivity.class));
                finish();
            }
        });

        // With -1 or any other value neither tap listener is set, so tapping a row does nothing
        // and only the context menu works.
        mAccion = getIntent().getIntExtra("accion", -1);

        if(mAccion==Constants.ACCION_BUSCAR_CLIENTE){
            lvLista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    startActivity(new Intent(SearchCustomerActivity.this,DepositoActivity.class).putExtra("clienteSelect",lista.get(position)));
                    finish();
                }
            });
        }

        iIdCotizacionEdit = getIntent().getIntExtra("idCotizacionEdit", -1);

        // One builder is reused: each tap sets a new message and show() builds and displays a
        // fresh dialog from it.
        adSeleccionCliente = new AlertDialog.Builder(SearchCustomerActivity.this);

        adSeleccionCliente.setIcon(R.drawable.dolar);

        adSeleccionCliente.setNegativeButton("Volver a elegir", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        adSeleccionCliente.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // updateCliente returns a message that is shown as is; the preferences below are
                // updated whatever that message says.
                String mensaje = CotizacionCTR.updateCliente(getApplicationContext(),iIdCotizacionEdit,clienteSeleccionado.getIdcliente());

                Toast.makeText(getApplicationContext(),mensaje,Toast.LENGTH_SHORT).show();

                // Only getNombres is stored as the customer name, although the confirmation text
                // also showed the surname.
                PREF_Pedido_EnCurso.setCliente(mPrefPedidoEnCurso,clienteSeleccionado.getIdcliente(),clienteSeleccionado.getNombres());

                finish();
            }
        });

        if (mAccion == Constants.ACCION_CAMBIAR_CLIENTE) {

            // The pending-list button is hidden so this mode can only end by confirming a customer
            // or going back.
            btListPend.setVisibility(View.GONE);

            lvLista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    clienteSeleccionado = lista.get(position);

                    String cliente = clienteSeleccionado.getNombres()+" "+clienteSeleccionado.getApellidos();

                    adSeleccionCliente.setMessage(Html.fromHtml("Esta por establecer como cliente de la cotizacion a:<br><b>"+cliente+"</b><br>¿Guardar el cambio realizado?"));

                    adSeleccionCliente.show();
                }
            });
        }
    }

    /**
     * Passes empty strings for the last two filters. lista is reassigned before the adapter is
     * set, so clicks and menu positions index the rows now shown.
     */
    private void showCustomers(int iIdRuta, String txt){

        lista= ClienteCTR.getClientByInfo(getApplicationContext(), iIdRuta, txt, "", "");

        AdapterCustomersL am= new AdapterCustomersL(this,lista);
        lvLista.setAdapter(am);
        registerForContextMenu(lvLista);
    }
}
