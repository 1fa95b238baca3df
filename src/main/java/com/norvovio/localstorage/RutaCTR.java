/*
 * Keeps the local SQLite copies of sales routes and of the department, province and district
 * tables, and reports per-route history totals and sync times. Each public method opens a fresh
 * helper and writable database and closes them when it finishes. Route inserts and the route sync
 * stamp in the record table are written in one transaction, which getLastSync later reads back.
 * The location tables are always cleared together and filled together in department, province,
 * district order. Lookups join these tables to build display names.
 */
package com.norvovio.localstorage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvovio.bean.Departamento;
import com.norvovio.bean.Distrito;
import com.norvovio.bean.LocalResponse;
import com.norvovio.bean.Provincia;
import com.norvovio.bean.Ruta;
import com.norvovio.bean.Ubigeo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class RutaCTR {
	
/**
 * Replaced and then closed by each method call, so it only ever refers to the helper of the latest
 * call.
 */
public static dbgrupoherrera db;	
	
	
	/**
	 * Returns null only when no database handle is obtained; an empty table gives an empty list.
	 * Reads the first three columns by position.
	 */
	public static ArrayList<Ruta> getAll(Context c){		
		db = new dbgrupoherrera(c);
		SQLiteDatabase dbQuery = db.getWritableDatabase();
		
		ArrayList<Ruta> lista = null;		
		if(dbQuery != null){
			lista = new ArrayList<Ruta>();
			Cursor cursor = dbQuery.rawQuery("select * from ruta", null);			
			if(cursor != null) {
				if(cursor.moveToFirst()) {
					while(!cursor.isAfterLast()) {
						lista.add(new Ruta(cursor.getInt(0), cursor.getString(1), cursor.getInt(2)));
						cursor.moveToNext();
					}
				}
				cursor.close();
			}			
			dbQuery.close();
		}		
		db.close();		
		return lista;
	}


	public static ArrayList<Ruta> getAllWithHisto(Context c) {

		db = new dbgrupoherrera(c);
		SQLiteDatabase dbQuery = db.getWritableDatabase();
		ArrayList<Ruta> lista = null;

		try {

			if (dbQuery != null) {
				lista = new ArrayList<Ruta>();
				// The inner join with cliente drops routes that have no clients. The left join
				// keeps clients without history, and count(h.idhistorial) counts only non-null
				// ids, so such a route reports 0.
				Cursor cursor = dbQuery.rawQuery("select r.idruta, r.nombre, count(h.idhistorial) as 'totalhisto', r.ultsynchisto from ruta r inner join cliente c on r.idruta = c.idruta left join historial h on c.idcliente = h.idcliente group by r.idruta, r.nombre, r.ultsynchisto; ", null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						while (!cursor.isAfterLast()) {
							Ruta rowData = new Ruta();
							rowData.setIdruta(cursor.getInt(0));
							rowData.setNombre(cursor.getString(1));
							rowData.setTotalhisto(cursor.getInt(2));

							String fchRegistro = cursor.getString(cursor.getColumnIndexOrThrow("ultsynchisto"));
							SimpleDateFormat formatterOri = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							SimpleDateFormat formatterDest = new SimpleDateFormat("dd/MM/yyyy hh:mm a");

							// Shown when the route has never had its history synced, that is when
							// ultsynchisto is null or empty.
							String fchUltSinHisto = "No Sincronizado";

							if (fchRegistro != null && !fchRegistro.isEmpty())
								fchUltSinHisto  = formatterDest.format(formatterOri.parse(fchRegistro));

							rowData.setFechasincrohisto(fchUltSinHisto);
							lista.add(rowData);
							cursor.moveToNext();
						}
					}
					cursor.close();
				}
				dbQuery.close();
			}
			db.close();

		}catch (ParseException e){
			System.out.println("RutaCTR: getAllWithHisto => " + e.getMessage());
		}

		return lista;
	}
		
	
	/**
	 * Returns 0 when there is no database handle or the table is empty.
	 */
	public static int getCountRuta(Context c){		
		db = new dbgrupoherrera(c);
		SQLiteDatabase dbQuery = db.getWritableDatabase();
		
		int iCountRuta = 0;		
		if(dbQuery != null){			
			Cursor cursor = dbQuery.rawQuery("select count(*) from ruta", null);
			if(cursor != null) {
				if(cursor.moveToFirst()) {
					iCountRuta = cursor.getInt(0);
					cursor.close();
				}
			}
			dbQuery.close();
		}		
		db.close();		
		return iCountRuta;
	}
	
	/**
	 * Removes every route but does not touch the route timestamp in record.
	 */
	public static LocalResponse deleteRutasSyncr(Context c) {
		db = new dbgrupoherrera(c);
		LocalResponse lr = new LocalResponse(1, "Rutas eliminadas de la base local.");
		SQLiteDatabase dbSQLite = db.getWritableDatabase();		
		if(dbSQLite != null) {			
			dbSQLite.beginTransaction();
			dbSQLite.execSQL("delete from ruta");
			dbSQLite.setTransactionSuccessful();
			dbSQLite.endTransaction();		
			dbSQLite.close();
		}
		else {
			lr = new LocalResponse(-1, "Error al eliminar los rutas.");
		}
		db.close();
		return lr;
	}
	
	/**
	 * Each route is stored with its fourth column set to null. Any insert failure rolls back the
	 * whole batch and the timestamp, because the transaction is ended without being marked
	 * successful.
	 */
	public static LocalResponse insertRutasSyncr(Context c, ArrayList<Ruta> listaRuta) {
		LocalResponse lr = new LocalResponse(1, "Rutas agregados localmente.");
		SQLiteDatabase dbSQLite = null;
		
		try {
			db = new dbgrupoherrera(c);
			dbSQLite = db.getWritableDatabase();		
			
			if(dbSQLite !=null) {
				dbSQLite.beginTransaction();
				for(Ruta ruta : listaRuta) {
					dbSQLite.execSQL("insert into ruta values(" + ruta.getIdruta() + ",?," +
							ruta.getEstado() + ",null)", new Object[] {ruta.getNombre()});
				}
				
				// Inside the transaction so the stamp is committed only if every route insert
				// succeeds.
				saveRecord(dbSQLite);				
				dbSQLite.setTransactionSuccessful();
				dbSQLite.endTransaction();
				dbSQLite.close();
			}
			else {
				lr = new LocalResponse(-1, "Error al insertar las rutas sincronizadas.");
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
	 * Same one-row convention as the other sync classes, but the first insert puts the timestamp
	 * in the third column and the update sets fchultsincrorut on every row.
	 */
	private static boolean saveRecord(SQLiteDatabase db) {
		boolean blnResultado = true;		
		
		if(!isExistsRecord(db)) {
			//insertar nuevo registro
			db.execSQL("insert into record values(null,null,datetime('now', 'localtime'),null,null,null)");
		}
		else {
			//actualizar
			db.execSQL("update record set fchultsincrorut = datetime('now', 'localtime')");
		}	
		
		return blnResultado;
	}
	
	/**
	 * True when record holds one or more rows.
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
	 * Per-route variant: returns null when the id matches no route or ultsynchisto is empty, and
	 * otherwise returns it reformatted from 24-hour to 12-hour display text.
	 */
	public static String getLastSyncRutaHisto(Context context, int idRuta) throws ParseException {

		db = new dbgrupoherrera(context);
		SQLiteDatabase dbSQLite = db.getWritableDatabase();
		String fchUltSinc = null;

		if(dbSQLite != null) {

				Cursor cursor = dbSQLite.rawQuery("select ultsynchisto from ruta where idruta = " + idRuta, null);

				if (cursor != null) {

					if (cursor.moveToFirst()) {

						String fchRegistro = cursor.getString(cursor.getColumnIndexOrThrow("ultsynchisto"));
						SimpleDateFormat formatterOri = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat formatterDest = new SimpleDateFormat("dd/MM/yyyy hh:mm a");

						if (fchRegistro != null && !fchRegistro.isEmpty())
							fchUltSinc = formatterDest.format(formatterOri.parse(fchRegistro));
					}
					cursor.close();
				}

			dbSQLite.close();
		}

		db.close();
		return fchUltSinc;
	}

	/**
	 * Counts history rows of all clients assigned to the route; a route with no clients or no
	 * history gives 0.
	 */
	public static int getTotalHisto(Context c, int idRuta) {
		db = new dbgrupoherrera(c);
		SQLiteDatabase dbQuery = db.getWritableDatabase();

		int iTotalHisto = 0;
		if(dbQuery != null){

			Cursor cursor = dbQuery.rawQuery("select count(idhistorial) from historial h inner join cliente c on h.idcliente = c.idcliente where c.idruta = " + idRuta, null);

			if(cursor != null) {

				if(cursor.moveToFirst()) {

					iTotalHisto = cursor.getInt(0);
					cursor.close();
				}
			}
			dbQuery.close();
		}

		db.close();

		return iTotalHisto;
	}
	
	/**
	 * Reads the route stamp from record. Returns null when record is empty or the stamp is blank,
	 * and throws ParseException if the stored text does not match yyyy-MM-dd HH:mm:ss.
	 */
	public static String getLastSync(Context context) throws ParseException {		
	
		db = new dbgrupoherrera(context);
		SQLiteDatabase dbSQLite = db.getWritableDatabase();
		String fchUltSinc = null;
		
		if(dbSQLite != null) {			
			if (isExistsRecord(dbSQLite)) {				
				Cursor cursor = dbSQLite.query(true, "record", new String[] {"fchultsincrorut"},
						null, null, null, null, null, null);			
				
				if (cursor != null) {
					if (cursor.moveToFirst()) {						
						String fchRegistro = cursor.getString(cursor.getColumnIndexOrThrow("fchultsincrorut"));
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
	 * Clears the three location tables in one transaction so they are emptied together.
	 */
	public static LocalResponse deleteUbigeoSyncr(Context c) {
		db = new dbgrupoherrera(c);
		LocalResponse lr = new LocalResponse(1, "Ubigeo eliminados de la base local.");
		SQLiteDatabase dbSQLite = db.getWritableDatabase();		
		
		if(dbSQLite != null) {
			dbSQLite.beginTransaction();
			dbSQLite.execSQL("delete from departamento");
			dbSQLite.execSQL("delete from provincia");
			dbSQLite.execSQL("delete from distrito");
			dbSQLite.setTransactionSuccessful();
			dbSQLite.endTransaction();		
			dbSQLite.close();
		}
		else {
			lr = new LocalResponse(-1, "Error al eliminar los ubigeos.");
		}
		db.close();		
		return lr;
	}
	
	/**
	 * Departments, provinces and districts are inserted in that order within one transaction, and
	 * ids are bound as strings. No sync timestamp is written here. Any failure rolls back all
	 * three tables.
	 */
	public static LocalResponse insertUbigeoSyncr(Context c, Ubigeo ubigeo) {
		LocalResponse lr = new LocalResponse(1, "Ubigeos agregados localmente.");
		SQLiteDatabase dbSQLite = null;
		
		try {
			db = new dbgrupoherrera(c);
			dbSQLite = db.getWritableDatabase();		
			
			if(dbSQLite !=null) {
				dbSQLite.beginTransaction();
				for(Departamento departamento : ubigeo.getListaDepartamentos()) {
					dbSQLite.execSQL("insert into departamento values(?,?)",
							new Object[] {String.valueOf(departamento.getIddepartamento()), departamento.getNombre()});
				}	
				
				for(Provincia provincia : ubigeo.getListaProvincias()) {
					dbSQLite.execSQL("insert into provincia values(?,?,?)",
							new Object[] {String.valueOf(provincia.getIddepartamento()),
									String.valueOf(provincia.getIdprovincia()), provincia.getNombre()});
				}
				
				for(Distrito distrito : ubigeo.getListaDistritos()) {
					dbSQLite.execSQL("insert into distrito values(?,?,?)",
							new Object[] {String.valueOf(distrito.getIdprovincia()),
									String.valueOf(distrito.getIddistrito()), distrito.getNombre()});
				}
				
				dbSQLite.setTransactionSuccessful();
				dbSQLite.endTransaction();
				dbSQLite.close();
			}
			else {
				lr = new LocalResponse(-1, "Error al insertar los ubigeos sincronizadas.");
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
	 * The inner joins leave out districts whose province or department is missing. The district
	 * code comes first, followed by the department, province and district names.
	 */
	public static ArrayList<Ubigeo> getALlDistrito(Context c){		
		db = new dbgrupoherrera(c);
		SQLiteDatabase dbQuery = db.getWritableDatabase();		
		ArrayList<Ubigeo> lista = null;
		
		if(dbQuery != null){
			lista = new ArrayList<Ubigeo>();
			Cursor cursor = dbQuery.rawQuery(" select di.iddistrito, dp.nombre, p.nombre, di.nombre " +
				    "from departamento dp " +
					"	inner join provincia p on dp.iddepartamento = p.iddepartamento " +
				    "    inner join distrito di on p.idprovincia = di.idprovincia", null);
			
			if(cursor != null) {
				if(cursor.moveToFirst()) {
					while(!cursor.isAfterLast()) {
						Ubigeo ubigeo = new Ubigeo();
						ubigeo.setCodDistrito(cursor.getString(0));
						ubigeo.setDescDepartamento(cursor.getString(1));
						ubigeo.setDescProvincia(cursor.getString(2));
						ubigeo.setDescDistrito(cursor.getString(3));
						lista.add(ubigeo);
						cursor.moveToNext();
					}
				}
				cursor.close();
			}			
			dbQuery.close();
		}		
		db.close();	
		return lista;
	}
	
	/**
	 * Returns null when no district matches. If several joined rows match, each one overwrites the
	 * previous object, so the last row read is returned.
	 */
	public static Ubigeo getInfoUbigeoByID(Context c, String idDistrito) {		
		db = new dbgrupoherrera(c);
		SQLiteDatabase dbQuery = db.getWritableDatabase();		
		Ubigeo ubigeo = null;
		
		if(dbQuery != null){
			Cursor cursor = dbQuery.rawQuery(" select di.iddistrito, dp.nombre, p.nombre, di.nombre " +		
				"from departamento dp " + 
					"	inner join provincia p on dp.iddepartamento = p.iddepartamento "	+	
					"    inner join distrito di on p.idprovincia = di.idprovincia " + 
				"where di.iddistrito = ?", new String[] {String.valueOf(idDistrito)});
			
			if(cursor != null) {
				if(cursor.moveToFirst()) {
					while(!cursor.isAfterLast()) {
						ubigeo = new Ubigeo();
						ubigeo.setCodDistrito(cursor.getString(0));
						ubigeo.setDescDepartamento(cursor.getString(1));
						ubigeo.setDescProvincia(cursor.getString(2));
						ubigeo.setDescDistrito(cursor.getString(3));
						cursor.moveToNext();
					}
				}
				cursor.close();
			}			
			dbQuery.close();
		}		
		db.close();	
		return ubigeo;
	}
}
