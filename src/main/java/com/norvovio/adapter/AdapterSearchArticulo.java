/*
 * Shows article search results with a description, stock, a selection checkbox and a price button,
 * and lets the user pick the price used for each article. Tapping the price button builds a choice
 * list: the normal and special prices, a customer-specific historical price when one exists, and a
 * free-entry option, plus a purchase-cost view for users allowed to see it. The chosen value is
 * written to the Articulo in the list as its displayed price, saved through ArticuloCTR, and shown
 * on the button. A single AlertDialog.Builder and several dialog fields are shared by all rows,
 * and each row's ViewHolder keeps its current position in ref.
 */
package com.norvovio.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovio.act.R;
import com.norvovio.bean.Articulo;
import com.norvovio.bean.Autorizacion;
import com.norvovio.bean.HistorialCompra;
import com.norvovio.bean.Usuario;
import com.norvovio.localstorage.ArticuloCTR;
import com.norvovio.localstorage.HistorialCTR;
import com.norvovio.localstorage.controller_db;
import com.norvovio.util.util;

import java.util.ArrayList;
import java.util.List;

public class AdapterSearchArticulo extends BaseAdapter{

	Activity act;
	ArrayList<Articulo> lista;
	/**
	 * Customer whose purchase history supplies the Historial price option.
	 */
	int idCliente;

    AlertDialog ad_preccost;
	/**
	 * Created once in the constructor and reused on every price click. The title, items and any
	 * positive button set on it stay on the builder until they are set again.
	 */
	AlertDialog.Builder bprecios;
	AlertDialog adnuevoprec;
	EditText et_nuevoprecio;
    /**
     * Article of the most recently clicked row, which the cost button's callback reads later.
     */
    Articulo martsel;

    public AdapterSearchArticulo(Activity _activity, ArrayList<Articulo> _listaah, int idcli) {
		act = _activity;
		lista = _listaah;
		idCliente = idcli;
        bprecios = new AlertDialog.Builder(act);
        bprecios.setIcon ( R.drawable.dolar );
        bprecios.setNegativeButton("Cancelar Selección",new DialogInterface.OnClickListener(){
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
	public Object getItem(int position) {
		return lista.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int ref, View convertView, ViewGroup parent) {
		ViewHolder holder;

		View view = convertView;
		LayoutInflater mInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {

			view = mInflater.inflate(R.layout.resultados_articulos_item, null);

			holder = new ViewHolder();

			holder.descripcion = ((TextView) view.findViewById(R.id.busqDescripcionTextView));
			holder.precio = ((Button) view.findViewById(R.id.bt_ba_prec));
			// The listener is created once per inflated row but must act on whatever article the
			// row shows later. So it reads clickHolder.ref, which getView rewrites on every bind,
			// instead of capturing the position.
			final ViewHolder clickHolder = holder;
            holder.precio.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    martsel = lista.get(clickHolder.ref);
                    final Button botprec = (Button) v;

                    // Price this customer paid before for the article; only a value above 0 adds
                    // the Historial option.
                    double hst = HistorialCTR.
                            getPriceHistoCustomerArt(act.getApplicationContext(), idCliente, martsel.getIdarticulo());
                    final List<String> clist = new ArrayList<String>();

                    clist.add("Normal: " + util.roundDoubleString(martsel.getPreciocontado()));
                    clist.add("Especial: " + util.roundDoubleString(martsel.getPreciooculto()));

                    Usuario user = controller_db.getUserCurrent(act.getApplicationContext());
                    int _swph = 0;
                    Autorizacion auth = new Autorizacion(user.getIdempleado(), 1, 0);

                    // Employees with cargo 1 or 3 get the cost button without any further check.
                    // Everyone else needs a positive status from getStatusAuth for this employee.
                    if (user.getIdcargo() == 1 || user.getIdcargo() == 3)
                        _swph = 1;
                    else
                        _swph = controller_db.getStatusAuth(act.getApplicationContext(), auth);

                    if (_swph > 0)
                        bprecios.setPositiveButton( "Ver Precio Compra" , new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                viewPrecioCosto(martsel.getCosto(), martsel.getIdarticulo(), clickHolder);
                            }
                        });

                    if ( hst > 0 )
                        clist.add("Historial: " + util.roundDoubleString(hst));

                    clist.add("Otro Precio");
                    final CharSequence[] items = clist.toArray(new CharSequence[clist.size()]);
                    bprecios.setTitle("Seleccione Precio: ["+martsel.getUmDescripcion()+"]");
                    bprecios.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            // The free-entry option is always last, so its index is clist.size() -
                            // 1. Without a history price the list is Normal, Especial, Otro
                            // Precio, and index 2 opens it; with a history price the index is 3.
                            if (item == clist.size() - 1) {
                                // A new EditText is made each time the option is chosen, accepting
                                // digits with a decimal point and no sign. setNuevoPrecioText then
                                // wires it into a new dialog.
                                et_nuevoprecio = new EditText(act);
                                et_nuevoprecio.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                et_nuevoprecio.setRawInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                et_nuevoprecio.setKeyListener(DigitsKeyListener.getInstance(false, true));
                                setNuevoPrecioText(botprec, clickHolder);
                                adnuevoprec.show();
                                et_nuevoprecio.requestFocus();
                            } else {
                                // Fixed options read as label, colon, space, value. For "Normal:
                                // 12.50", indexOf gives 6 and substring(8) leaves "12.50", which
                                // is parsed back to a double, so roundDoubleString must produce
                                // text Double.parseDouble accepts.
                                String itemsel = clist.get(item);
                                int pos = itemsel.indexOf(": ");
                                itemsel = itemsel.substring(pos + 2);
                                lista.get(clickHolder.ref).setPrecioMostrado(itemsel);
                                ArticuloCTR.setPrecioSelec(act.getApplicationContext(), Double.parseDouble(itemsel), lista.get(clickHolder.ref).getIdarticulo());
                                botprec.setText(util.roundDoubleString(Double.parseDouble(itemsel)));
                            }
                            dialog.dismiss();
                        }
                    }).show();
                }

            });

			holder.selec = ((CheckBox) view.findViewById(R.id.ckSeleccion));
			holder.stock = (TextView) view.findViewById(R.id.tvstock_ra);

			view.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Articulo ab = lista.get(ref);
		// Must be set on every bind, recycled rows included, so the price callbacks act on the
		// entry this row now shows.
		holder.ref = ref;
		holder.descripcion.setText(ab.getDescripcion());
		String wprec = ab.getPrecioMostrado();
		// A missing, blank or "0.00" displayed price falls back to the cash price, so a row shows
		// preciocontado until a price is picked.
		if(wprec == null || wprec.trim().length() == 0 || wprec.trim().equals("0.00"))
			wprec = util.roundDoubleString(ab.getPreciocontado());

		holder.precio.setText(wprec);
		// The int cast drops any fractional part of the stock before display.
		int stock = (int) ab.getStock();
		holder.stock.setText(String.valueOf(stock));
		// The check state is reapplied from the article on every bind so a recycled row does not
		// keep another article's tick, and the Articulo itself is kept as the checkbox tag.
		holder.selec.setChecked(ab.isSeleccionado());
		holder.selec.setTag(ab);

		return view;
	}

	/**
	 * Builds one list dialog of purchase cost and purchase history. It has three fixed rows (cost
	 * header, current cost, history header) followed by one row per HistorialCompra, so two
	 * purchases give an array of 5 with the purchases at indexes 3 and 4.
	 */
	private void viewPrecioCosto(Double costo, int idarticulo, ViewHolder holder){
        List<HistorialCompra> lista = HistorialCTR.getHistorialCompraByArticulo(act.getApplicationContext(), idarticulo);
        int sw = 3;
        CharSequence[] items = new CharSequence[lista.size() + sw];
        items[0] = Html.fromHtml("<font color='#4BADD2'><b>Precio de Compra [S/]</b></font>");
        items[1] = "Costo : " + util.roundDoubleString(costo);
        items[2] = Html.fromHtml("<font color='#4BADD2'><b>Historial Precio Compra [S/]</b></font>");

        int i = sw;
        String preme_aux = "";
        for (HistorialCompra aux : lista){
            // Purchases in USD get an extra line with the foreign-currency price and the exchange
            // rate. Any other currency gets none, and preme_aux is reset so a previous USD row's
            // line does not carry over.
            if(aux.getMoneda().equals("USD"))
                preme_aux = "&emsp;&emsp;&emsp;<b>[USD] "+ util.roundDoubleString(aux.getPreciocompra_me())+" </b>| (TC: <b>"+ util.roundDoubleString(aux.getTipocambio()) + "</b>)<br>";
            else
                preme_aux = "";
            items[i] = Html.fromHtml("Costo: <b>[SOL] "+ util.roundDoubleString(aux.getPreciocompra())+"</b><br>"+preme_aux+"Fecha: <b>"+aux.getFechacompra()+"</b><br>Proveedor: <b>"+aux.getNombproveedor()+"</b>");
            i++;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setItems(items,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton("Ok",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Shows the same purchase-history rows as viewPrecioCosto but without the three fixed rows,
     * using a title and icon instead; an empty history gives an empty list.
     */
    private void viewHistorialPrecioCosto(int idarticulo, ViewHolder holder){
        List<HistorialCompra> lista = HistorialCTR.getHistorialCompraByArticulo(act.getApplicationContext(), idarticulo);
        CharSequence[] items = new CharSequence[lista.size()];
        int i = 0;
        String preme_aux = "";
        for (HistorialCompra aux : lista){
            if(aux.getMoneda().equals("USD"))
                preme_aux = "&emsp;&emsp;&emsp;<b>[USD] "+ util.roundDoubleString(aux.getPreciocompra_me())+" </b>| (TC: <b>"+ util.roundDoubleString(aux.getTipocambio()) + "</b>)<br>";
            else
                preme_aux = "";
            items[i] = Html.fromHtml("Costo: <b>[SOL] "+ util.roundDoubleString(aux.getPreciocompra())+"</b><br>"+preme_aux+"Fecha: <b>"+aux.getFechacompra()+"</b><br>Proveedor: <b>"+aux.getNombproveedor()+"</b>");
            i++;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setItems(items,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setTitle("Historial Precio Compra [S/]");
        builder.setIcon(R.drawable.dolar);
        builder.setNegativeButton("Ok",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Builds the free-entry dialog around et_nuevoprecio, which must already have been created,
     * and stores it in adnuevoprec.
     */
    private void setNuevoPrecioText(final Button botprec, final ViewHolder holder) {

        adnuevoprec = new AlertDialog.Builder(act).setMessage("Ingrese Nuevo Precio [S/.]")
                .setTitle("Nuevo Precio").setIcon(R.drawable.dolar)
                .setView(et_nuevoprecio)
                .setPositiveButton("OK", new
                        DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {

                                // Empty input, or a lone decimal point, becomes "0", so it fails
                                // the check below and shows the warning instead of reaching
                                // parseDouble with text it cannot read.
                                if (et_nuevoprecio.getText().toString().trim().replace(".", "").equals(""))
                                    et_nuevoprecio.setText("0");
                                double valor = Double.parseDouble(et_nuevoprecio.getText().toString());
                                // A zero or negative price only shows a toast and is not applied.
                                if (valor <= 0) {
                                    Toast.makeText(act,
                                            "Ingrese un precio válido.",
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    dialog.dismiss();
                                    // A valid price is applied the same three ways as a fixed
                                    // option: as the displayed-price text on the article, stored
                                    // through ArticuloCTR, and shown on the button.
                                    lista.get(holder.ref).setPrecioMostrado(util.roundDoubleString(valor));
                                    ArticuloCTR.setPrecioSelec(act.getApplicationContext(), valor, lista.get(holder.ref).getIdarticulo());
                                    botprec.setText(util.roundDoubleString(valor));
                                }
                            }
                        }).setNegativeButton("Cancelar", new

                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        }).create();
        adnuevoprec.show();
    }

	private class ViewHolder{
		TextView descripcion;
		Button precio;
		CheckBox selec;
		TextView stock;
		/**
		 * Position of the list entry this row view currently shows; getView sets it and the price
		 * callbacks read it.
		 */
		int ref;
	}

}
