/*
 * Reads, replaces and counts the product presentation rows kept in the local SQLite table
 * presentacion_producto, and keeps the presentation sync timestamp in the shared record table.
 * Each public method opens its own helper and writable database, runs its query or statements,
 * then closes the cursor, the database and the helper before it returns. insertPresentArtSyncr
 * writes the rows and stamps record.fchultsincropreart inside one transaction, and getLastSync
 * reads that stamp back in display form.
 */
package com.norvovio.localstorage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvovio.bean.LocalResponse;
import com.norvovio.bean.PresentacionArt;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PresentArtCTR {

	/**
	 * Holds the helper created by the most recent call to any method here; every method replaces
	 * it and then closes it.
	 */
	public static dbgrupoherrera db;
	
	
	/**
	 * Columns are read by position 0 to 8 in table order, so a change to the table's column order
	 * changes which field each value fills. If no row matches, the list comes back empty rather
	 * than null.
	 */
	public static ArrayList<PresentacionArt> getAllByArtic(Context context, int idProducto){		
		db = new dbgrupoherrera(context);
		SQLiteDatabase dbQuery = db.getWritableDatabase();
		
		ArrayList<PresentacionArt> lista = new ArrayList<PresentacionArt>();		
		if(dbQuery != null){			
			Cursor c = dbQuery.rawQuery("select * from presentacion_producto where idproducto = " + idProducto, null);
			
			if (c!=null) {
				if  (c.moveToFirst()) {
					do {
						PresentacionArt preArt = new PresentacionArt(c.getInt(0), c.getInt(1), c.getInt(2),
								c.getFloat(3), c.getDouble(4), c.getDouble(5), c.getDouble(6),
								c.getDouble(7), c.getString(8));
						lista.add(preArt);
					} while (c.moveToNext());
				}
				c.close();
			}

			dbQuery.close();
		}
		db.close();	
		return lista;
	}
	
	/**
	 * Clears every presentation row but leaves the sync timestamp in record unchanged. Returns
	 * code 1, or -1 when no database handle is obtained.
	 */
	public static LocalResponse deletePresentArtSyncr(Context context) {
		db = new dbgrupoherrera(context);
		LocalResponse lr = new LocalResponse(1, "Presentación de artículos eliminados de la base local.");
		SQLiteDatabase dbSQLite = db.getWritableDatabase();		
		if(dbSQLite != null) {
			dbSQLite.beginTransaction();
			dbSQLite.execSQL("delete from presentacion_producto");
			dbSQLite.setTransactionSuccessful();
			dbSQLite.endTransaction();
			dbSQLite.close();
		}
		else {
			lr = new LocalResponse(-1, "Error al eliminar las presnetaciones de artículos.");
		}
		db.close();
		return lr;
	}
	
	/**
	 * Returns code 1 with the name as its message when the id matches a row, -1 when nothing
	 * matches, and -99 with the exception text if any step throws.
	 */
	public static LocalResponse getNamePresentArt(Context c, int idPreArt){
		LocalResponse localResponse = new LocalResponse(-1,"No se obtuvo resultados.");	
		try {
			db = new dbgrupoherrera(c);
			SQLiteDatabase dbSQLite = db.getWritableDatabase();
			if(dbSQLite != null) {
				Cursor cursor = dbSQLite.rawQuery("select nombre from presentacion_producto where id = " + idPreArt, null);
				if(cursor != null) {
					if(cursor.moveToFirst()) {					
						localResponse = new LocalResponse(1, cursor.getString(0));
					}
					cursor.close();
				}
				dbSQLite.close();
			}
			db.close();
		}
		catch(Exception e) {
			localResponse = new LocalResponse(-99, "Error Local: " + e.getMessage());
		}
		return localResponse;
	}
	
	/**
	 * All inserts and the timestamp update share one transaction. If any insert throws, the catch
	 * ends the transaction without marking it successful, so SQLite rolls back every row and the
	 * timestamp together.
	 */
	public static LocalResponse insertPresentArtSyncr(Context context, ArrayList<PresentacionArt> listaPreArt) {
		LocalResponse lr = new LocalResponse(1, "presentación de artículos agregados localmente.");		
		SQLiteDatabase dbSQLite = null;
		try {
			db = new dbgrupoherrera(context);
			dbSQLite = db.getWritableDatabase();		
			
			if(dbSQLite !=null) {
				dbSQLite.beginTransaction();
				for(PresentacionArt preArt : listaPreArt) {
					// The quantity is wrapped in quotes and so stored as text, while the
					// presentation name is passed as a bound argument.
					dbSQLite.execSQL("insert into presentacion_producto values(" 
							+ preArt.getId() + "," + preArt.getIdproducto() + "," + preArt.getIdpresentacion() + ",'" +
							+ preArt.getCantidad() + "',"+ preArt.getPrecio_minimo() + "," + preArt.getPrecio_venta() + 
							"," + preArt.getCosto() + "," + preArt.getPrecio_especial() + ",?)",
							new Object[] {preArt.getNombre_presentacion()});
				}
				
				// Runs before setTransactionSuccessful so the timestamp is committed only together
				// with the inserted rows.
				saveRecord(dbSQLite);				
				dbSQLite.setTransactionSuccessful();
				dbSQLite.endTransaction();
				dbSQLite.close();
			}
			else {
				lr = new LocalResponse(-1, "Error al insertar la presentacion de articulos.");
			}		
			db.close();
		}
		catch(Exception e) {
			lr = new LocalResponse(-99, "Error Local: " + e.getMessage());
			if (dbSQLite != null && dbSQLite.inTransaction()) dbSQLite.endTransaction();
			db.close();
		}
		return lr;
	}
	
	/**
	 * The record table is treated as holding at most one row. The first sync inserts it with the
	 * timestamp in the fourth column. Later syncs update fchultsincropreart on every row, because
	 * the update has no WHERE clause. Always returns true.
	 */
	private static boolean saveRecord(SQLiteDatabase db) {
		boolean blnResultado = true;
		if(!isExistsRecord(db)) {
			//insertar nuevo registro
			db.execSQL("insert into record values(null,null,null,datetime('now', 'localtime'),null,null)");
		}
		else {
			//actualizar
			db.execSQL("update record set fchultsincropreart = datetime('now', 'localtime')");
		}		
		return blnResultado;
	}
	
	/**
	 * True when record has at least one row; a count of 0 gives false.
	 */
	private static boolean isExistsRecord(SQLiteDatabase dbsql) {
		boolean exists = false;
		Cursor cursor = dbsql.rawQuery("select count(*) from record", null);
		if(cursor!=null) {
			if(cursor.moveToFirst()) {
				int total = cursor.getInt(0);
				if(total > 0)
					exists = true;
				
				cursor.close();
			}
		}
		return exists;
	}
	
	/**
	 * Returns null when record is empty or its presentation stamp is null or empty. Otherwise it
	 * converts the stored 24-hour text into a 12-hour form, so a stored time of 14:05:00 is shown
	 * as 02:05 PM. A stamp in any other format throws ParseException to the caller.
	 */
	public static String getLastSync(Context context) throws ParseException {	
	
		db = new dbgrupoherrera(context);
		SQLiteDatabase dbSQLite = db.getWritableDatabase();
		String fchUltSinc = null;
		
		if(dbSQLite != null) {			
			if (isExistsRecord(dbSQLite)) {				
				Cursor cursor = dbSQLite.query(true, "record", new String[] {"fchultsincropreart"},
						null, null, null, null, null, null);			
				
				if (cursor != null) {
					if (cursor.moveToFirst()) {						
						String fchRegistro = cursor.getString(cursor.getColumnIndexOrThrow("fchultsincropreart"));
						SimpleDateFormat formatterOri = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat formatterDest = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
						if (fchRegistro != null && !fchRegistro.isEmpty())					
							fchUltSinc = formatterDest.format(formatterOri.parse(fchRegistro));						
						cursor.close();
					}
				}		
			}			
			dbSQLite.close();
		}
		db.close();
		return fchUltSinc;
	}
	
	/**
	 * Returns 0 when there is no database handle or the table is empty.
	 */
	public static int getCountPresArt(Context context) {
		db = new dbgrupoherrera(context);
		SQLiteDatabase dbSQLite = db.getWritableDatabase();
		int iCountPreArt = 0;
		
		if(dbSQLite != null) {
			Cursor cursor = dbSQLite.rawQuery("select count(*) from presentacion_producto", null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					iCountPreArt = cursor.getInt(0);
					cursor.close();
				}
			}
			dbSQLite.close();
		}
		db.close();
		return iCountPreArt;
	}
}
