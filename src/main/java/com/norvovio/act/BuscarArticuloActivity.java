/*
 * Android screen for searching articles by name or code and marking which ones go into the quote
 * (pedido/cotización) being built or modified. Text typed in the action-bar SearchView is filtered
 * off the UI thread by FiltrarArticulos through ArticuloCTR, and the result fills the list and
 * listBuscados. Tapping a row toggles its checkbox, stores the selection through ArticuloCTR and
 * refreshes the counter, which always reads the stored count. mAccion and mPedidoId come from the
 * "prefPedidoEnCurso" preferences, and they decide what deselecting, up, back and cancel do.
 * searchView only exists after onCreateOptionsMenu, so the send button and seleccionarItem depend
 * on the menu having been created.
 */
package com.norvovio.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovio.adapter.AdapterSearchArticulo;
import com.norvovio.bean.Articulo;
import com.norvovio.bean.CotDetalle;
import com.norvovio.localstorage.ArticuloCTR;
import com.norvovio.localstorage.PedidoCTR;
import com.norvovio.util.Constants;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Silences deprecation warnings for the older APIs used here, such as AsyncTask.
 */
@SuppressWarnings("deprecation")
public class BuscarArticuloActivity extends Activity {

	private ListView mResultsListView;
	/**
	 * Latest search result; row clicks index it by list position, so it must stay the same list
	 * the adapter was built from. It stays null until the first non-null search result, which the
	 * deselect button checks.
	 */
	private ArrayList<Articulo> listBuscados;

	private SharedPreferences mPrefBusqueda;
	private SharedPreferences mPrefPedidoEnCurso;
	/**
	 * Current search mode, either "nombre" or "codigo", passed to ArticuloCTR with every search.
	 */
	private String mBuscarPor;
	/**
	 * Defaults to ACCION_CREAR_PEDIDO when nothing is stored; it selects the delete, back and
	 * cancel behaviour.
	 */
	private int mAccion;
	/**
	 * 0 when no quote id is stored; every check uses greater than 0 to mean a quote already exists
	 * in storage.
	 */
	private int mPedidoId;

	/**
	 * Assigned in onCreateOptionsMenu and null before that.
	 */
	private SearchView searchView;
	private Menu mMenu;
	private TextView mContadorSeleccionados;
	private ImageButton mDeselecionar;
	private LinearLayout mLyCantidad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buscar_articulos);

		// Read first because mPedidoId and mAccion, used by the listeners below, come from these
		// preferences.
		mPrefPedidoEnCurso = getSharedPreferences("prefPedidoEnCurso", Context.MODE_PRIVATE);

		// get the shared preferences for Pedido en Curso
		mPedidoId = mPrefPedidoEnCurso.getInt("idcotizacion", 0);

		mResultsListView = (ListView) findViewById(R.id.resultadosArticulosListView);

		TextView emptyTextView = (TextView) findViewById(R.id.buscarArticulosEmptyMessageLabel);
		emptyTextView.setGravity(Gravity.CENTER);
		// The empty label is shown whenever the adapter is null or empty, for example after the
		// query is cleared.
		mResultsListView.setEmptyView(emptyTextView);

		// Contador de articulos seleccionados. Se inicializan los componentes del contador
		mContadorSeleccionados = (TextView) findViewById(R.id.tv_contadorseleccionados);
		mLyCantidad = (LinearLayout) findViewById(R.id.ly_cantidad);

		mDeselecionar = (ImageButton) findViewById(R.id.bt_unsel_ba);
		mDeselecionar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// Clears the stored selection and the temporary data first, then updates the
					// in-memory items so the visible checkboxes redraw unchecked without running a
					// new search. Any failure is shown as a toast.
					if (listBuscados != null) {
						// guardar deselección
						ArticuloCTR.unselectedAllArticulo(getApplicationContext());

						// destildar el chequed de seleccion
						ArticuloCTR.setDefaultDataTemp(getApplicationContext());
						for (Articulo item : listBuscados) {
							item.setSeleccionado(false);
						}

						mDeselecionar.setVisibility(View.GONE);
						mLyCantidad.setVisibility(View.GONE);
						if (mResultsListView.getAdapter() != null) {
							((BaseAdapter) mResultsListView.getAdapter()).notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});

		mAccion = mPrefPedidoEnCurso.getInt("accionPedidoCliente", Constants.ACCION_CREAR_PEDIDO);

		mResultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, final View v, int position, long id) {

				// Relies on the position matching listBuscados, which onPostExecute sets together
				// with the adapter.
				final Articulo item = listBuscados.get(position);
				CheckBox chkSeleccion = (CheckBox) v.findViewById(R.id.ckSeleccion);
				// The checkbox in the tapped row is flipped directly, and its new state drives
				// both storage updates below.
				chkSeleccion.setChecked(!chkSeleccion.isChecked());

				// Materializar el cambio de seleccion del articulo en la BD
				boolean seleccionado = chkSeleccion.isChecked();

				// solo cuando es un pedido nuevo (no modificación) se elimina el ítem deseleccionado del pedido
				if ( (mAccion==Constants.ACCION_CREAR_PEDIDO)
						&& (mPedidoId > 0)
						&& !(seleccionado) ) {
					// Runs only for a new quote that is already saved (id greater than 0) when the
					// item is being unchecked; in modification mode an unchecked item is not
					// removed here.
					PedidoCTR.deleteItemByUnselected(getApplicationContext(), mPedidoId, item.getIdarticulo());
				}

				//al seleccionar articulos debe actualizar la seleccion en la cotizacion
				ArticuloCTR.changeSelectArticulo(BuscarArticuloActivity.this, item.getIdarticulo(), seleccionado ? 1 : 0);

				// Mirrors the new state into the in-memory item so later redraws of the row keep
				// it.
				item.setSeleccionado(chkSeleccion.isChecked());
				listBuscados.set(position, item);

				// The count comes from storage, not from listBuscados, so it includes selections
				// from earlier searches: with 2 stored and a newly checked row, the counter shows
				// 3.
				int cantidadSeleccionados = countSelected();
				mContadorSeleccionados.setText("" + cantidadSeleccionados);
				if (countSelected() > 0) {
					mDeselecionar.setVisibility(View.VISIBLE);
					mLyCantidad.setVisibility(View.VISIBLE);
				} else {
					mDeselecionar.setVisibility(View.GONE);
					mLyCantidad.setVisibility(View.GONE);
				}
			}
		});

		// The up arrow's click later arrives in seleccionarItem as android.R.id.home.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.title_activity_buscar_articulo);

		// get the shared preferences for Busqueda
		mPrefBusqueda = getSharedPreferences("prefBusqueda", Context.MODE_PRIVATE);

		// default search type is "nombre"
		mBuscarPor = mPrefBusqueda.getString("busquedaArticulo", "nombre");

		Button btEnviarSelecArt = (Button) findViewById(R.id.btEnviarSelecArt);
		btEnviarSelecArt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Continues only when storage holds at least one selected article; the current
				// query is saved so it is restored the next time this screen builds its menu.
				if (ArticuloCTR.getCountSelected(getApplicationContext()) > 0) {

					Intent intent = new Intent(BuscarArticuloActivity.this,
							SeleccionArticuloActivity.class);
					startActivity(intent);
					PREF_Busqueda.save(mPrefBusqueda, searchView.getQuery().toString());
					finish();
				} else
					Toast.makeText(getApplicationContext(), "Seleccione artículos.",
							Toast.LENGTH_SHORT).show();
			}
		});

		// In modification mode the quote's existing lines are marked selected before counting, so
		// the counter includes them.
		if (mAccion == Constants.ACCION_MODIFICAR_PEDIDO) {
			modificarValoresArticuloDePedido();
		}

		// en un pedido nuevo sin artículos seleccionados se restablecen los datos temporales
		int cantidadSelec =  verificarSeleccionados();
		// Only a new quote with no stored selection resets the temporary data; the count is taken
		// after the modification marking above.
		if (mAccion == Constants.ACCION_CREAR_PEDIDO && cantidadSelec == 0) {
			ArticuloCTR.setDefaultDataTemp(getApplicationContext());
		}
	}

	/**
	 * Loads the detail lines of quote mPedidoId and marks their articles as selected in article
	 * storage.
	 */
	private void modificarValoresArticuloDePedido() {
		//se obtiene los articulos seleccionados en el pedido que se desea modificar
		ArrayList<CotDetalle> cotArticulos = PedidoCTR.getItemsByIdPedido(getApplicationContext(), mPedidoId);
		//se marcan como seleccionados los artículos de la cotizacion
		ArticuloCTR.selectedArticuloByDetallePedido(getApplicationContext(), cotArticulos);
	}

	/**
	 * Writes the stored selected count to the counter, shows the deselect button and quantity
	 * panel only when it is above zero, and returns the count for onCreate's reset check.
	 */
	private int verificarSeleccionados() {
		int cantidadSelecArticulos = ArticuloCTR.getCountSelected(getApplicationContext());
		mContadorSeleccionados.setText("" + cantidadSelecArticulos);
		if (cantidadSelecArticulos > 0) {
			mDeselecionar.setVisibility(View.VISIBLE);
			mLyCantidad.setVisibility(View.VISIBLE);
		} else {
			mDeselecionar.setVisibility(View.GONE);
			mLyCantidad.setVisibility(View.GONE);
		}
		return cantidadSelecArticulos;
	}

	/**
	 * @return Cantidad de artículos seleccionados.
	 */
	private int countSelected() {
		return ArticuloCTR.getCountSelected(getApplicationContext());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Kept so seleccionarItem can uncheck the other checkable menu items.
		mMenu = menu;
		getMenuInflater().inflate(R.menu.activity_buscar_articulos, menu);

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		MenuItem searchViewItem = menu.findItem(R.id.searchArticulos);

		searchView = (SearchView) searchViewItem.getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(true);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String newText) {

				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {

				// Empty or whitespace-only text clears the adapter so the empty label shows; any
				// other change starts a new FiltrarArticulos task.
				if (!newText.isEmpty() && (newText.trim().length() > 0))
					displayResults(newText);
				else
					mResultsListView.setAdapter(null);

				// Returning false leaves the SearchView's default handling in place.
				return false;
			}
		});

		// Reapplying the saved mode through seleccionarItem also clears the query and sets the
		// hint and keyboard, so the saved query is restored only after this.
		if (mBuscarPor.equals("nombre")) {
			seleccionarItem(mMenu.findItem(R.id.buscarArticuloPorNombre));
		} else if (mBuscarPor.equals("codigo")) {
			seleccionarItem(mMenu.findItem(R.id.buscarArticuloPorCodigo));
		}

		// Se recupera la última consulta del buscador
		menu.findItem(R.id.searchArticulos).expandActionView();

		String q = mPrefBusqueda.getString("valorBusqueda", null);
		if (q != null && !q.equals("")) {
			// Submitting the restored query fires onQueryTextChange, which runs the search; the
			// inner text field, found by its platform id, then gets all its text selected, focus
			// and the soft keyboard.
			searchView.setQuery(q, true);
			int id = searchView.getContext().getResources()
					.getIdentifier("android:id/search_src_text", null, null);
			EditText edtSearch = (EditText) searchView.findViewById(id);
			edtSearch.selectAll();
			edtSearch.requestFocus();
			searchView.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}

		return true;
	}

	private void displayResults(String query) {
		// Each space becomes %, so "tornillo acero" is sent as "tornillo%acero".
		new FiltrarArticulos().execute(query.replaceAll(" ", "%"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu click goes through seleccionarItem before the default handling.
		seleccionarItem(item);
		return super.onOptionsItemSelected(item);
	}

	public void seleccionarItem(MenuItem item) {
		if (item.isCheckable()) {
			// Checkable items act as an exclusive group: all are unchecked, then the chosen one is
			// checked.
			for (int i = 0; i < mMenu.size(); i++) {
				if (mMenu.getItem(i).isCheckable()) {
					mMenu.getItem(i).setChecked(false);
				}
			}
			item.setChecked(true);
		}

		switch (item.getItemId()) {
			case android.R.id.home:
				// Up navigation asks for confirmation only when a saved quote exists; otherwise it
				// clears the in-progress preferences and closes.
				if (mAccion == Constants.ACCION_CREAR_PEDIDO) {
					volverVerificandoCancelacionPedido();
				} else if (mAccion == Constants.ACCION_MODIFICAR_PEDIDO) {
					volverVerificandoCancelacionModificacion();
				}
				break;
			case R.id.buscarArticuloPorNombre:
				// Stores the chosen mode; the empty query set below triggers onQueryTextChange,
				// which clears the list.
				PREF_Busqueda.save(mPrefBusqueda, null, "nombre", null, false);
				mBuscarPor = "nombre";

				// update search view hint and input type
				searchView.setQueryHint("Nombre Artículo");
				searchView.setQuery("", false);
				searchView.setInputType(InputType.TYPE_CLASS_TEXT);
				break;
			case R.id.buscarArticuloPorCodigo:
				PREF_Busqueda.save(mPrefBusqueda, null, "codigo", null, false);
				mBuscarPor = "codigo";

				// update search view hint and input type
				searchView.setQueryHint("Código Artículo");
				searchView.setQuery("", false);
				// Code searches use a numeric keyboard.
				searchView.setInputType(InputType.TYPE_CLASS_NUMBER);
				break;
		}
	}

	private void volverVerificandoCancelacionPedido() {
		// An id greater than 0 means the quote is stored, so deleting it needs the confirmation
		// dialog.
		if (mPedidoId > 0) {
			cancelarPedido(mPedidoId);
		} else {
			PREF_Pedido_EnCurso.remove(mPrefPedidoEnCurso);
			finish();
		}
	}

	private void volverVerificandoCancelacionModificacion() {
		if (mPedidoId > 0) {
			cancelarModificacion(mPedidoId);
		} else {
			PREF_Pedido_EnCurso.remove(mPrefPedidoEnCurso);
			finish();
		}
	}

	/**
	 * On "Si" the quote's new items are removed; only when removeNewItems returns true are the
	 * preferences cleared, this screen closed and SendCotizActivity opened, otherwise the screen
	 * stays.
	 */
	private void cancelarModificacion(final int idPedido) {
		final Context context = this;
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// set title
		alertDialogBuilder.setTitle("Cancelar Modificación");
		// set dialog message
		alertDialogBuilder.setMessage("Está a punto de cancelar la modificación de la cotización. ¿Desea continuar?")
				.setPositiveButton("Si", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The dialog closes before the storage work, so any error appears as a
						// toast over this activity.
						dialog.cancel();
						try {
							//cancela la modificación
							boolean isFinished = PedidoCTR.removeNewItems(getApplicationContext(), idPedido);
							if (isFinished) {
								//limpia las preferencias de pedido en curso
								PREF_Pedido_EnCurso.remove(mPrefPedidoEnCurso);
								//cierra la Activity y vuelve a Send Cotizacion
								finish();
								Intent intent = new Intent(BuscarArticuloActivity.this, SendCotizActivity.class);
								startActivity(intent);
							}
						} catch (Exception e) {
							Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// if this button is clicked, just close
				// the dialog box and do nothing
				dialog.cancel();
			}
		}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	/**
	 * On "Si" the quote is deleted, the CotizacionActivity instance is closed through its static
	 * accessor, and then this screen closes.
	 */
	private void cancelarPedido(final int idPedido) {
		final Context context = this;
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// set title
		alertDialogBuilder.setTitle("Cancelar Cotización");
		// set dialog message
		alertDialogBuilder.setMessage("Se eliminará permanentemente la cotización en curso. ¿Desea continuar?")
				.setPositiveButton("Si", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						try {
							//elimina la cotizacion
							PedidoCTR.deletePedido(getApplicationContext(), idPedido, 0);
							//cierra la activity de cotización
							CotizacionActivity.getInstance().finish();
							//cierra la Activity
							finish();
						} catch (Exception e) {
							Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// if this button is clicked, just close
				// the dialog box and do nothing
				dialog.cancel();
			}
		}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	@Override
	public void onBackPressed() {
		Intent intent = null;
		// Creation returns to CotizacionActivity and modification to SeleccionArticuloActivity.
		switch (mAccion) {
			case Constants.ACCION_CREAR_PEDIDO:
				intent = new Intent(this,CotizacionActivity.class);
				break;
			case Constants.ACCION_MODIFICAR_PEDIDO:
				intent = new Intent(this, SeleccionArticuloActivity.class);
				break;
			default:
				break;
		}

		// CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target and removes the
		// activities above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish(); //cierra y destruye la activity.
	}

	/**
	 * @desc Clase para filtrar una lista de artículos, por su nombre o código, previamente ingresado en la barra de búsqueda
	 */
	class FiltrarArticulos extends AsyncTask<String, Void, ArrayList<Articulo>> {
		@Override
		protected ArrayList<Articulo> doInBackground(String... params) {
			// Lowercasing in the default locale and NFC normalization put accented input in
			// composed form before the search.
			String query = Normalizer.normalize(params[0].toLowerCase(Locale.getDefault()), Normalizer.Form.NFC);
			return ArticuloCTR.searchArticuloByDescripcion(getApplicationContext(), (query == null ? "@@@@" : query), mBuscarPor);
		}

		@Override
		protected void onPostExecute(ArrayList<Articulo> result) {
			// A null result keeps the previous list; on success listBuscados and the adapter are
			// replaced together so click positions match. The client id defaults to 0 when none is
			// stored.
			if (result != null) {
				listBuscados = result;
				int idcliente = mPrefPedidoEnCurso.getInt("idcliente", 0);
				AdapterSearchArticulo adapter = new AdapterSearchArticulo(BuscarArticuloActivity.this, result, idcliente);
				mResultsListView.setAdapter(adapter);
			}
		}
	}

}
