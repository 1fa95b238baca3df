/*
 * Stores bank deposits in the local deposito table and rejects an insert or update whose operation
 * number already belongs to another deposit. Insert and update first run the private duplicate
 * check on the open database and write only when it finds no match. They report the outcome as a
 * LocalResponse with code 1 for success or -1 for a duplicate. Listing joins each active deposit
 * with its client and with the caja row whose description equals the stored bank name. The two
 * delete methods either remove a deposit outright or also reset its client's sync flag.
 */
package com.norvovio.localstorage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvovio.bean.Deposito;
import com.norvovio.bean.LocalResponse;
import com.norvovio.util.util;

import java.util.ArrayList;

public class DepositoCTR {
	
	/**
	 * Helper reference replaced by each method for the given context and closed at the end of the
	 * normal path.
	 */
	public static dbgrupoherrera db;
	
	/**
	 * Starts from a success response and replaces it with code -1 when the operation number is
	 * already used. The date passes through util.dateFormatDB and SQLite's datetime(), the
	 * registration time is the device's local current time, and estado starts at 1, the value
	 * getAllDepositos lists.
	 */
	public static LocalResponse insertDeposito(Context context, Deposito deposito){
		LocalResponse resp = null;
		
		db = new dbgrupoherrera(context);
		resp = new LocalResponse(1, "Depósito registrado correctamente.");
		
		SQLiteDatabase database = db.getWritableDatabase();
		if(database != null){
			
			if(isExistsNroOperacion(database, deposito)){
				resp = new LocalResponse(-1, "Número de documento registrado anteriormente.");
			}else{
				database.beginTransaction();
				database.execSQL("insert into deposito(fecha, idempleado, nrooperacion, banco, monto, idcliente, fechareg, observacion, estado) "+
						" values(datetime(?)" +
						"," + deposito.getIdEmpleado() +
						",?" +
						",?" +
						"," + deposito.getMontoDeposito()+ "" +
						"," + deposito.getIdCliente() +
						",datetime('now', 'localtime')" +
									 ",?, 1)",
						new Object[]{String.valueOf(util.dateFormatDB(deposito.getFecha())), String.valueOf(deposito.getNroOperacion()),
								String.valueOf(deposito.getEntidadBancaria()), String.valueOf(deposito.getObservacion())});
				database.setTransactionSuccessful();
				database.endTransaction();
				database.close();
			}
		}
		db.close();
		return resp;
	}
	
	/**
	 * For a new deposit (id 0) any row with the same number counts as a match. For an existing
	 * deposit its own row is excluded, so deposit 7 keeping number ABC passes unless another
	 * deposit also uses ABC.
	 */
	private static boolean isExistsNroOperacion(SQLiteDatabase database, Deposito deposito){
		String strwhere = "";
		
		if(deposito.getIdDeposito() != 0)
			strwhere = " and iddeposito <> "+deposito.getIdDeposito();
		
		Cursor rs = database.rawQuery("select * from deposito where nrooperacion = ?"+strwhere, new String[]{String.valueOf(deposito.getNroOperacion())});
		boolean exists = rs != null && rs.moveToFirst();
		rs.close();
		return exists;
	}
	
	/**
	 * Rewrites the date, number, bank, amount, client and observation of a deposit after the same
	 * duplicate check. Employee, registration time and estado keep their stored values.
	 */
	public static LocalResponse updateDeposito(Context context, Deposito deposito){
		LocalResponse resp = null;
		
		db = new dbgrupoherrera(context);
		resp = new LocalResponse(1, "Depósito modificado correctamente.");
		
		SQLiteDatabase database = db.getWritableDatabase();
		if(database != null){
			
			if(isExistsNroOperacion(database, deposito)){
				resp = new LocalResponse(-1, "Número de documento registrado anteriormente.");
			}else{
				database.beginTransaction();
				database.execSQL("update deposito "+ 
						"	set fecha =  datetime(?), " +
						"		nrooperacion = ?,  " +
						"		banco = ?, " +
						"		monto = " + deposito.getMontoDeposito()+ ", " +
						"		idcliente = " + deposito.getIdCliente() + ", " +
						"		observacion = ?  where iddeposito = " + deposito.getIdDeposito(),
						new Object[]{String.valueOf(util.dateFormatDB(deposito.getFecha())), String.valueOf(deposito.getNroOperacion()),
								String.valueOf(deposito.getEntidadBancaria()), String.valueOf(deposito.getObservacion())});
				
				database.setTransactionSuccessful();
				database.endTransaction();
				database.close();
			}
		}
		db.close();
		return resp;
	}
	
	/**
	 * Lists up to 50 deposits with estado 1, converting the stored dates back through
	 * util.dateFormat. Both joins are inner, so a deposit whose client is missing, or whose bank
	 * text matches no caja description, is left out. Returns null when no database is available.
	 */
	public static ArrayList<Deposito> getAllDepositos(Context context){
		ArrayList<Deposito> lista = null;
		
		db = new dbgrupoherrera(context);
        SQLiteDatabase database = db.getWritableDatabase();
        if(database != null){
      	 	lista = new ArrayList<Deposito>();
            Cursor rs = database.rawQuery("select d.iddeposito, d.fecha, d.idempleado, d.nrooperacion, d.banco, d.monto, d.idcliente, d.fechareg, d.observacion, "+
            		"	  c.ruc, c.nombres" +
            		"	  ,cj.ctabanco, cj.cci, cj.nroagente"+
            		"  from deposito d inner join cliente c on d.idcliente = c.idcliente inner join caja cj on d.banco = cj.descripcion where d.estado = 1 LIMIT 50",null);
            if(rs != null && rs.moveToFirst()){
                while (!rs.isAfterLast()){
               	 Deposito deposito = new Deposito();
               	 	deposito.setIdDeposito(rs.getInt(0));
               	 	deposito.setFecha(util.dateFormat(rs.getString(1)));
               	 	deposito.setIdEmpleado(rs.getInt(2));
               	 	deposito.setNroOperacion(rs.getString(3));
               	 	deposito.setEntidadBancaria(rs.getString(4));
               	 	deposito.setMontoDeposito(rs.getDouble(5));
               	 	deposito.setIdCliente(rs.getInt(6));
               	 	deposito.setFechaRegistro(util.dateFormat(rs.getString(7)));
               	 	deposito.setObservacion(rs.getString(8));
               	 	deposito.setNroDocumentoCliente(rs.getString(9));
               	 	deposito.setNombreCliente(rs.getString(10));
               	 	deposito.setCtabanco(rs.getString(11));
               	 	deposito.setCci(rs.getString(12));
               	 	deposito.setNroagente(rs.getString(13));
               	 	
                    lista.add(deposito);
                    rs.moveToNext();
                }
            }
            rs.close();
            database.close();
        }
        db.close();
		
		return lista;
	}
	
	/**
	 * Deletes one deposit row by id inside a transaction. An id with no row still reports success.
	 */
	public static String deleteDeposito(Context context, int idDeposito){
		
        String result = "";
        
        db = new dbgrupoherrera(context);
        try{
        	SQLiteDatabase database = db.getWritableDatabase();
	        if(database != null) {
	        	 database.beginTransaction();
	
	         	database.execSQL("delete from deposito where iddeposito = " + idDeposito);
	         	
	         	database.setTransactionSuccessful();
	 			database.endTransaction();
	        
	         	database.close();
	         	
	         	result = "El depósito se eliminó correctamente.";
	        }else
	        	result = "No se pudo realizar la operación.";
        }catch(Exception ex){
        	result = "Error en deleteDeposito: " + ex.getMessage();
        }
        
        db.close();
         
         return result;
	}
	
	
	/**
	 * Deletes a deposit and sets its client's sincronizado to 0 in one transaction. Returns true
	 * only when that transaction completes; any exception is printed and gives false.
	 */
	public static boolean deleteDepositoSend(Context context, Deposito deposito){
		
		boolean flag = false;
		
		try{
			db = new dbgrupoherrera(context);
			SQLiteDatabase database = db.getWritableDatabase();
			if(database != null){
				database.beginTransaction();
				
					database.execSQL("update cliente set sincronizado = 0 where idcliente ="+deposito.getIdCliente());
					database.execSQL("delete from deposito where iddeposito = "+deposito.getIdDeposito());
				
				database.setTransactionSuccessful();
				database.endTransaction();
				database.close();
				
				flag = true;
			}
			db.close();
		}catch(Exception e){
			System.out.println(e.getMessage());
		}
		
		return flag;
	}
}
