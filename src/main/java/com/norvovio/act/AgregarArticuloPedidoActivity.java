/*
 * Lets the user add an article to the quotation in progress, or edit one of its lines, and saves
 * the change to local storage. The intent's idItem is an article id when adding and a line id when
 * editing, and it decides whether the form is filled from the article or from the stored line. The
 * shared "prefPedidoEnCurso" preferences carry the quotation id, customer, address and shipping
 * mark between screens. If no quotation id is stored yet, the first added article creates the
 * quotation header together with its line. Each completed save attempt ends with a toast and a
 * jump to CotizacionActivity. Up may delete the quotation or discard new lines after confirmation,
 * while Back returns to article search.
 */
package com.norvovio.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovio.bean.Articulo;
import com.norvovio.bean.CotDetalle;
import com.norvovio.bean.Cotizacion;
import com.norvovio.bean.Funciones;
import com.norvovio.bean.NumberInputFilter;
import com.norvovio.bean.PresentacionArt;
import com.norvovio.localstorage.ArticuloCTR;
import com.norvovio.localstorage.HistorialCTR;
import com.norvovio.localstorage.PedidoCTR;
import com.norvovio.localstorage.controller_db;
import com.norvovio.util.Constants;
import com.norvovio.util.util;

import java.util.ArrayList;
import java.util.List;

public class AgregarArticuloPedidoActivity extends Activity implements View.OnClickListener{
	private EditText mArtPrecioUnitarioEditText, mArtCantidadPedidaEditText;
	private TextView mArtDescripcionTextView, mArtUnidadMedidaTextView, mArtCostoTextView;		
	private Articulo mArticulo;
	/**
	 * mIdItem holds an article id in add mode and a quotation line id in edit mode; mAccion
	 * chooses between the two.
	 */
	private int mIdItem, mAccion;
	private SharedPreferences mPrefPedidoEnCurso;
	private Spinner ListaUM;
	/**
	 * Passed to insertOrEditItemPedido when a line is added to an existing quotation; onCreate
	 * sets it to 1 and nothing here changes it.
	 */
	private int mEditarPrecio;
	/**
	 * Read from preferences, defaulting to the modify action; onOptionsItemSelected uses it to
	 * choose which cancellation path Up takes.
	 */
	private int mAccionCotizacion;
	
	public static final int 
		ACCION_AGREGAR = 1,
		ACCION_EDITAR  = 2;
	
	/**
	 * isFormValid fills these two fields and the failure branch of onClick consumes them, so they
	 * only hold state between those two calls.
	 */
	private ArrayList<String> mErrorMessages;
	private EditText mControlToFocused;

	/**
	 * Snapshot of the quotation id taken at the end of onCreate; only the Up navigation paths use
	 * it, while onClick reads the id again at click time.
	 */
	private int mPedidoId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agregar_articulo_pedido);	
				
		mErrorMessages = new ArrayList<String>();
		mControlToFocused = null;
		
		mPrefPedidoEnCurso = getSharedPreferences("prefPedidoEnCurso", Context.MODE_PRIVATE);
		mArtDescripcionTextView = (TextView) findViewById(R.id.articuloDescripcionTextView);
		mArtDescripcionTextView.setMovementMethod(new ScrollingMovementMethod());
		mArtPrecioUnitarioEditText = (EditText) findViewById(R.id.articuloPrecioUnitarioEditText);
		mArtUnidadMedidaTextView = (TextView) findViewById(R.id.articuloUnidadMedidaTextView);
		mArtCantidadPedidaEditText = (EditText) findViewById(R.id.articuloCantidadPedidaEditText);
		Button agregarArticuloButton = (Button) findViewById(R.id.agregarArticuloButton);
		mArtCostoTextView = (TextView) findViewById(R.id.articuloCostoTextView);
		
		agregarArticuloButton.setOnClickListener(this);
		mArtCantidadPedidaEditText.setFilters(new InputFilter[]{ new NumberInputFilter(8,3) });

		ListaUM= (Spinner) findViewById(R.id.sp_unimed);

		
		mEditarPrecio = 1;
		mArtPrecioUnitarioEditText.setEnabled(true);
		mArtPrecioUnitarioEditText.setFilters(new InputFilter[]{ new NumberInputFilter(9,4) });

				
		Intent intent = this.getIntent();
		
		/*Recuperamos los datos enviados por el Intent*/
		mIdItem = intent.getIntExtra("idItem", 0);
		// A missing extra falls back to add mode.
		mAccion = intent.getIntExtra("accionArticulo", AgregarArticuloPedidoActivity.ACCION_AGREGAR);
		mAccionCotizacion = mPrefPedidoEnCurso.getInt("accionPedidoCliente", Constants.ACCION_MODIFICAR_PEDIDO);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		/*Preguntamos cual es la accion a realizar*/
		if(mAccion == ACCION_AGREGAR){			
			mArticulo = ArticuloCTR.getArticulo(getApplicationContext(), mIdItem);			
			agregarArticuloButton.setText(R.string.agregar_button);			
			mostrarArticulo(mArticulo);
		}else if(mAccion == ACCION_EDITAR){
			// The article is looked up through the line's idarticulo, so isFormValid compares the
			// typed price with the article's current cost, not with a cost stored on the line.
			CotDetalle itemPedido = PedidoCTR.getItemPedido(getApplicationContext(), mIdItem);
			mArticulo = ArticuloCTR.getArticulo(getApplicationContext(), itemPedido.getIdarticulo());
			agregarArticuloButton.setText(R.string.guardar_button);	
			mostrarItemPedido(itemPedido);
		}

        // The list is created empty just above, so the size check passes and the spinner always
        // gets exactly one presentation, built from the loaded article's prices, cost, hidden
        // price and unit.
        List<PresentacionArt> listamemoria = new ArrayList<PresentacionArt>();
		if( listamemoria.size()==0)
			listamemoria .add(0,new PresentacionArt(
					0,mArticulo.getIdarticulo(),0,0,
					mArticulo.getPreciocontado(),mArticulo.getPreciocontado(),
					mArticulo.getCosto(),
					mArticulo.getPreciooculto(),
					mArticulo.getUmDescripcion())
			);
		// ArrayAdapter renders each entry with its toString, so the spinner text comes from
		// PresentacionArt.
		ListaUM.setAdapter(new ArrayAdapter<PresentacionArt>(this,android.R.layout.simple_dropdown_item_1line,listamemoria));
		showHidePriceStock();
		
		mPedidoId = mPrefPedidoEnCurso.getInt("idcotizacion", 0);
	}

	private void mostrarArticulo(Articulo articulo){
		if(articulo != null){
			mArtDescripcionTextView.setText(articulo.getDescripcion());
			// The displayed price is parsed to a double and printed again, so a value such as
			// "12.50" appears as "12.5".
			mArtPrecioUnitarioEditText.setText(String.valueOf(Double.parseDouble(mArticulo.getPrecioMostrado())));
			mArtCantidadPedidaEditText.requestFocus();	
			mArtUnidadMedidaTextView.setText(articulo.getUmDescripcion());
			mArtCostoTextView.setText(String.valueOf(articulo.getPreciocontado()));
		}
	}
	
	private void mostrarItemPedido(CotDetalle itemPedido){
		if(itemPedido != null){					
			mArtDescripcionTextView.setText(itemPedido.getArticuloDescripcion());			
			mArtPrecioUnitarioEditText.setText(String.valueOf(itemPedido.getPrecio()));
			mArtUnidadMedidaTextView.setText(itemPedido.getUnidadDesc());
			mArtCantidadPedidaEditText.setText(Funciones.getFormattedNumber(itemPedido.getCantidad(),"###.00####"));
			mArtCostoTextView.setText(String.valueOf(itemPedido.getCosto()));
		}	
	}

	/**
	 * Wires the info button: at click time it reads the customer id from preferences and shows the
	 * article's hidden price, its stock and, when there is one, the customer's historical price.
	 */
	private void showHidePriceStock() {
		Button btPmsHide = (Button) findViewById(R.id.bt_pms_hide);
		btPmsHide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				double priceSpecial = mArticulo.getPreciooculto();
				int customerId = mPrefPedidoEnCurso.getInt("idcliente", 0);
				double priceHisto = HistorialCTR.getPriceHistoCustomerArt(getApplicationContext(), customerId, mArticulo.getIdarticulo());
				String msgHisto = "";
				// A history price of zero or less counts as no history, and the line is left out
				// of the dialog.
				if (priceHisto>0) msgHisto += "\nHistorial  : S/."+util.roundDoubleString(priceHisto);

				AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
				builder.setTitle("Información");
				builder.setMessage(
										"Especial  : S/. " + util.roundDoubleString(priceSpecial)+
										"\nStock       : " + mArticulo.getStock()+
										msgHisto
				);
				builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				builder.show();
			}
		});
	}

	@Override
	public void onClick(View v) {		
		
		// Both fields must be non-empty and numeric; otherwise the click is ignored without any
		// message. isFormValid and the save helpers parse these fields with Double.parseDouble, so
		// they are only reached after this check.
		if(!Funciones.isEditTextEmpty(mArtPrecioUnitarioEditText) && Funciones.isNumeric(mArtPrecioUnitarioEditText.getText().toString())
				&& !Funciones.isEditTextEmpty(mArtCantidadPedidaEditText) && Funciones.isNumeric(mArtCantidadPedidaEditText.getText().toString())){
			int pedidoId = mPrefPedidoEnCurso.getInt("idcotizacion", 0);			
			boolean resultado = false;

			if(isFormValid()){
				if(mAccion == ACCION_AGREGAR){
					
					// An existing quotation only gets a new line, and a positive returned id
					// counts as success; without one, the header and its first line are created
					// together.
					if(pedidoId > 0){
						pedidoId = registrarItemPedido(pedidoId);
						resultado = pedidoId > 0;	
					}else{
						resultado = registrarPedido();
					}
					
					if(resultado){
						mostrarMensajeRedirigir("El artículo fue agregado correctamente.");					
						// Article selection is cleared only after a successful add.
						ArticuloCTR.unselectedAllArticulo(getApplicationContext());
					}else{
						mostrarMensajeRedirigir("Hubo problemas agregando el artículo.");
					}
					
				}else if(mAccion == ACCION_EDITAR){
					
					resultado = false;
					// A line id of zero or less skips the update and reports failure.
					if(mIdItem > 0){				
						resultado = actulizarCantidadPedida();
					}
					
					if(resultado){
						mostrarMensajeRedirigir("El artículo fue modificado correctamente.");
					}else{
						mostrarMensajeRedirigir("Hubo problemas modificando el artículo.");
					}
					
				}
			}else{
				// All collected messages go into one toast, one per line. Focus moves to the last
				// failing field, which is the quantity field whenever the quantity check fails,
				// because that check runs last.
				String[] mensajes = new String[mErrorMessages.size()];
				Toast.makeText(this, TextUtils.join("\n", mErrorMessages.toArray(mensajes)), Toast.LENGTH_SHORT).show();
				
				if(mControlToFocused != null)
					mControlToFocused.requestFocus();
				
				mControlToFocused =  null;
				// Clearing here keeps messages from piling up across repeated clicks.
				mErrorMessages.clear();
			}
		}		
		
	}
	
	/**
	 * Builds the header from the preferences and the current user's employee id, and builds the
	 * line from the article and the typed values. It returns true only when the insert yields a
	 * positive id, which it then stores as the quotation in progress.
	 */
	private boolean registrarPedido() {
		
		int idCliente = mPrefPedidoEnCurso.getInt("idcliente", 0);
		String clienteRazonSocial = mPrefPedidoEnCurso.getString("clienteRazonSocial", "");
		Cotizacion pedido = new Cotizacion();
		pedido.setIdcliente(idCliente);
		pedido.setClienteNombre(clienteRazonSocial);
		pedido.setFechaemision(Funciones.getCurrentDate("yyyy/MM/dd HH:mm:ss"));
		
        // Obteniendo el Usuario
		pedido.setIdempleado(controller_db.getUserCurrent(getApplicationContext()).getIdempleado());
		
		double precioVenta = Double.parseDouble(mArtPrecioUnitarioEditText.getText().toString());
		pedido.setIddireccion(mPrefPedidoEnCurso.getInt("iddireccion", 0));
		pedido.setMarcaenvio(mPrefPedidoEnCurso.getInt("marcaenvio", 0));
		// The typed price is stored on the article before the line is built from it, and the
		// amount below uses that same price: for a quantity of 2.5 at 10.0, the amount is 25.0.
		mArticulo.setPrecioventa(precioVenta);
		CotDetalle detallePedido = new CotDetalle(mArticulo);
		
		double cantidadPedida = Double.parseDouble(mArtCantidadPedidaEditText.getText().toString());
		detallePedido.setCantidad(cantidadPedida);
		detallePedido.setImporte(cantidadPedida * mArticulo.getPrecioventa());        
        detallePedido.setCosto(mArticulo.getCosto());
		detallePedido.setIdarticulo(mArticulo.getIdarticulo());
		
		int resultado = PedidoCTR.insertPedidoConDetalle(getApplicationContext(), pedido, detallePedido);
				
		//Guardando el id de la cortizacion que acabamos de crear.
		if(resultado > 0){
			PREF_Pedido_EnCurso.setIdPedido(mPrefPedidoEnCurso, resultado);
			return true;
		}
		return false;
	}

	/**
	 * Returns the value from insertOrEditItemPedido, and onClick treats any value above zero as
	 * success.
	 */
	private int registrarItemPedido(int pedidoId) {	
		CotDetalle detallePedido = new CotDetalle(mArticulo);
		double precioVenta = Double.parseDouble(mArtPrecioUnitarioEditText.getText().toString());
		double cantidadPedida = Double.parseDouble(mArtCantidadPedidaEditText.getText().toString());
		detallePedido.setIdcotizacion(pedidoId);						
		detallePedido.setPrecio(precioVenta);			
		detallePedido.setCantidad(cantidadPedida);									
		// The amount is quantity times the typed unit price: for example, 3 × 4.5 gives 13.5.
		detallePedido.setImporte(cantidadPedida * precioVenta);
		detallePedido.setCosto(mArticulo.getCosto());
		detallePedido.setIdarticulo(mArticulo.getIdarticulo());				
		return PedidoCTR.insertOrEditItemPedido(getApplication(), detallePedido, mEditarPrecio);
	}

	private boolean actulizarCantidadPedida() {
		// The stored line carries its quotation and article, which updateItemPedido matches on.
		CotDetalle pedidoDetalleCustomer = PedidoCTR.getItemPedido(getApplicationContext(), mIdItem);
		
		double precioVenta = Double.parseDouble(mArtPrecioUnitarioEditText.getText().toString());
		pedidoDetalleCustomer.setPrecio(precioVenta);
				
		double cantidadPedida = Double.parseDouble(mArtCantidadPedidaEditText.getText().toString());
		// Asignamos al pedido detalle su id
		pedidoDetalleCustomer.setItemId(mIdItem);
		pedidoDetalleCustomer.setCantidad(cantidadPedida);		
		// The amount is recomputed from the price set just above, so editing either the price or
		// the quantity keeps the amount consistent.
		pedidoDetalleCustomer.setImporte(cantidadPedida * pedidoDetalleCustomer.getPrecio());
		
		int resultado = PedidoCTR.updateItemPedido(getApplicationContext(), pedidoDetalleCustomer);
		
		return resultado > 0;
	}

	/**
	 * The toast is shown before finish, and it stays visible after this screen closes.
	 */
	private void mostrarMensajeRedirigir(String mensaje){	
		Toast toast = Toast.makeText(this, mensaje, Toast.LENGTH_SHORT);
		toast.show();
		
		Intent intent = new Intent(this, CotizacionActivity.class);
		startActivity(intent);
		this.finish();
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {                    
            case android.R.id.home:
    			// If the stored action matches neither constant, Up does nothing but is still
    			// reported as handled.
    			if(mAccionCotizacion == Constants.ACCION_CREAR_PEDIDO)
    				volverVerificandoCancelacionPedido();     
    			else if(mAccionCotizacion == Constants.ACCION_MODIFICAR_PEDIDO)
    				volverVerificandoCancelacionModificacion();   
    			return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
	
	@Override
	public void onBackPressed() {	
		// With these flags, an existing search screen is brought to the front and the screens
		// above it are cleared. Nothing typed here is saved.
		Intent intentBack = new Intent(this, BuscarArticuloActivity.class);
		intentBack.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intentBack);
        this.finish();
	}	
		
	/**
	 * If a quotation has been stored, deleting it needs confirmation; otherwise nothing was saved,
	 * so the in-progress preferences are cleared and the screen closes.
	 */
	private void volverVerificandoCancelacionPedido() {
		if(mPedidoId > 0)
			cancelarPedido(mPedidoId);
		else{
			PREF_Pedido_EnCurso.remove(mPrefPedidoEnCurso);
			this.finish();
		}
	}
	
	private void volverVerificandoCancelacionModificacion() {
		if(mPedidoId > 0)
			cancelarModificacion(mPedidoId);
		else{
			PREF_Pedido_EnCurso.remove(mPrefPedidoEnCurso);
			this.finish();
		}
	}
	
	/**
	 * After "Si", it deletes the quotation and closes the screen. If an exception occurs, its
	 * message is shown and the screen stays open; "No" only dismisses the dialog.
	 */
	private void cancelarPedido(final int cotizacionId){
		new AlertDialog.Builder(this).setTitle("Cancelar Cotización")
		.setMessage("Se eliminará permanentemente la cotización en curso. ¿Desea continuar?")
		.setPositiveButton("Si", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				try {							
					PedidoCTR.deletePedido(getApplicationContext(), cotizacionId,0);
					finish();

				} catch (Exception e) {
					Toast.makeText(AgregarArticuloPedidoActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}				
			}
		}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}
	
	/**
	 * After "Si", the screen moves on to SendCotizActivity, after clearing the preferences, only
	 * when removeNewItems returns true. A false result leaves everything as it was, and an
	 * exception's message is shown in a toast.
	 */
	private void cancelarModificacion(final int cotizacionId) {
		new AlertDialog.Builder(this).setTitle("Cancelar Modificación")
		.setMessage("Está a punto de cancelar la modificación de la cotización. ¿Desea continuar?")
		.setPositiveButton("Si", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				try {
					boolean eliminado = PedidoCTR.removeNewItems(getApplicationContext(), cotizacionId);										
					if(eliminado){
						PREF_Pedido_EnCurso.remove(mPrefPedidoEnCurso);
						finish();							
						startActivity(new Intent(AgregarArticuloPedidoActivity.this, SendCotizActivity.class));
					}										
				} catch (Exception e) {
					Toast.makeText(AgregarArticuloPedidoActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}				
			}
		}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}
	
	/**
	 * Runs all three checks without stopping at the first failure, so each failing check adds its
	 * message. For example, a price of 4 with a cost of 5 and a quantity of 0 gives two messages,
	 * and focus goes to the quantity field. A price of 0 fails both price checks whenever the cost
	 * is positive.
	 */
	private boolean isFormValid(){
		double precioVenta = Double.parseDouble(mArtPrecioUnitarioEditText.getText().toString());
		double cantidadPedida = Double.parseDouble(mArtCantidadPedidaEditText.getText().toString());
		double costo = mArticulo.getCosto();	
		
		boolean result = true;
		if(precioVenta <= 0){
			mErrorMessages.add("El precio de venta debe ser mayor a cero.");		
			mControlToFocused = mArtPrecioUnitarioEditText;
			result = false;
		}
		if(precioVenta < costo){
			mErrorMessages.add("El precio de venta es menor al costo.");		
			mControlToFocused = mArtPrecioUnitarioEditText;
			result = false;
		}
		if(cantidadPedida <= 0){
			mErrorMessages.add("La cantidad pedida debe ser mayor a cero.");		
			mControlToFocused = mArtCantidadPedidaEditText;
			result = false;
		}
		return result;
	}

}
