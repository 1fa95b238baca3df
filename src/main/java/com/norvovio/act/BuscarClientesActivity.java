/*
 * Lets the user find a customer by name or document and narrow the results by route, address text
 * and district. Most filter changes (route spinner, address edits, district pick or clear, search
 * text) start a new FiltrarClientes task, which reads the current rutaSel, ubigeoSel and address
 * and replaces both the list adapter and listaCl with the result. Tapping a customer saves it as
 * the order in progress and opens the quotation screen, but only when articles exist. A long press
 * opens a context menu that leads to the edit, info or deposit screens. The search view is only
 * built in onCreateOptionsMenu, which runs after onCreate, so earlier listeners must allow for it
 * being null.
 */
package com.norvovio.act;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovio.adapter.AdapterCustomersL;
import com.norvovio.bean.Cliente;
import com.norvovio.bean.Ruta;
import com.norvovio.bean.Ubigeo;
import com.norvovio.bean.Usuario;
import com.norvovio.localstorage.ArticuloCTR;
import com.norvovio.localstorage.ClienteCTR;
import com.norvovio.localstorage.RutaCTR;
import com.norvovio.localstorage.controller_db;
import com.norvovio.util.Constants;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Activity para realizar búsqueda y seleccion de un cliente.
 * 
 */
public class BuscarClientesActivity extends Activity implements OnItemClickListener {
	
    /**
     * Written when a tapped customer starts a new order.
     */
    private SharedPreferences mPrefPedidoEnCurso;
    /**
     * Its "busquedaCliente" key, read in onCreate, gives the initial search mode.
     */
    private SharedPreferences mPrefBusqueda;
	private ListView mResultsListView;
	private Menu mMenu;
	/**
	 * Either "nombre" or "codigo", defaulting to "nombre"; onCreateOptionsMenu uses it to pick
	 * which menu item to check.
	 */
	private String mBuscarPor;
	/**
	 * Stays null until onCreateOptionsMenu inflates the menu.
	 */
	private SearchView searchView;
	private Button btListPend;
	EditText etDireccion;
	Button btClearUbig;
	AutoCompleteTextView acUbigeo;
	/**
	 * District picked from the autocomplete; null means no district filter, so the task passes an
	 * empty code.
	 */
	Ubigeo ubigeoSel;
	
	/**
	 * Route filter read by every search; it starts on the synthetic all-routes entry.
	 */
	Ruta rutaSel;
	
	ArrayList<Ruta> listaRuta = null;
	/**
	 * Holds the last non-null result in the same order as the adapter, so context-menu positions
	 * map straight to customers.
	 */
	ArrayList<Cliente> listaCl = null;
	
	@SuppressWarnings("unchecked")
	private void showRutas() {
		Spinner sp = (Spinner) findViewById(R.id.spRutaSelCli);
		listaRuta = RutaCTR.getAll(getApplicationContext());
		rutaSel = new Ruta(0, "TODAS LAS RUTAS",1);
		listaRuta.add(0,rutaSel);
		ArrayAdapter<Ruta> adapter = new ArrayAdapter(
				this,
				android.R.layout.simple_dropdown_item_1line,
				listaRuta);
		sp.setAdapter(adapter);
		
		sp.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) { }

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Filtrar clientes			
				if(parent.getId() == R.id.spRutaSelCli){
					// rutaSel is set before the task starts, so the rerun uses the new route
					// together with the query text already typed.
					rutaSel = (Ruta) parent.getItemAtPosition(position);
					if(searchView != null){
						new FiltrarClientes().execute(searchView.getQuery().toString());
					}					
				}
			}
		});		
	}
	
	/**
	 * showRutas runs first, so rutaSel is non-null before any FiltrarClientes can read it.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buscar_clientes);
        

        showRutas();
        
        // Get the list view and set a message for it when empty
        mResultsListView = (ListView) findViewById(R.id.resultadosClientesListView);
        TextView emptyView = (TextView) findViewById(R.id.buscarClientesEmptyMessageLabel);
        emptyView.setGravity(Gravity.CENTER);
        // The label appears whenever the adapter is null or empty, for example after the query is
        // cleared.
        mResultsListView.setEmptyView(emptyView);
        mResultsListView.setOnItemClickListener(this);
        
        // Sets the action bar layout 
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.title_activity_buscar_clientes);

        // Initialize SharedPreferences
        mPrefPedidoEnCurso = getSharedPreferences("prefPedidoEnCurso", Context.MODE_PRIVATE);
        mPrefBusqueda = getSharedPreferences("prefBusqueda", Context.MODE_PRIVATE);
        
        // Obtiene del pref el tipo de busqueda por el que se le desea buscar
        mBuscarPor = mPrefBusqueda.getString("busquedaCliente", "nombre");
       
        // Borra si hubiese información guardada previa del filtro en el pref
        PREF_Busqueda.save(mPrefBusqueda, "");

        // Resetea todos los artículos por defecto desmarcados
        ArticuloCTR.unselectedAllArticulo(getApplicationContext());
        ArticuloCTR.setDefaultDataTemp(getApplicationContext());
        
       //LÓGICA PARA LA LISTA PENDIENTE
        btListPend = (Button) findViewById(R.id.bt_sc_verpend);        
        btListPend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(BuscarClientesActivity.this, SendCustomerActivity.class));
				// Closing this screen means Back from the pending list does not return to it.
				finish();
			}
		});
        
        //LÓGICA PARA LA BUSQUEDA POR DIRECCIÓN
        etDireccion = (EditText)findViewById(R.id.et_bc_direccion);
        etDireccion.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			// Every edit starts a new task that keeps the typed search text; onPreExecute reads
			// the new address.
			@Override
			public void afterTextChanged(Editable s) {
				// Restored text can arrive before onCreateOptionsMenu has created the search view.
				if(searchView != null) new FiltrarClientes().execute(searchView.getQuery().toString());
			}
		});
        
      //LÓGICA PARA LA BUSQUEDA POR UBIGEO
        btClearUbig = (Button) findViewById(R.id.bt_bc_clearubig);
        btClearUbig.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ubigeoSel is cleared before the rerun, so that search sends an empty district
				// code.
				ubigeoSel = null;
				acUbigeo.setText("");
				btClearUbig.setVisibility(View.GONE);
				new FiltrarClientes().execute(searchView.getQuery().toString());
			}
		});
        acUbigeo = (AutoCompleteTextView) findViewById(R.id.ac_bc_ubigeo);
        
        // Districts are loaded once, when the screen is created.
        ArrayList<Ubigeo> listaUbigeoById = RutaCTR.getALlDistrito(getApplicationContext());
        ArrayAdapter arrayUbigeo = new ArrayAdapter(
				this,
				android.R.layout.simple_spinner_dropdown_item, listaUbigeoById);		
		acUbigeo.setAdapter(arrayUbigeo);
		acUbigeo.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only a picked suggestion changes the filter; typing text without choosing one
				// leaves ubigeoSel as it was.
				ubigeoSel = (Ubigeo) parent.getItemAtPosition(position);
				if(searchView != null){
					new FiltrarClientes().execute(searchView.getQuery().toString());
				}
				acUbigeo.setTextSize(12.0f);
				btClearUbig.setVisibility(View.VISIBLE);
			}
		});           
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Guarda el menu para referencia posterior
        mMenu = menu;
 
        getMenuInflater().inflate(R.menu.activity_buscar_clientes, menu);

        // Obtiene una referencia al servicio Search Manager
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // After the mode item is checked below, seleccionarItem sets the hint and input type and
        // clears the query.
        searchView.setIconifiedByDefault(true);
      //Asignar evento query
        searchView.setOnQueryTextListener(new OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				
				// Whitespace-only text such as "  " clears the list instead of running a search.
				if (!newText.isEmpty() && newText.trim().length() > 0) {

		    		displayResults(newText);

		    	} else {
		    		
		    		// Limpia el listview
		    		mResultsListView.setAdapter(null);
		    	}
				return false;
			}
		});
        
        // If the stored mode is neither value, no mode item is checked and the view keeps its
        // default hint.
        if (mBuscarPor.equals("nombre")) {
        	
        	seleccionarItem(mMenu.findItem(R.id.buscarClientePorNombre));
        
        } else if (mBuscarPor.equals("codigo")) {
        	
        	seleccionarItem(mMenu.findItem(R.id.buscarClientePorCodigo));
        }
       
        // Expanding the action view on start puts the search field straight in front of the user.
        menu.findItem(R.id.search).expandActionView();
        return true;
    }
   
    /**
     * For "juan  perez" each space becomes %, giving "juan%%perez"; there is no trim first, so
     * leading and trailing spaces also become %.
     */
    private void displayResults(String query) {

    	// Los espacios se tratan como comodines en la búsqueda
    	query = query.replaceAll(" ", "%");
    	new FiltrarClientes().execute(query);
    }
    
    /**
     * Unchecks every checkable item and then checks the given one, so the mode items act like
     * radio buttons; it then applies the item's action.
     */
    public void seleccionarItem(MenuItem item) {
    	
    	if (item.isCheckable()) {
		    
		    for (int i = 0; i < mMenu.size(); i++) {
		    	
		    	if (mMenu.getItem(i).isCheckable()) {
		    	    mMenu.getItem(i).setChecked(false);
		    	}
		    }
		    
		    item.setChecked(true);
		}
    	
    	switch (item.getItemId()) {
    	
			case android.R.id.home:
							
	        	Intent intentHome = new Intent(this, HomeActivity.class);
            	// These flags reuse an existing HomeActivity and drop the activities above it
            	// instead of stacking a new copy.
            	intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            	startActivity(intentHome);
		        
		        
				break;
				
	    	case R.id.buscarClientePorCodigo:
	    		
	    		// Guarda en preference las preferencias de busqueda
	    		PREF_Busqueda.save(mPrefBusqueda, "codigo", null, null, false);
	    		
	    		mBuscarPor = "codigo";
	    		searchView.setQueryHint("Documento Cliente");
	    		// Clearing the query fires onQueryTextChange with empty text, which empties the
	    		// list.
	    		searchView.setQuery("", false);
	    		// Documents are searched with a numeric keyboard.
	    		searchView.setInputType(InputType.TYPE_CLASS_NUMBER);
	    		break;
	    		
	    	case R.id.buscarClientePorNombre:
	    		
	    		// Guarda en preference las preferencias de busqueda
	    		PREF_Busqueda.save(mPrefBusqueda, "nombre", null, null, false);
	    		
	    		mBuscarPor = "nombre";
	    		searchView.setQueryHint("Nombre Cliente");
	    		searchView.setQuery("", false);
	    		searchView.setInputType(InputType.TYPE_CLASS_TEXT);
	    		break;
    	}   	
    }

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

		// An order can only start when at least one article is registered; otherwise a toast is
		// shown and the screen stays open.
		boolean hasRegister = false;
		Cliente clienteSelected = (Cliente) adapter.getItemAtPosition(position);
		
		Usuario u = controller_db.getUserCurrent(getApplicationContext());
		// Valida si hay elementos registrados
		int cantElemTotal = ArticuloCTR.getCountArticulo(getApplicationContext());
		
		// Solo continúa si hay artículos registrados
		if (cantElemTotal > 0)
			hasRegister = true;
		
		if (hasRegister) {
			Log.d("QuickOrder", "Nro Artículos:" + cantElemTotal);
			// Guarda en pref el cliente que da inicio al pedido
			int nIdc = clienteSelected.getIdcliente();
			// For example, "Ana" and "Ruiz" become "Ana - Ruiz".
			String nNom = clienteSelected.getNombres() + " - " + clienteSelected.getApellidos();
			// Saves the customer id, display name and the current user's employee id with the
			// create-order action before the quotation screen opens.
			PREF_Pedido_EnCurso.save(mPrefPedidoEnCurso, nIdc, nNom, 0, u.getIdempleado(), Constants.ACCION_CREAR_PEDIDO);
			
			// Abre el activity de cotización
			Intent goCotiza = new Intent(this, CotizacionActivity.class);				
			startActivity(goCotiza);			
			// Finishing here keeps this search screen off the back stack once the order has
			// started.
			finish();		
		}
		else {
			
			Toast.makeText(this, "No hay artículos para listar.", Toast.LENGTH_SHORT).show();
		}		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    	default:
	    		// Every item, home included, goes through seleccionarItem before the default
	    		// handling.
	    		seleccionarItem(item);
	    		return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {

	    if (v.getId() == R.id.resultadosClientesListView) {

	        AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
	        // info.position indexes listaCl, which onPostExecute set along with the adapter.
	        menu.setHeaderTitle(listaCl.get(info.position).getNombres());
	        
	        String[] menuItems = getResources().getStringArray(R.array.am_search_cl);
	        for (int i = 0; i<menuItems.length; i++) {
	            // Item ids are the array indices 0..n-1, which onContextItemSelected matches by
	            // number.
	            menu.add(Menu.NONE, i, i, menuItems[i]);
	        }
	    }
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
	    int menuItemIndex = item.getItemId();
	    
	    Cliente clEdit = listaCl.get(info.position);
	    switch(menuItemIndex){
	    // Index 0 edits the customer and closes the search.
	    case 0:
	    	startActivity(new Intent(this, ClienteActivity.class).putExtra("clienteEdit", clEdit));
	    	finish();
	    	break;
	    // Index 1 shows the customer's info and keeps this screen on the back stack, so Back
	    // returns here.
	    case 1:
	    	startActivity(new Intent(this, InfoClienteActivity.class).putExtra("clienteEdit", clEdit));
	    	break;
	    // Index 2 opens deposits under the extra key "clienteSelect" rather than "clienteEdit",
	    // and closes the search.
	    case 2:
	    	startActivity(new Intent(this, DepositoActivity.class).putExtra("clienteSelect", clEdit));
	    	finish();
	    	break;
	    default:
	    	break;
	    }
	    return true;
	    
	  }
		  
	/**
	 * Runs the client query off the UI thread. It reads rutaSel, ubigeoSel and the address field
	 * (on the UI thread, as it starts) when it runs, so the latest route, district and address
	 * selections apply to every search.
	 */
	class FiltrarClientes extends AsyncTask<String, Void, ArrayList<Cliente>>{

		String direccion;

		@Override
		protected void onPreExecute() {
			// The address is read on the UI thread before the background work starts.
			direccion = etDireccion.getText().toString();
		}

		@Override
		protected ArrayList<Cliente> doInBackground(String... params) {
			// Lower-cases the query with the device locale and then applies NFC, so an accent
			// typed as a separate combining mark matches the precomposed letter.
			String query = Normalizer.normalize(params[0].toLowerCase(Locale.getDefault()), Normalizer.Form.NFC);
			String codDistrito ="";
			// With no district picked, an empty district code is sent.
			if(ubigeoSel != null){
				codDistrito = ubigeoSel.getCodDistrito();
			}
			return ClienteCTR.getClientByInfo(
					getApplicationContext(), 
					rutaSel.getIdruta(),
					query,
					direccion,
					codDistrito);
		}		
	    
		@Override
	    protected void onPostExecute(ArrayList<Cliente> result) {
			// A null result leaves the previous list and listaCl unchanged.
			if (result != null) {
				// Also kept in listaCl, set with the adapter, because the context menu picks a
				// client by list position.
				listaCl = result;

	        	final AdapterCustomersL adaptadorCli = new AdapterCustomersL(BuscarClientesActivity.this, result);
	            mResultsListView.setAdapter(adaptadorCli);
	            // Registering after each result enables the long-press menu once a list is
	            // showing.
	            registerForContextMenu(mResultsListView);
	        }  
		}

	}
}
