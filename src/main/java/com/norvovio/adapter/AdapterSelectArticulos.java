/*
 * Binds a list of Articulo items to rows that show the description, the stock as a whole number, a
 * price button and an editable quantity. Each price or quantity change is written both to the item
 * and to local storage through ArticuloCTR. Rows are recycled through a ViewHolder whose ref is
 * reset on every getView, so the listeners attached once per inflated row act on whichever item
 * the row shows at event time. The price button opens the shared bprecios dialog with fixed,
 * history-based and custom prices, plus a purchase-cost view that depends on the user's post and
 * an authorization status. Quantity fields chain through the keyboard's Next action, scrolling the
 * list ahead of the focus.
 */
package com.norvovio.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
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

public class AdapterSelectArticulos extends BaseAdapter {

	Activity act;
	ArrayList<Articulo> lista;
	int idCliente;
	/**
	 * Recreated each time "Otro Precio" is picked, then placed in the dialog that
	 * setNuevoPrecioText builds and reads back in its OK handler.
	 */
	EditText et_nuevoprecio;
	AlertDialog adnuevoprec;
	AlertDialog ad_preccost;
	/**
	 * Set on every price click and read later by the "Ver Precio Compra" callback, so that view
	 * shows the cost of the last row whose price button was pressed.
	 */
	Articulo martsel;
	/**
	 * One builder serves every row. Its title, items and positive button are overwritten on each
	 * price click, while the icon and the cancel button are set once here.
	 */
	AlertDialog.Builder bprecios;

	public AdapterSelectArticulos(Activity act,ArrayList<Articulo> lista,int cli)
	{
		this.act = act;
		this.lista = lista;
		idCliente = cli;
		
		bprecios = new AlertDialog.Builder(act);
		bprecios.setIcon(R.drawable.dolar);		
		bprecios.setNegativeButton("Cancelar Selección", new DialogInterface.OnClickListener() 
		{
           @Override
           public void onClick(DialogInterface dialog, int which) 
           {
               dialog.dismiss();               
           }
		});
	}

	@Override
	public int getCount()
	{
		return lista.size();
	}
	@Override
	public Object getItem(int position){
		return lista.get(position);
	}
	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids are not stable if the list changes order.
		return position;
	}

	@Override
	public View getView(final int posicion, View convertView, final ViewGroup parent) 
	{
		View vista = convertView;

		final ViewHolder holder;

		if (vista == null)
		{
			LayoutInflater infInflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vista = infInflater.inflate(R.layout.it_selectitem,null);

			holder = new ViewHolder();

			holder.precio = (Button)vista.findViewById(R.id.bt_sa_prec);
			holder.precio.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// holder.ref is read at click time rather than captured, because the row may
					// have been recycled to another item since the listener was attached.
					martsel = lista.get(holder.ref);
					final Button botprec = (Button)v;
					//verificar q tenga historial con el cliente
					double histoprec = HistorialCTR.getPriceHistoCustomerArt(act.getApplicationContext(), idCliente, martsel.getIdarticulo());
					
					final List<CharSequence> preciosDialog = new ArrayList<CharSequence>();
					preciosDialog.add("Normal: "+util.roundDoubleString(martsel.getPreciocontado()));
					preciosDialog.add("Especial: "+util.roundDoubleString(martsel.getPreciooculto()));
					
					//verificar que tenga autotizacion para q vea precio de compra
					Usuario us = controller_db.getUserCurrent(act.getApplicationContext());
					Autorizacion aut = new Autorizacion(us.getIdempleado(), 1, 0);
					
					double stavc = 1.0;
					// Posts 1 and 3 skip the lookup and keep 1.0, so they always qualify. Every
					// other post depends on the stored status for authorization (empleado, 1, 0)
					// being above zero.
					if(us.getIdcargo() != 1 && us.getIdcargo() != 3)
						stavc = controller_db.getStatusAuth(act.getApplicationContext(), aut);
					
					if(stavc > 0)
					{
						// The callback reads martsel when the button is pressed, not when it is
						// set here.
						bprecios.setPositiveButton("Ver Precio Compra", new DialogInterface.OnClickListener()
						{
				           @Override
				           public void onClick(DialogInterface dialog, int which)
				           {
				        	   viewPrecioCosto(martsel.getCosto(),martsel.getIdarticulo(),holder);
						   }
						});
					}
					
					// A zero or negative history price means there is no usable purchase history
					// with this customer, so that option is left out.
					if(histoprec > 0)
					{
						preciosDialog.add("Historial: "+util.roundDoubleString(histoprec));
					}
					
					// Added last, so the click handler recognises it by the index size()-1 whether
					// or not the Historial entry is present.
					preciosDialog.add("Otro Precio");
					CharSequence []aux2 = preciosDialog.toArray(new CharSequence[0]);					
					
					bprecios.setTitle("Seleccione Precio: ["+martsel.getUmDescripcion()+"]");
					bprecios.setItems(aux2, new DialogInterface.OnClickListener() 
					{						
						@Override
						public void onClick(DialogInterface dialog, int sele) 
						{
							//si selecciona otro precio
							if(sele == preciosDialog.size()-1)
							{
								et_nuevoprecio = new EditText(act);
								et_nuevoprecio.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
								et_nuevoprecio.setRawInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
								et_nuevoprecio.setKeyListener(DigitsKeyListener.getInstance(false, true));
			            		
			            		setNuevoPrecioText(botprec,holder);
			            		adnuevoprec.show();
							}
							else
							{
								String opcion = preciosDialog.get(sele).toString();
								// The price is taken back out of the label text, for example
								// "Especial: 12.50" gives the index of ": " plus 2, which yields
								// "12.50" for parsing.
								String realprec = opcion.substring(opcion.indexOf(": ")+2);
								lista.get(holder.ref).setPrecioMostrado(realprec);
								ArticuloCTR.setPrecioSelec(act.getApplicationContext(), Double.parseDouble(realprec), lista.get(holder.ref).getIdarticulo());
								
								botprec.setText(util.roundDoubleString(Double.parseDouble(realprec)));
							}
							
							dialog.dismiss();
							// Sends focus back to the row's quantity so typing can go on after a
							// price is chosen.
							holder.cantidad.requestFocus();
						}
					}).show();
				}
			});

			holder.descripcion = (TextView)vista.findViewById(R.id.tx_sa_desc);
			holder.stock = (TextView)vista.findViewById(R.id.tx_sa_stock);
			holder.cantidad = (EditText)vista.findViewById(R.id.et_sa_cant);
			
			// Listeners are attached only when a view is inflated. Reused views keep theirs and
			// reach the current item through holder.ref.
			setCantidadChangeListener(holder);
			setCantidadScrollView(holder,parent);

			vista.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)vista.getTag();
		}

		// Must run before any listener fires for this binding. Every handler indexes lista with
		// this value.
		holder.ref = posicion;

		holder.descripcion.setText(lista.get(posicion).getDescripcion());
		holder.stock.setText(((int)lista.get(posicion).getStock())+"");
		holder.precio.setText(lista.get(posicion).getPrecioMostrado());
		
		double cantTemp = lista.get(posicion).getCantidadTemp();
		// A quantity of 3.0 leaves no remainder and shows as "3", while 2.5 shows as "2.5".
		// Setting this text also triggers afterTextChanged, which stores the same value again.
		if(cantTemp%1 == 0) //cantidad entera: se muestra sin decimales
			holder.cantidad.setText(String.valueOf( (int)cantTemp ) );
		else
			holder.cantidad.setText(String.valueOf(cantTemp));
		
		if(posicion == 0)
		{		
			holder.cantidad.requestFocus();
			holder.cantidad.selectAll();
		}
		
		// The last row gets Done and every other row gets Next, which is what the editor-action
		// listener checks.
		if(holder.ref == lista.size()-1)
		{
			holder.cantidad.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}
		else
		{
			holder.cantidad.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		}
				
		return vista;
	}

	private void viewPrecioCosto(Double costo, final int iart, final ViewHolder holder)
	{
		List<HistorialCompra> histcompra = HistorialCTR.getHistorialCompraByArticulo(act.getApplicationContext(), iart);
		
		// Three fixed slots come first: index 0 is the cost header, 1 is the current cost and 2 is
		// the history header. Purchase records fill the slots from index 3, so two records give an
		// array of 5.
		CharSequence []dialogprec = new CharSequence[3+histcompra.size()];
		
		String cadimp="<font color='#4BADD2'><b>Precio de Compra [S/]</b></font>";
		dialogprec[0] = Html.fromHtml(cadimp);
		dialogprec[1] = "Costo : "+util.roundDoubleString(costo);
		cadimp="<font color='#4BADD2'><b>Historial Precio Compra [S/]</b></font>";
		dialogprec[2] = Html.fromHtml(cadimp);
		
		int aux = 3;
		for(HistorialCompra d : histcompra)
		{
			String monpric = "";
			// For USD purchases an extra indented line shows the foreign-currency price and the
			// exchange rate under the sol cost.
			if(d.getMoneda().equals("USD"))
			{
				monpric = "&emsp;&emsp;&emsp;<b>[USD] "+util.roundDoubleString(d.getPreciocompra_me())+" </b>"+
						"| (TC: <b>"+util.roundDoubleString(d.getTipocambio())+"</b>)<br>";
			}
			
			cadimp = "Costo: "+"<b>[SOL] "+util.roundDoubleString(d.getPreciocompra())+"</b><br>"+
					monpric+
					"Fecha: <b>"+d.getFechacompra()+"</b><br>"+
					"Proveedor: <b>"+d.getNombproveedor()+"</b>";
			dialogprec[aux] =  Html.fromHtml(cadimp);
			aux++;
		}
		
		AlertDialog.Builder buipc = new AlertDialog.Builder(act);
		// The items only display data. Tapping one does nothing, and the Ok button closes the
		// dialog.
		buipc.setItems(dialogprec, new DialogInterface.OnClickListener()
        {
		 @Override
		 public void onClick(DialogInterface dialog, int which) 
		 {
   
		 }
		});
		
		buipc.setNegativeButton("Ok", new DialogInterface.OnClickListener()
		{
	       @Override
	       public void onClick(DialogInterface dialog, int which)
	       {
	    	   dialog.dismiss();               
	       }
		});
		
		buipc.create().show();
	}
	
	private void viewHistorialPrecioCosto(final int iart, final ViewHolder holder)
	{
		List<HistorialCompra> histcompra = HistorialCTR.getHistorialCompraByArticulo(act.getApplicationContext(), iart);
		
		// Same record layout as viewPrecioCosto but without the cost header rows, so an empty
		// history yields an empty list under the title.
		CharSequence []dialogprec = new CharSequence[histcompra.size()];
		
		int aux = 0;
		for(HistorialCompra d : histcompra)
		{
			String monpric = "";
			if(d.getMoneda().equals("USD"))
			{
				monpric = "&emsp;&emsp;&emsp;<b>[USD] "+util.roundDoubleString(d.getPreciocompra_me())+" </b>"+
						"| (TC: <b>"+util.roundDoubleString(d.getTipocambio())+"</b>)<br>";
			}
			
			String cadimp = "Costo: "+"<b>[SOL] "+util.roundDoubleString(d.getPreciocompra())+"</b><br>"+
					monpric+
					"Fecha: <b>"+d.getFechacompra()+"</b><br>"+
					"Proveedor: <b>"+d.getNombproveedor()+"</b>";
			dialogprec[aux] =  Html.fromHtml(cadimp);
			aux++;
		}
		
		AlertDialog.Builder buipc = new AlertDialog.Builder(act);
		buipc.setItems(dialogprec, new DialogInterface.OnClickListener()
        {
		 @Override
		 public void onClick(DialogInterface dialog, int which) 
		 {
   
		 }
		});
		
		buipc.setTitle("Historial Precio Compra [S/]");
		buipc.setIcon(R.drawable.dolar);
		
		buipc.setNegativeButton("Ok", new DialogInterface.OnClickListener()
		{
	       @Override
	       public void onClick(DialogInterface dialog, int which)
	       {
	    	   dialog.dismiss();               
	       }
		});
		
		buipc.create().show();
	}
	
	/**
	 * Builds and shows the custom-price dialog around the current et_nuevoprecio and keeps it in
	 * adnuevoprec. Only a value above zero updates the item, storage and button, and it returns
	 * focus to the quantity.
	 */
	private void setNuevoPrecioText(final Button botprec,final ViewHolder holder)
	{
		AlertDialog.Builder bs = new AlertDialog.Builder(act);
		bs.setMessage("Ingrese Nuevo Precio [S/.]")
		.setTitle("Nuevo Precio")
		.setIcon(R.drawable.dolar)
		.setView(et_nuevoprecio)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				// An empty entry, or a lone decimal point, becomes "0", which then fails the
				// check below and shows the toast.
				if(et_nuevoprecio.getText().toString().trim().replace(".", "").equals(""))
					et_nuevoprecio.setText("0");
					
				double valor = Double.parseDouble(et_nuevoprecio.getText().toString());
				
				if(valor <= 0)
				{
					Toast.makeText(act, "Ingrese un precio válido.", Toast.LENGTH_SHORT).show();
				}
				else
				{
					dialog.dismiss();
					//actualiza el precio
					lista.get(holder.ref).setPrecioMostrado(util.roundDoubleString(valor));					
					ArticuloCTR.setPrecioSelec(act.getApplicationContext(), valor, lista.get(holder.ref).getIdarticulo());
					botprec.setText(util.roundDoubleString(valor));
					holder.cantidad.requestFocus();
				}
			}					
		})
		.setNegativeButton("Cancel",new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				dialog.dismiss();						
			}
		});			
		adnuevoprec = bs.create();
		adnuevoprec.show();
	}
	
	private void setCantidadScrollView(final ViewHolder holder,final ViewGroup parent)
	{
		holder.cantidad.setOnEditorActionListener(new OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				ListView listView = (ListView)parent;
				// pos is the position of the row whose field fired, taken from the holder at that
				// moment.
				int pos = holder.ref;
				
				if (actionId == EditorInfo.IME_ACTION_NEXT && listView!=null) 
				{
					// This runs only when the next row is at or past the last visible one and the
					// current row is not the final item. For example, with the last visible
					// position at 6, row 5 triggers the scroll and row 4 does not.
					if(pos +1 >= listView.getLastVisiblePosition() && pos<lista.size()-1)
					{						
						//desplazar el scroll al siguiente cuadro
						listView.smoothScrollToPosition(pos+2);
						
						//espera antes de enfocar el siguiente campo de texto
						listView.postDelayed(new Runnable() {
					    	
					        @Override
					        public void run() 
					        {
					        	//se enfoca al siguiente cuadro del actual  
								TextView nuevaview = (TextView)holder.cantidad.focusSearch(View.FOCUS_DOWN);							
								if (nuevaview != null && !nuevaview.isFocused()) {
									nuevaview.requestFocus();
								}
					        }
					    }, 200);					    
						// Returning true consumes Next so the default focus move doesn't fight the
						// delayed one. Every other case returns false and falls back to the
						// default handling.
						return true;
					}
				}
				return false;
			}	        
	    });
	} 
	
	private void setCantidadChangeListener(final ViewHolder holder)
	{
		//a los campos especiales
		holder.cantidad.addTextChangedListener(new TextWatcher() 
		{			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) 
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
				// Read at event time so the change goes to the item the row currently shows.
				int iart = lista.get(holder.ref).getIdarticulo();
				if(s!=null && !s.toString().equals(""))
				{
					// A lone "." stores 0, and empty text stores nothing, so the item keeps its
					// last quantity.
					if(s.toString().equals("."))
					{
						lista.get(holder.ref).setCantidadTemp(0);
						ArticuloCTR.setQuantityTemp(act.getApplicationContext(), 0, iart);
					}
					else
					{
						// Input is limited by the field's layout settings, which are not in this
						// file. Any text other than empty or "." is parsed as is.
						double can = Double.parseDouble(s.toString());
						
						lista.get(holder.ref).setCantidadTemp(can);
						ArticuloCTR.setQuantityTemp(act.getApplicationContext(), can, iart);
					}
				}
			}
		});
		
		holder.cantidad.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(hasFocus)
				{
					final EditText ed = (EditText) v;
				    new Handler().postDelayed(new Runnable() 
				    {
					  		public void run()
					  		{
					  			// Delayed so the selection is applied after the focus change and
					  			// any tap placing the cursor, which lets a new number replace the
					  			// old one.
					  			if(!ed.isSelected())
					  				ed.selectAll();
				    	    }
				    }, 200);
				}			
			}
		});
	}
	
	private class ViewHolder
	{
		Button precio;
		TextView descripcion,stock;
		EditText cantidad;		
		
		/**
		 * The list position currently bound to this row, rewritten on each getView.
		 */
		int ref;
	}

}
