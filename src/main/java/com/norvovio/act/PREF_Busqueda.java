/*
 * Names the keys of a search preferences file and writes them. The longer save stores the customer
 * search, article search and service-exception values, skipping any null ones and trimming only
 * the exception text; the shorter one stores a trimmed search value; remove empties the file.
 */
package com.norvovio.act;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PREF_Busqueda {

	public static final String NAME = "prefBusqueda";
	
	public static final String BUSQUEDA_CLIENTE = "busquedaCliente";
	public static final String BUSQUEDA_CLIENTE_HINT = "busquedaClienteHint";

	public static final String BUSQUEDA_ARTICULO = "busquedaArticulo";
	public static final String BUSQUEDA_ARTICULO_HINT = "busquedaArticuloHint";

	public static final String EXCEPCION_SERVICIO = "excepcionServicio";

	public static final String VALOR_BUSQUEDA_ARTICULO = "valorBusqueda";
	
	public static void save(SharedPreferences pref,String busquedaCliente, String busquedaArticulo, String excepcionServicio, boolean clear) {
		Editor tmpPrefs = pref.edit();

		// Android applies clear before the puts of the same edit, whatever their order, so with
		// clear true only the non-null values passed here remain afterwards.
		if(clear)
			tmpPrefs.clear();

		if (busquedaCliente != null)
			tmpPrefs.putString(BUSQUEDA_CLIENTE, busquedaCliente);

		if (busquedaArticulo != null)
			tmpPrefs.putString(BUSQUEDA_ARTICULO, busquedaArticulo);

		if (excepcionServicio != null)
			tmpPrefs.putString(EXCEPCION_SERVICIO, excepcionServicio.trim());
		
		// apply commits to memory at once and writes to disk in the background, so callers get no
		// success result.
		tmpPrefs.apply();
	}

	public static void save(SharedPreferences pref,String valorBusqueda) {
		Editor tmpPrefs = pref.edit();

		if (valorBusqueda != null)
			tmpPrefs.putString(VALOR_BUSQUEDA_ARTICULO, valorBusqueda.trim());
		
		tmpPrefs.apply();
	}
	
	public static void remove(SharedPreferences pref) {
		Editor tmpPrefs = pref.edit();
		tmpPrefs.clear();
		tmpPrefs.apply();
	}
}
