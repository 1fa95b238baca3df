/*
 * Shows an in-progress quotation and lets the user edit it, confirm it or discard it. The customer
 * id, the action (create or modify) and the saved quotation id come from the "prefPedidoEnCurso"
 * shared preferences, which other screens also change through PREF_Pedido_EnCurso. onCreate wires
 * the views and starts a background read of the header and lines; the result fills the address
 * spinner selection, the line list and the totals. The context menu edits or removes one line, and
 * the options menu adds articles or deletes the quotation. Back, confirm and delete each end by
 * clearing those preferences and finishing.
 */
package com.norvovio.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovio.bean.Cliente;
import com.norvovio.bean.CotDetalle;
import com.norvovio.bean.Cotizacion;
import com.norvovio.bean.Direccion;
import com.norvovio.bean.Funciones;
import com.norvovio.bean.PedidoDetalle;
import com.norvovio.localstorage.ArticuloCTR;
import com.norvovio.localstorage.ClienteCTR;
import com.norvovio.localstorage.PedidoCTR;
import com.norvovio.util.Constants;
import com.norvovio.util.util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The single onClick handler serves the confirm button and both customer buttons, switching on the
 * clicked view's id.
 */
public class CotizacionActivity extends Activity implements View.OnClickListener {

	private Button mConfirmarButton;
	private ListView mDetallePedidoListView;
	/**
	 * Read from the "idcotizacion" preference. A value of 0 means nothing is stored yet, so no
	 * lines are loaded and the back and confirm paths treat the quotation as empty.
	 */
	private int mPedidoId;
	private TextView mClienteTextView;
	private TextView mTotalPedidoTextView, mTotalBrutoTextView;
	/**
	 * Lines from the last load, in list order. Context-menu positions, the row colouring in the
	 * adapter and deletePedido all index into it, so it must stay aligned with mData.
	 */
	private ArrayList<CotDetalle> mDetallePedido; 
	private SharedPreferences mPrefPedidoEnCurso;
	private SimpleAdapter mDetalleAdapter;
	private String mSimboloMoneda;
	/**
	 * Read from "accionPedidoCliente" and defaulting to create. It decides whether back, confirm
	 * and delete take the create path or the modify path.
	 */
	private int mAccion;
	/**
	 * Filled by onResume and left null if the customer has no stored addresses. When it has
	 * entries, it is the spinner's data, with a first entry of id -1 for the customer's own
	 * address.
	 */
	ArrayList<Direccion> lstDirecciones;
	private ImageButton btChangeClient;
	private TextView mDireccionCliente;
	private Spinner spDirecciones;
	private ImageButton btEditClient; 
	private Switch swEnviarSist;
	/**
	 * Points to the most recently created instance and is set in onCreate. getInstance returns
	 * null until then.
	 */
	static CotizacionActivity act_cotizacion;
	/**
	 * One row map per entry of mDetallePedido, in the same order, used as the SimpleAdapter's
	 * data.
	 */
	private ArrayList<HashMap<String, String>> mData = null;
	
	public static CotizacionActivity getInstance() {
		return act_cotizacion;
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
				
		// Runs on every return to the screen, so the label and addresses show the data stored
		// after ClienteActivity or SearchCustomerActivity. It replaces the "[id] name" text that
		// mostrarPedido wrote with the RUC form.
		int idcliente = mPrefPedidoEnCurso.getInt("idcliente", 0);
		Cliente cli = ClienteCTR.getClientById(getApplicationContext(), idcliente );
		mClienteTextView.setText("[" + cli.getRuc() + "] " + cli.getNombres());
		
		lstDirecciones = ClienteCTR.getAdressByClient(getApplicationContext(),idcliente);
		if(lstDirecciones != null && lstDirecciones.size() > 0){
			mDireccionCliente.setVisibility(View.GONE);
			spDirecciones.setVisibility(View.VISIBLE);
			// Position 0 is always the customer's own address, with id -1. getIndexSpinner falls
			// back to that entry when no match is found.
			lstDirecciones.add(0, new Direccion(-1, cli.getIdcliente(),
					cli.getDireccion(), "", "S"));
			// A new adapter is built on each resume. The earlier choice is matched back by
			// toString text, ignoring case, so two addresses with the same text restore to the
			// first one.
			ArrayAdapter<Direccion> adapter = new ArrayAdapter<Direccion>(this, R.layout.it_sp_direcciones, lstDirecciones);
			// The address chosen before leaving the screen stays chosen.
			Object anterior = spDirecciones.getSelectedItem();
			spDirecciones.setAdapter(adapter);
			if(anterior != null) spDirecciones.setSelection(getIndexSpinner(spDirecciones, anterior.toString()));
		}else{
			mDireccionCliente.setVisibility(View.VISIBLE);
			spDirecciones.setVisibility(View.GONE);
			mDireccionCliente.setText(cli.getDireccion());
		}			
	}
	
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);		
		try {
			// If any step in this block throws, its message is shown and the remaining setup is
			// skipped.
			setContentView(R.layout.ly_cotizacion);
			act_cotizacion = this;
			
			RelativeLayout rl = (RelativeLayout)findViewById(R.id.cabeceraPedido);
			mClienteTextView = (TextView)findViewById(R.id.clientePedidoLabel);
			mTotalPedidoTextView = (TextView)findViewById(R.id.totalPedidoCliente);
			mTotalBrutoTextView = (TextView)findViewById(R.id.totalBrutoClienteTextView);
			mDetallePedidoListView = (ListView)findViewById(R.id.detallePedidoListView);
			mConfirmarButton = (Button)findViewById(R.id.confirmarPedidoButton);
			// Stays disabled until mostrarDetalle finds at least one row.
			mConfirmarButton.setEnabled(false);
			mDireccionCliente = (TextView)findViewById(R.id.tv_direccion_cl);
			spDirecciones = (Spinner)findViewById(R.id.sp_direcciones_cl);
			swEnviarSist = (Switch)findViewById(R.id.sw_enviarsist_ct);
			
			registerForContextMenu(mDetallePedidoListView);
			// The header layout is registered too, but onCreateContextMenu adds items only for the
			// detail list.
			registerForContextMenu(rl);
	
			mConfirmarButton.setOnClickListener(this);
			
			btEditClient = (ImageButton)findViewById(R.id.bt_ct_editcli);
			btEditClient.setOnClickListener(this);
		
			// Keys used here are idcliente, accionPedidoCliente, idcotizacion and
			// clienteRazonSocial.
			mPrefPedidoEnCurso = getSharedPreferences("prefPedidoEnCurso", MODE_PRIVATE);
			
			Cliente cli = new Cliente();
			int idcliente = mPrefPedidoEnCurso.getInt("idcliente", 0);
			mAccion = mPrefPedidoEnCurso.getInt("accionPedidoCliente", Constants.ACCION_CREAR_PEDIDO);
			
			// Recuperar y mostrar datos del cliente
			cli = ClienteCTR.getClientById(getApplicationContext(), idcliente );
			mClienteTextView.setText("[" + cli.getRuc() + "] " + cli.getNombres());
			
			// The change-customer button gets its listener and becomes visible only in modify
			// mode.
			if (mAccion == Constants.ACCION_MODIFICAR_PEDIDO) {
				// Además muestra opción para cambiar el cliente del pedido por otro diferente
				btChangeClient = (ImageButton)findViewById(R.id.bt_ct_changeclient);
				btChangeClient.setOnClickListener(this);
				btChangeClient.setVisibility(View.VISIBLE);
			}
			mPedidoId = mPrefPedidoEnCurso.getInt("idcotizacion", 0);
			getActionBar().setDisplayHomeAsUpEnabled(true);			
			getActionBar().setTitle(R.string.title_activity_cotizacion);
			
			// The currency prefix is fixed and placed before every price and total.
			mSimboloMoneda = "S/. ";
			
			mostrarPedido();
			
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		
	}
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
	  // Item ids are the array indexes 0..n-1. onContextItemSelected reads 0 as edit and 1 as
	  // remove, so the order of R.array.menu_pedido matters.
	  switch(v.getId()) {
	  case R.id.detallePedidoListView:
	    menu.setHeaderTitle(R.string.menu_pedido_titulo);
	    String[] menuItems = getResources().getStringArray(R.array.menu_pedido);
	    for (int i = 0; i<menuItems.length; i++) {
	      menu.add(Menu.NONE, i, i, menuItems[i]);
	    }
	    break;
	  }
	}
	
	
	/**
	 * Opción elegida en el menú contextual del detalle
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The cast holds because menu items are added only for the ListView, whose info is an
		// AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo aInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
      int mnuItem = item.getItemId();
      // El mnuItem 0 edita el artículo y el 1 lo quita del pedido
     
      // Aqui basta con saber cual es el indice de la lista
      // no es necesario saber el id del item seleccionado
      // porque el la lista de java se indexa de forma automática
      CotDetalle itemPedido = mDetallePedido.get(aInfo.position);
      switch (mnuItem) {
      case 0:
          // Opens the article editor with this line's item id and finishes this screen, so it is
          // rebuilt from the preferences when shown again.
          startActivity(new Intent(this, AgregarArticuloPedidoActivity.class).putExtra("accionArticulo", AgregarArticuloPedidoActivity.ACCION_EDITAR).putExtra("idItem", itemPedido.getItemId()));
          finish();
          break;
      case 1:
          // Quitar el articulo del pedido
          deletePedido(itemPedido, aInfo.position);
          break;
      }            
      return true;
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_pedido_cliente, menu);
		return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Cancelar Modificacion o Pedido
		case android.R.id.home:
			// Same path as onBackPressed.
			if (mAccion == Constants.ACCION_CREAR_PEDIDO) {
				volverVerificandoCancelacionPedido();				
			} else if (mAccion == Constants.ACCION_MODIFICAR_PEDIDO) {
				volverVerificandoCancelacionModificacion();
			}
			return true;
			
		case R.id.menuAddArticulo:	
			// Before leaving, the chosen address id and the send flag are saved to the
			// preferences. This happens only when the address list has entries, since only then is
			// the spinner's item a Direccion.
			if(lstDirecciones.size() > 0){
				int iddireccion = ((Direccion)spDirecciones.getSelectedItem()).getIddireccion();
				int marcaenvio = swEnviarSist.isChecked() ? 1 : 0;
				PREF_Pedido_EnCurso.setIdDireccion(mPrefPedidoEnCurso, iddireccion);
				PREF_Pedido_EnCurso.setMarcaEnvio(mPrefPedidoEnCurso, marcaenvio);
			}
			
			// This screen finishes, and the search screen gets the quotation id as the "mPedidoId"
			// extra.
			startActivity(new Intent(this, BuscarArticuloActivity.class).putExtra("mPedidoId", mPedidoId));
			finish();
			return true;
		
		// Eliminar Cotizacion
		case R.id.menuRemovePedido:
			// With an empty list the menu item does nothing, but it still counts as handled.
			if(mDetallePedidoListView.getCount() >= 1 ){
				new AlertDialog.Builder(this)
					.setTitle("Confirmación")
					.setMessage("¿Realmente desea eliminar la cotización?")
					.setPositiveButton("Si", new DialogInterface.OnClickListener() {
				       public void onClick(DialogInterface dialog, int whichButton) {
				    	   dialog.cancel();
				    	   int idpedido = mPrefPedidoEnCurso.getInt("idcotizacion", 0);
				    	   int idcliente = mPrefPedidoEnCurso.getInt("idcliente", 0);
							// The whole quotation is deleted using both ids. Only a true result
							// clears the preferences and closes the screen.
							if(PedidoCTR.deletePedido(getApplicationContext(), idpedido, idcliente))
								FinalizarEliminacion();
				       }
				    })
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
				       public void onClick(DialogInterface dialog, int whichButton) {
				    	   dialog.cancel();
				       }
				    })
					.setIcon(android.R.drawable.ic_dialog_alert)
					.show();
			}			
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	
	/**
	 * Vuelve verificando si hay una modificación en curso
	 * que deba cancelarse
	 */
	private void volverVerificandoCancelacionModificacion() {
		// In modify mode the user is asked to confirm only when a stored quotation has rows. For
		// example, with mPedidoId 0 the preferences are cleared and the screen closes at once.
		int cantidad = mDetallePedidoListView.getCount();
		if (mPedidoId > 0 && cantidad > 0) {
			cancelarModificacion(mPedidoId);
		} else {
			PREF_Pedido_EnCurso.remove(mPrefPedidoEnCurso);
			finish();
		}					
	}
	

	/**
	 * Vuelve verificando si hay una cotización nueva en curso
	 * que deba cancelarse
	 */
	private void volverVerificandoCancelacionPedido() {
		// Same check for a new quotation, but confirming here deletes the stored quotation instead
		// of restoring it.
		int cantidad = mDetallePedidoListView.getCount();
		if (mPedidoId > 0 && cantidad > 0) {
			cancelarPedido(mPedidoId);
		} else {
			PREF_Pedido_EnCurso.remove(mPrefPedidoEnCurso);
			finish();
		}					
	}
	
	private void cancelarModificacion(final int idPedido){
		new AlertDialog.Builder(this)
			.setTitle("Cancelar Modificación")
			.setMessage("Está a punto de cancelar la modificación de la cotización. ¿Desea continuar?")
			.setPositiveButton("Si", new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int whichButton) {
		    	   dialog.cancel();
		    	   try {
					// Only when the stored lines are restored are the preferences cleared and the
					// send screen opened. On false the dialog closes and this screen stays.
					if (PedidoCTR.restoreDetalleActual(getApplicationContext(), idPedido)) {
						PREF_Pedido_EnCurso.remove(mPrefPedidoEnCurso);
						finish();
						startActivity( new Intent(CotizacionActivity.this, SendCotizActivity.class) );
					}
				} catch (Exception e) {
					Toast.makeText(CotizacionActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
		       }
		    })
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int whichButton) {
		    	   dialog.cancel();
		       }
		    })
			.setIcon(android.R.drawable.ic_dialog_alert)
			.show();
	}
	
	private void cancelarPedido(final int idPedido){
		
		new AlertDialog.Builder(this)
			.setTitle("Cancelar Cotización")
			.setMessage("Se eliminará permanentemente la cotización en curso. ¿Desea continuar?")
			.setPositiveButton("Si", new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int whichButton) {
		    	   dialog.cancel();
		    	   try {
	    			   int idCliente = mPrefPedidoEnCurso.getInt("idcliente", 0);
		    		   // On success the screen just finishes, with no further screen started from
		    		   // here.
		    		   if (PedidoCTR.deletePedido(getApplicationContext(),idPedido,idCliente)) {
		    			   PREF_Pedido_EnCurso.remove(mPrefPedidoEnCurso);
		    			   finish();
		    		   }
				} catch (Exception e) {
					Toast.makeText(CotizacionActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
		       }
		    })
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int whichButton) {
		    	   dialog.cancel();
		       }
		    })
			.setIcon(android.R.drawable.ic_dialog_alert)
			.show();
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirmarPedidoButton:
			// The click does nothing unless both a stored quotation id and a customer id are
			// positive. finish runs only if confirming did not throw.
			if(mPedidoId > 0 && mPrefPedidoEnCurso.getInt("idcliente",0) > 0)
				try {
					confirmarRegistroPedido();
					finish();					
				} catch (Exception e) {
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}		
				break;
			
		case R.id.bt_ct_editcli:
			int idCliente = mPrefPedidoEnCurso.getInt("idcliente", 0);
			// Recuperar datos del cliente para su edición
			Cliente cliente = ClienteCTR.getClientById(getApplicationContext(), idCliente);
			// The id is set on the loaded Cliente before it is passed as the "clienteEdit" extra.
			cliente.setIdcliente(idCliente);
			Intent intent = new Intent(this, ClienteActivity.class).putExtra("clienteEdit", cliente);
			startActivity(intent);
			break;
			
		case R.id.bt_ct_changeclient:
			// Passes the change-customer action and the current quotation id to the customer
			// search.
			startActivity(new Intent(this, SearchCustomerActivity.class)
			.putExtra("accion", Constants.ACCION_CAMBIAR_CLIENTE)
			.putExtra("idCotizacionEdit", mPedidoId));
			break;
			
		default:
			break;
		}
		
	}

	public void confirmarRegistroPedido() {
		// Stays 0 when there is no address list. Choosing the first spinner entry sends -1, the
		// customer's own address.
		int IdDireccion = 0;
		if(lstDirecciones.size() > 0)
			IdDireccion = ((Direccion)spDirecciones.getSelectedItem()).getIddireccion();
		
		int MarcaEnvio = swEnviarSist.isChecked() ? 1 : 0;
		// Because of short-circuit evaluation, each confirm call runs only for its matching
		// action. Its success toast and next screen depend on it returning true.
		if (mAccion == Constants.ACCION_CREAR_PEDIDO
				&& PedidoCTR.confirmPedido(getApplicationContext(), mPedidoId, IdDireccion,MarcaEnvio)) {
			Toast.makeText(this, "Cotización almacenada correctamente", 
					Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, BuscarClientesActivity.class));
		} 			
		if(mAccion == Constants.ACCION_MODIFICAR_PEDIDO
				&& PedidoCTR.confirmarDetalleNuevo(getApplicationContext(), mPedidoId, IdDireccion,MarcaEnvio)) {
			Toast.makeText(this, "Cotización modificada correctamente", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, SendCotizActivity.class));
		}
		// The in-progress preferences are cleared once confirming has run without an error,
		// whichever branch it took.
		PREF_Pedido_EnCurso.remove(mPrefPedidoEnCurso);
		// Runs after the preferences are cleared, whatever either confirm call returned.
		ArticuloCTR.setDefaultDataTemp(getApplicationContext());			
	}
	
	private void mostrarCabecera(Cotizacion pedCabecera){
		// A marcaenvio of 1 turns the switch on. Any other value turns it off.
		swEnviarSist.setChecked(pedCabecera.getMarcaenvio() == 1 ? true : false);
		String direccion = "";
		// Reads lstDirecciones, which onResume fills. If no id matches, direccion stays empty and
		// the spinner goes to position 0; for example, a header iddireccion of -1 selects the
		// customer's own address.
		for(Direccion dir : lstDirecciones){
			if(dir.getIddireccion() == pedCabecera.getIddireccion()) {
				direccion = dir.toString();
				break;
			}
		}		
		spDirecciones.setSelection(getIndexSpinner(spDirecciones,direccion));
	}
	
	
    /**
     * Linear search comparing each item's toString with myString, ignoring case. The first match
     * wins, and the result is 0 when nothing matches.
     */
    private int getIndexSpinner(Spinner spinner, String myString)
    {
       int index = 0;
       for (int i=0;i<spinner.getCount();i++){
           if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)){
              index = i;
              break;
           }
       }
       return index;
    }
	
	@SuppressWarnings("unchecked")
	private void mostrarDetalle(ArrayList<CotDetalle> detallePedidos){
		
		// The new list replaces the old one, and mData is rebuilt from scratch to keep both in
		// step.
		mDetallePedido = detallePedidos;
		mData = new ArrayList<HashMap<String, String>>();
	
		double valorTotalDelPedido = 0.00;
		double valorImporte = 0.00;
		String[] from;
		int[] to;
		int i = 1;
		
		for (CotDetalle itemPedido : mDetallePedido) {			
 
            HashMap<String, String> map = new HashMap<String, String>();
            // Rows are numbered from 1, so the third line reads "3 - " followed by its
            // description.
            map.put("descripcion", i +" - "+itemPedido.getArticuloDescripcion());
            map.put("cantidadPedida", Funciones.getFormattedNumber(itemPedido.getCantidad(), "0.00"));
            map.put("unidadMedida", itemPedido.getUnidadDesc());
            
            Log.d("QuickOrder", "IdItem: "+itemPedido.getItemId() +" precio unidad :"+itemPedido.getPrecio());
 
            map.put("precioUnitario", mSimboloMoneda+Funciones.getFormattedNumber(itemPedido.getPrecio(), "#,##0.00"));
            map.put("importe", mSimboloMoneda+Funciones.getFormattedNumber(itemPedido.getImporte(), "#,##0.00"));
            
            Log.d("QuickOrder", "IdItem: "+itemPedido.getItemId() +" importe :"+itemPedido.getImporte());

			// Both running sums add the same importe, so the total and the gross labels always
			// show the same figure. For example, lines of 10.00 and 5.50 give 15.50 in both.
			valorImporte += itemPedido.getImporte();

            valorTotalDelPedido += itemPedido.getImporte();

            i++;
            mData.add(map);

		}
		
			
		from = new String[] { "descripcion", "cantidadPedida", "unidadMedida", "precioUnitario", "importe"};

        to = new int[] { R.id.itemArticuloDescTextView, R.id.itemCantidadPedidaTextView, 
            		R.id.itemUnidadMedidaTextView, R.id.itemPrecioUnitarioTextView, 
            		R.id.itemImporteTextView };		
         
        // getView is overridden so each row can be coloured from its CotDetalle.
        mDetalleAdapter = new SimpleAdapter(CotizacionActivity.this, mData, 
            	R.layout.pedido_detalle_item, from, to) {
            	             	
        	
     	@Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
                // position indexes mDetallePedido directly, which only works while it matches
                // mData row for row. Rows with price 0 or less are highlighted, and the else
                // branch resets recycled rows that were highlighted before.
                View row = super.getView(position, convertView, parent);//let the adapter handle setting up the row views
                // Resalta los artículos sin precio
                if(mDetallePedido.get(position).getPrecio() <=0.0)
                	row.setBackgroundColor(Color.parseColor("#FAB6CD"));
                else
                	row.setBackgroundColor(Color.WHITE); //default color

                return row;
        
            }
         
        };
		mDetallePedidoListView.setAdapter(mDetalleAdapter);
		mDetalleAdapter.notifyDataSetChanged();
		
		mTotalPedidoTextView.setText(mSimboloMoneda+Funciones.getFormattedNumber(valorImporte, "#,##0.00"));
		mTotalBrutoTextView.setText(mSimboloMoneda+Funciones.getFormattedNumber(valorTotalDelPedido, "#,##0.00"));
		
		// This only enables the button. Nothing here disables it again.
		if (mDetallePedidoListView.getCount() > 0) {
			mConfirmarButton.setEnabled(true);
		}

	}
	

	/**
	 * Clears the preferences first. In create mode it then opens the customer search; in modify
	 * mode it only closes.
	 */
	private void FinalizarEliminacion() {
		PREF_Pedido_EnCurso.remove(mPrefPedidoEnCurso);
		
		Toast.makeText(this, "Cotización eliminada correctamente.",
				Toast.LENGTH_SHORT).show();
		
		// Si se elimina desde Pedido Nuevo el pedido
		if (mAccion == Constants.ACCION_CREAR_PEDIDO) {
			startActivity( new Intent(this, BuscarClientesActivity.class) );
		}
		finish();
	}

	
	/**
	 * Reads the header and lines off the UI thread. doInBackground returns either a PedidoDetalle
	 * or the caught exception, and onPostExecute branches on the type on the UI thread.
	 */
	class doLeerCabeceraDetallePedido extends AsyncTask<Integer, Void, Object> {

		@Override
		protected Object doInBackground(Integer... params) {
			
			PedidoDetalle pedidoDetalle = null;
			int idPedido = params[0];
			ArrayList<Cotizacion> lstCot;
            try
            {
				pedidoDetalle = new PedidoDetalle();
				// Recuperar campos de la cabecera de pedido
				
				lstCot = PedidoCTR.getPedidosByIds(getApplicationContext(), String.valueOf(idPedido));
				ArrayList<CotDetalle> cot = PedidoCTR.getItemsByIdPedido(getApplicationContext(), idPedido);
				pedidoDetalle.setPedidoCabecera(lstCot.get(0));
				
				// Recuperar campos del detalle del pedido
				pedidoDetalle.setPedidoDetalle(cot);
			} catch (Exception e) {
	            return e;
			}			
			return pedidoDetalle;
		}
		
		
		@Override
		protected void onPostExecute(Object result) {	
			
            if(result instanceof PedidoDetalle)
            {
            	PedidoDetalle pd = (PedidoDetalle) result;
            	// The header is shown before the lines. The spinner selection needs
            	// lstDirecciones, not the detail list.
            	CotizacionActivity.this.mostrarCabecera(pd.getPedidoCabecera());
            	CotizacionActivity.this.mostrarDetalle(pd.getPedidoDetalle());
            } else if(result instanceof Exception){
            	// Failures reach the user only as this long toast and a debug log line. The list
            	// and totals stay as they were.
            	String error = "Error al recuperar pedido : " + ((Exception)result).getMessage();
            	Log.d("QuickOrder", error);
            	Toast.makeText(CotizacionActivity.this, error, Toast.LENGTH_LONG).show();
            }
		}
		
	}
	
	
	/**
	 * Puts the preference id and name in the label. Without a stored id, no load starts, totals
	 * read zero and confirm stays disabled.
	 */
	private void mostrarPedido() {
		int idCliente = mPrefPedidoEnCurso.getInt("idcliente", 0);
		String clienteNombre = mPrefPedidoEnCurso.getString("clienteRazonSocial", "");
		mClienteTextView.setText("["+idCliente+"] " + clienteNombre);
		
        if (mPedidoId > 0)
        {
	        new doLeerCabeceraDetallePedido().execute(mPedidoId);
        } else {           
            mSimboloMoneda = "S/. ";
            mTotalPedidoTextView.setText(mSimboloMoneda + "0.00");
            mTotalBrutoTextView.setText(mSimboloMoneda + "0.00");
        }		
	}
	

	private void deletePedido(
		final CotDetalle itemPedido, 
		final int index){
		// The row count is taken when the dialog is built, before any row is removed.
		final int countItemsPedido = mDetallePedidoListView.getCount();
		new AlertDialog.Builder(this)
			.setTitle("Confirmación")
			.setMessage("¿Realmente desea quitar el artículo del pedido?")
			.setPositiveButton("Si", new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int whichButton) {
		    	   dialog.cancel();	
		    	   try {
	    				// In create mode, removing the only remaining row deletes no single line;
	    				// it goes to the cancel-quotation path instead, which offers to delete
	    				// everything when an id exists. In modify mode the line is deleted even if
	    				// it is the last.
	    				if (mAccion != Constants.ACCION_MODIFICAR_PEDIDO && countItemsPedido <= 1)
	    				{
	                    	// Al eliminar el item del pedido y haber quedado el pedido sin items
	                    	// se solicita la cancelación del pedido
	    					volverVerificandoCancelacionPedido();
	                    } else { 
		    				// La eliminación del ítem se hace por el Id de pedido_detalle
		    				if (PedidoCTR.deleteItemPedido(getApplicationContext(), itemPedido.getItemId()) > 0) {
		                    	double valorTotalDelPedido = 0.00;
				    			double valorImpuesto = 0.00;
								for (int i = 0; i < mDetallePedido.size(); i++) {
									valorTotalDelPedido += mDetallePedido.get(i).getCantidad() * mDetallePedido.get(i).getPrecio();
								}
								
								double importe = valorTotalDelPedido - valorImpuesto  - itemPedido.getImporte();
			                	double importeBruto = valorTotalDelPedido - itemPedido.getImporte();
			                	
								mTotalPedidoTextView.setText(mSimboloMoneda + util.roundDoubleString(importe));
								mTotalBrutoTextView.setText(mSimboloMoneda + util.roundDoubleString(importeBruto));
					            // Al eliminar el item del pedido quitar el item de la grilla
								mDetallePedido.remove(index);
								mData.remove(index);
								mDetalleAdapter.notifyDataSetChanged();		
								Toast.makeText(CotizacionActivity.this, "Artículo eliminado con éxito", Toast.LENGTH_SHORT).show();
						   }			
		    		}
		    	} catch (Exception e) {
					Toast.makeText(CotizacionActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
					
				}
		       }
		    })
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int whichButton) {
		    	   dialog.cancel();
		       }
		    })
			.setIcon(android.R.drawable.ic_dialog_alert)
			.show();				
	}
	
	
	
	/**
	 * super is not called, so Back leaves only through the two checks. If mAccion matches neither
	 * constant, Back does nothing.
	 */
	@Override
	public void onBackPressed() {
		if (mAccion == Constants.ACCION_CREAR_PEDIDO) {
			volverVerificandoCancelacionPedido();				
		} else if (mAccion == Constants.ACCION_MODIFICAR_PEDIDO) {
			volverVerificandoCancelacionModificacion();
		}
	}

}
