/*
 * Reads and writes quotes and their detail lines in the local SQLite store, using the tables
 * cotizacion and cot_detalle joined with cliente and articulo. Every method creates its own helper
 * through the shared static field, opens a writable database, runs its statements and closes both,
 * so callers need no setup or call order. Writers mostly return a Spanish message, while readers
 * build bean lists or semicolon-delimited export text. Quotes with sincronizado = 1 are the ones
 * listed and consolidated, rows with sincronizado = 0 are deleted as trash, and detail lines with
 * confirmado = 2 are left out of the detail listing and the quote totals.
 */
package com.norvovio.localstorage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvovio.bean.CotDetalle;
import com.norvovio.bean.Cotizacion;

import java.util.ArrayList;

public class CotizacionCTR {
	
	/**
	 * Shared helper reference that each method replaces with a new instance for the given context
	 * before touching the database, so it only ever reflects the most recent call.
	 */
	public static dbgrupoherrera db;


    /**
     * Returns the detail lines of one quote sorted by article description, skipping lines whose
     * confirmado is 2. The third selected column is the literal 0, so the third CotDetalle
     * constructor argument is always 0. idpresentacion at column 7 is passed last, and the
     * description at column 6 is set separately. Returns null if no writable database is
     * available, and an empty list when the quote has no matching lines.
     */
    public static ArrayList<CotDetalle> getDetCotiza(Context context, int idcotizacion){

        CotDetalle det = null;
        ArrayList<CotDetalle> lista = null;

        db = new dbgrupoherrera(context);
        SQLiteDatabase database = db.getWritableDatabase();
        if(database != null){
            lista = new ArrayList<CotDetalle>();
            Cursor rs = database.rawQuery("select cd.idcotizacion, cd.idarticulo, 0, cd.costo, cd.precio, cd.cantidad ,a.descripcion as 'nombart', cd.idpresentacion from cot_detalle cd inner join articulo a on cd.idarticulo = a.idarticulo where idcotizacion = " + idcotizacion + " and cd.confirmado <> 2 order by a.descripcion asc ",null);
            if(rs != null && rs.moveToFirst()){
                while (!rs.isAfterLast()){
                    det = new CotDetalle(rs.getInt(0), rs.getInt(1), rs.getInt(2), rs.getDouble(3), rs.getDouble(4), rs.getDouble(5), rs.getInt(7));
                    det.setArticuloDescripcion(rs.getString(6));

                    lista.add(det);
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
	 * Updates the payment-condition fields of an existing quote. Condition and observation text go
	 * in as bound parameters through String.valueOf, while comprobante, the percentage and
	 * idcondicion are placed directly in the SQL text. Returns a success message, an error message
	 * carrying the exception text, or an empty string when no database is available.
	 */
	public static String registerCondiPago(Context context, Cotizacion cotizacion){
		
		String result = "";
		db = new dbgrupoherrera(context);
		
		try{
			
			SQLiteDatabase database = db.getWritableDatabase();
			if(database != null){
				database.beginTransaction();
				
				database.execSQL("update cotizacion set condicion = ?, comprobante = " + cotizacion.getComprobante() + ", observacion = ?, comp_porcentaje = " + cotizacion.getComprobantePorc() + " , idcondicion = " + cotizacion.getIdcondicion()+" where idcotizacion = " + cotizacion.getIdcotizacion(),
						new Object[]{String.valueOf(cotizacion.getCondicion()), String.valueOf(cotizacion.getObservacion())});
				
				database.setTransactionSuccessful();
				database.endTransaction();
				database.close();
				
				result = "Condición de Pago registrado correctamente.";
			}
			db.close();
		}catch(Exception ex){
			result = "Error en registerCondiPago: " + ex.getMessage();
		}
		return result;
	}
	
	/**
	 * Removes every quote still marked sincronizado = 0, together with its detail lines, inside
	 * one transaction.
	 */
	public static String deleteCotizacionTrash(Context context){
		
        String result = "";
        db = new dbgrupoherrera(context);
        
        try{
	        SQLiteDatabase database = db.getWritableDatabase();
	        if(database != null) {
	        	 database.beginTransaction();
	
	         	// The details go first because the subquery finds their quote ids through the
	         	// cotizacion rows. Deleting the headers first would leave those detail lines with
	         	// no row for this statement to match.
	         	database.execSQL("delete from cot_detalle where idcotizacion in (select idcotizacion from cotizacion where sincronizado = 0)");
	         	database.execSQL("delete from cotizacion where sincronizado = 0");
	         	
	         	database.setTransactionSuccessful();
	 			database.endTransaction();
	        
	         	database.close();
	         	
	         	result = "La cotizacion se eliminó correctamente.";
	        }else
	        	result = "No se pudo realizar la operación.";
	        db.close();
        }catch(Exception ex){
        	result = "Error en deleteCotizacionDetalles: " + ex.getMessage();
        }
         
         return result;
	}
	 
	/**
	 * Deletes one quote and its detail lines in a single transaction, whatever its sync state. An
	 * id with no rows still reports success.
	 */
	public static String deleteCotizacionDetalles(Context context, int idcotizacion){
		
        String result = "";
        db = new dbgrupoherrera(context);
        
        try{
	        SQLiteDatabase database = db.getWritableDatabase();
	        if(database != null) {
	        	 database.beginTransaction();
	
	         	database.execSQL("delete from cot_detalle where idcotizacion = " + idcotizacion);
	         	database.execSQL("delete from cotizacion where idcotizacion = " + idcotizacion);
	         	
	         	database.setTransactionSuccessful();
	 			database.endTransaction();
	        
	         	database.close();
	         	
	         	result = "La cotizacion se eliminó correctamente.";
	        }else
	        	result = "No se pudo realizar la operación.";
        }catch(Exception ex){
        	result = "Error en deleteCotizacionDetalles: " + ex.getMessage();
        }
         
        db.close();
         return result;
	}
	
	/**
	 * Deletes each quote whose item is selected, with its details, and sets the owning client's
	 * sincronizado back to 0, all inside one transaction. Returns true once the transaction
	 * completes, including when the list is empty or nothing is selected. Any exception, including
	 * a null list, is printed and gives false.
	 */
	public static boolean deleteCotizSend(Context context, ArrayList<Cotizacion> cotizaciones){
		
		boolean flag = false;
		
		try{
			db = new dbgrupoherrera(context);
			SQLiteDatabase database = db.getWritableDatabase();
			if(database != null){
				database.beginTransaction();
				
				for(Cotizacion cot: cotizaciones){
					if(cot.isItemseleccionado()){
						// This runs once per selected quote, so a client with several selected
						// quotes is reset more than once with the same value.
						database.execSQL("update cliente set sincronizado = 0 where idcliente ="+cot.getIdcliente());
						database.execSQL("delete from cot_detalle where idcotizacion = "+cot.getIdcotizacion());
						database.execSQL("delete from cotizacion where idcotizacion = "+cot.getIdcotizacion());
					}
				}
				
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
	
	
	/**
	 * Lists up to 50 synchronized quotes with client data and totals computed from their detail
	 * lines.
	 */
	public static ArrayList<Cotizacion> getAllCotizacion(Context context, int tipo){
		 
         Cotizacion co = null;
         ArrayList<Cotizacion> lista = null;
         
         String strtipo="";
         
         // A tipo of 0 means no filter. A positive tipo selects the stored type tipo - 1, so 1
         // picks type 0 and 2 picks type 1.
         if(tipo > 0){
        	 strtipo = " and c.tipo = "+(tipo - 1)+" ";
         }
         
         try {
	         db = new dbgrupoherrera(context);
	         SQLiteDatabase database = db.getWritableDatabase();
	         if(database != null){
	       	 	lista = new ArrayList<Cotizacion>();
	       	 	
	             // The inner join to cot_detalle drops quotes that have no detail line outside
	             // confirmado = 2. Count gives the number of lines, not units: lines (precio 10,
	             // cantidad 3) and (precio 5, cantidad 2) give preciototal 40 and totalarticulos
	             // 2. IFNULL maps a missing tipo to 0.
	             Cursor rs = database.rawQuery("select c.idcotizacion, c.idcliente, c.fechaemision, c.idempleado, c.sincronizado, " +
	             		"ct.ruc, ct.nombres||' '||ct.apellidos 'nomb', sum(cd.costo*cd.cantidad),sum(cd.precio*cd.cantidad), " +
	             		" count(cd.idcotizacion), comprobante, condicion, observacion, comp_porcentaje, idcondicion, " +
	             		"c.iddireccion, c.marcaenvio, IFNULL(c.tipo,0) " +
	             		"from cotizacion c inner join cliente ct on c.idcliente = ct.idcliente inner join cot_detalle cd on c.idcotizacion = cd.idcotizacion " +
	             		"where c.sincronizado = 1 " +
	             		" and cd.confirmado <> 2 "+strtipo+
	             		" group by c.idcotizacion, c.idcliente, c.fechaemision, c.idempleado, c.sincronizado, ct.ruc, nomb, comprobante, condicion, observacion, comp_porcentaje, idcondicion " +
	             		" LIMIT 50",null);
	             if(rs != null && rs.moveToFirst()){
	                 while (!rs.isAfterLast()){
	                	 co = new Cotizacion();
	                     co.setIdcotizacion(rs.getInt(0));
	                     co.setIdcliente(rs.getInt(1));
	                     // fechaemision is looked up by name, while every other field uses its
	                     // position in the select list, so reordering that list must be matched
	                     // here.
	                     co.setFechaemision(rs.getString(rs.getColumnIndexOrThrow("fechaemision")));
	                     co.setIdempleado(rs.getInt(3));
	                     co.setSincronizado(rs.getInt(4));
	                     co.setNdoccli(rs.getString(5));
	                     co.setInfocli(rs.getString(6));
	                     co.setCostototal(rs.getDouble(7));
	                     co.setPreciototal(rs.getDouble(8));
	                     co.setTotalarticulos(rs.getInt(9));
	                     co.setComprobante(rs.getInt(10));
	                     co.setCondicion(rs.getString(11));
	                     // A null observation is stored as an empty string.
	                     co.setObservacion(rs.getString(12)); if(co.getObservacion() == null) co.setObservacion("");
	                     co.setComprobantePorc(rs.getInt(13));
	                     co.setIdcondicion(rs.getInt(14));
	                     co.setIddireccion(rs.getInt(15));
	                     co.setMarcaenvio(rs.getInt(16));
	                     co.setTipo(rs.getInt(17));
	                     
	                     lista.add(co);
	                     rs.moveToNext();
	                 }
	             }
	             rs.close();
	             database.close();
	         }
	         db.close();
         }catch(Exception ex){
        	 // On an exception the method returns the list built so far, or null if it failed
        	 // before the list was created.
        	 System.out.println("Error en getAllCotizacion: "+ex.getMessage());
         }
         return lista;
     }
	 
	/**
	 * Dumps every cotizacion row as one line of eleven semicolon-separated fields ending in CRLF.
	 * The fields are read by position from select *, so their order follows the table's column
	 * order, except the fourth, which is read through the fechaemision column name. Returns an
	 * empty string when the table is empty or on error.
	 */
	public static String getDataCotizacion(Context context){
		
		String result = "";
		try{
			db = new dbgrupoherrera(context);
			SQLiteDatabase database = db.getWritableDatabase();
			if(database != null){
				 Cursor rs = database.rawQuery("select * from cotizacion c", null);
	             if(rs != null && rs.moveToFirst()){
	            	 result = "";
	                 while (!rs.isAfterLast()){
	                	 result += rs.getInt(0) + ";"
	                			 	+ rs.getInt(1) + ";" 
	                			 	+ rs.getString(2) + ";" 
	                			 	+ rs.getString(rs.getColumnIndexOrThrow("fechaemision")) + ";" 
	                			 	+ rs.getInt(4) + ";" 
	                			 	+ rs.getInt(5) + ";" 
	                			 	+ rs.getString(6) + ";"
	                			 	+ rs.getInt(7) + ";"
	                			 	+ rs.getDouble(8) + ";"
	                			 	+ rs.getString(9) + ";"
	                			 	+ rs.getInt(10) + "\r\n";
	                	 
	                	 rs.moveToNext();
	                 }
	                 
	                 // Null columns concatenate as the text null, and this replace turns them into
	                 // empty fields, so 3;12;null;... becomes 3;12;;....
	                 result = result.replace("null", "");
	             }
	             rs.close();
	             database.close();
			}
			db.close();
		}catch(Exception ex){
			System.out.println("Error en getDataCotizacion: " + ex.getMessage());
		}
		return result;
	}
	
	/**
	 * Same export for cot_detalle: nine positional fields per row, separated by semicolons and
	 * ending in CRLF, with fields five to seven read as doubles and nulls blanked the same way.
	 */
	public static String getDataDetCotizacion(Context context){
		String result = "";
		try{
			db = new dbgrupoherrera(context);
			SQLiteDatabase database = db.getWritableDatabase();
			if(database != null){
				 Cursor rs = database.rawQuery("select * from cot_detalle", null);
	             if(rs != null && rs.moveToFirst()){
	            	 result = "";
	                 while (!rs.isAfterLast()){
	                	 result += rs.getInt(0) + ";"
	                			 	+ rs.getInt(1) + ";" 
	                			 	+ rs.getInt(2) + ";" 
	                			 	+ rs.getInt(3) + ";" 
	                			 	+ rs.getDouble(4) + ";" 
	                			 	+ rs.getDouble(5) + ";" 
	                			 	+ rs.getDouble(6) + ";"
	                			 	+ rs.getInt(7) + ";"
	                			 	+ rs.getInt(8) + "\r\n";
	                	 
	                	 rs.moveToNext();
	                 }
	                 result = result.replace("null", "");
	             }
	             rs.close();
	             database.close();
			}
			db.close();
		}catch(Exception ex){
			System.out.println("Error en getDataDetCotizacion: " + ex.getMessage());
		}
		return result;
	}
	 
	/**
	 * Inserts a new quote with tipo 0 and returns its row id. Returns 0 when no database is
	 * available or the id query returns no row. Unlike the other writers it catches nothing, so a
	 * failing insert reaches the caller as an exception.
	 */
	public static int saveDataCotizacion(Context context, Cotizacion cotizacion){
		 
         db = new dbgrupoherrera(context);
         SQLiteDatabase database = db.getWritableDatabase();
         int idcotizacion = 0;
         if(database != null) {
        	 database.beginTransaction();
        	 database.execSQL("insert into cotizacion (idcliente, nombres , fechaemision , idempleado , sincronizado, condicion, comprobante, comp_porcentaje, observacion, tipo) values(" + cotizacion.getIdcliente() + ",?,? ," + cotizacion.getIdempleado() + "," + cotizacion.getSincronizado() + ",?,"+cotizacion.getComprobante()+","+cotizacion.getComprobantePorc()+",?,0)",
        			 new Object[]{String.valueOf(cotizacion.getClienteNombre()), String.valueOf(cotizacion.getFechaemision()), String.valueOf(cotizacion.getCondicion()), String.valueOf(cotizacion.getObservacion())});
        	 database.setTransactionSuccessful();
 			 database.endTransaction();
 			 
        	 // last_insert_rowid is per connection, so it must run on this same database object
        	 // after the insert and before close. Here it yields the rowid of the row just
        	 // inserted.
        	 Cursor rs = database.rawQuery("select last_insert_rowid()",null);
             if(rs != null && rs.moveToFirst()){
            	 idcotizacion = rs.getInt(0);
            	 rs.close();
             }
            
             database.close();
         }
         
         db.close();
         return idcotizacion;
     }

	/**
	 * Stores the send mark for one quote. The message reports the quote as enabled for sending
	 * when marcaenvio is positive, and as not enabled for zero or negative values.
	 */
	public static String updateMarcaEnvio(Context context, int idcotizacion, int marcaenvio){
		String result = "";
		
		 db = new dbgrupoherrera(context);
		 
		 try{
			 SQLiteDatabase database = db.getWritableDatabase();
			 if(database != null){
				 database.beginTransaction();
				 database.execSQL("update cotizacion set marcaenvio = "+marcaenvio+" where idcotizacion = "+idcotizacion);
				 
				 database.setTransactionSuccessful();
				 database.endTransaction();
				 database.close();
				 
				 if(marcaenvio > 0){
					 result = "Cotización habilitada para envío a sistema.";
				 }else
					 result = "Cotización no se habilita para envío a sistema";
			 }else
				 result = "Error al habilitar envío a sistema";
		 }catch(Exception ex){
			 result = "Error en updateMarcaEnvio: "+ex.getMessage();
		 }
		 db.close();
		 
		return result;
	}
	
	/**
	 * Sets the stored type. Any positive value is reported as an order (PEDIDO), and zero or a
	 * negative value as a quote. getConsolidadoTipo filters on this raw value directly, while
	 * getAllCotizacion expects it plus one.
	 */
	public static String updateTipoOperacion(Context context, int idcotizacion, int tipo){
		String result = "";
		
		 db = new dbgrupoherrera(context);
		 
		 try{
			 SQLiteDatabase database = db.getWritableDatabase();
			 if(database != null){
				 database.beginTransaction();
				 database.execSQL("update cotizacion set tipo = "+tipo+" where idcotizacion = "+idcotizacion);
				 
				 database.setTransactionSuccessful();
				 database.endTransaction();
				 database.close();
				 
				 if(tipo > 0){
					 result = "La operación se define como PEDIDO.";
				 }else
					 result = "La operación se define como COTIZACION";
			 }else
				 result = "Error al establecer el tipo de operación";
		 }catch(Exception ex){
			 result = "Error en updateTipoOperacion: "+ex.getMessage();
		 }
		 db.close();
		 
		return result;
	}
	
	
	/**
	 * Reassigns a quote to another client and sets iddireccion to 0 in the same statement, so no
	 * address id from the previous client stays on the quote.
	 */
	public static String updateCliente(Context context, int idcotizacion, int idcliente){
		String result = "";
		
		 db = new dbgrupoherrera(context);
		 try{
			 SQLiteDatabase database = db.getWritableDatabase();
			 if(database != null){
				 database.beginTransaction();
				 database.execSQL("update cotizacion set iddireccion = 0, idcliente = "+idcliente+" where idcotizacion = "+idcotizacion);
				 
				 database.setTransactionSuccessful();
				 database.endTransaction();
				 database.close();
				 
				 result = "Se modificó al cliente de la cotización";
			 }else
				 result = "Error al modificar el cliente de la cotización";
		 }catch(Exception ex){
			 result = "Error en updateCliente: "+ex.getMessage();
		 }
		 db.close();
		 
		 return result;
	}

	/**
	 * Totals the quantity of each article over all synchronized quotes of the given stored type,
	 * returning one CotDetalle per article with only id, description and quantity set. Unlike the
	 * listing queries it does not filter on confirmado, so every detail line counts.
	 */
	public static ArrayList<CotDetalle> getConsolidadoTipo(Context context, int tipo){
		ArrayList<CotDetalle> lista = null;
		try{
			db = new dbgrupoherrera(context);
			SQLiteDatabase database = db.getWritableDatabase();
			if(database != null){
				lista = new ArrayList<CotDetalle>();
				Cursor rs = database.rawQuery("    select a.idarticulo, a.descripcion, sum(cd.cantidad) cantidad" +
						"      from cotizacion c inner join cot_detalle cd on c.idcotizacion = cd.idcotizacion inner join articulo a on cd.idarticulo = a.idarticulo " +
						"     where c.tipo = "+tipo+" and c.sincronizado = 1" +
						"  group by a.idarticulo ",null);
				if(rs != null && rs.moveToFirst()){
					while (!rs.isAfterLast()){
						CotDetalle cd = new CotDetalle();
						cd.setIdarticulo(rs.getInt(0));
						cd.setArticuloDescripcion(rs.getString(1));
						cd.setCantidad(rs.getDouble(2));
						
						lista.add(cd);
						rs.moveToNext();
					}
				}
				rs.close();
				database.close();
			}
			db.close();
		}catch(Exception ex){
			System.out.println("Error en getConsolidadoTipo: "+ex.getMessage());
		}
		return lista;
	}
	
}
