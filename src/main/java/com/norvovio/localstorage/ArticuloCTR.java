/*
 * Keeps a local SQLite copy of the article catalogue and of the user's temporary picks on it. Sync
 * code bulk-inserts or wipes articulo rows and stamps the shared record table, while screens flag
 * rows as seleccionado with a temporary quantity and chosen price, then read them back as Articulo
 * objects. Every public method builds a new dbgrupoherrera into the static db field, opens a
 * writable connection, runs its SQL and closes the helper before returning. Writes report through
 * LocalResponse: 1 on success, -1 when no connection is obtained, and -99 when the bulk insert
 * throws.
 */
package com.norvovio.localstorage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvovio.bean.Articulo;
import com.norvovio.bean.CotDetalle;
import com.norvovio.bean.LocalResponse;
import com.norvovio.util.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ArticuloCTR {

    /**
     * Reassigned at the start of every public method, so it only refers to the helper of the
     * latest call.
     */
    public static dbgrupoherrera db;

    /**
     * Returns 0 when no connection is obtained or the count query yields no row.
     */
    public static int getCountArticulo(Context ctx){
        db = new dbgrupoherrera(ctx);

        int total = 0;
        SQLiteDatabase conexion = db.getWritableDatabase();
        if (conexion != null) {
            Cursor cursor = conexion.rawQuery("select count(*) from articulo", null);
            if (cursor != null && cursor.moveToFirst()) {
                total = cursor.getInt(0);
                cursor.close();
            }
        }
        db.close();
        return total;
    }

    public static int getCountSelected(Context ctx){
        db = new dbgrupoherrera(ctx);

        int total = 0;
        SQLiteDatabase conexion = db.getWritableDatabase();
        if (conexion != null) {
            // seleccionado is an integer flag; 1 marks rows picked through changeSelectArticulo or
            // selectedArticuloByDetallePedido.
            Cursor cursor = conexion.rawQuery("select count(*) from articulo where seleccionado = 1 ", null);
            if (cursor != null && cursor.moveToFirst()) {
                total = cursor.getInt(0);
                cursor.close();
            }
        }
        db.close();
        return total;
    }

    /**
     * Clears the temporary quantity, selected price and selection flag of every article in one
     * statement.
     */
    public static LocalResponse setDefaultDataTemp(Context ctx){
        db = new dbgrupoherrera(ctx);
        LocalResponse resultado = new LocalResponse(1,"Cantidad temporal de los artículos modificada");
        SQLiteDatabase conexion = db.getWritableDatabase();
        if (conexion != null) {
            conexion.beginTransaction();
            conexion.execSQL("update articulo set cantidadtemp = 0, precioselec = 0, seleccionado = 0");
            conexion.setTransactionSuccessful();
            conexion.endTransaction();
            conexion.close();
        }
        else{
            resultado = new LocalResponse(-1,"Error al modificar cantidad temporal de los artículos.");
        }
        db.close();
        return resultado;
    };

    public static LocalResponse setQuantityTemp(Context ctx, double cantidad, int idArticulo){
        db = new dbgrupoherrera(ctx);
        LocalResponse resultado = new LocalResponse(1,"Cantidad temporal de artículo modificada");
        SQLiteDatabase conexion = db.getWritableDatabase();
        if (conexion != null) {
            conexion.beginTransaction();
            // Values are concatenated into the SQL text; cantidad 2.5 for article 7 yields "update
            // articulo set cantidadtemp = 2.5 where idarticulo = 7". An id that matches no row
            // updates nothing and still reports success.
            conexion.execSQL("update articulo set cantidadtemp = "+cantidad+" where idarticulo = "+idArticulo);
            conexion.setTransactionSuccessful();
            conexion.endTransaction();
            conexion.close();
        }
        else{
            resultado = new LocalResponse(-1,"Error al modificar cantidad temporal de artículo.");
        }
        db.close();
        return resultado;
    };

    public static LocalResponse setPrecioSelec(Context ctx, double precio, int idArticulo){
        db = new dbgrupoherrera(ctx);
        LocalResponse resultado = new LocalResponse(1,"Precio seleccionado de artículo modificada");
        SQLiteDatabase conexion = db.getWritableDatabase();
        if (conexion != null) {
            conexion.beginTransaction();
            // Same pattern as setQuantityTemp, writing the chosen price into precioselec; the
            // selection flag is not touched.
            conexion.execSQL("update articulo set precioselec = "+precio+" where idarticulo = "+idArticulo);
            conexion.setTransactionSuccessful();
            conexion.endTransaction();
            conexion.close();
        }
        else{
            resultado = new LocalResponse(-1,"Error al modificar precio seleccionado de artículo.");
        }
        db.close();
        return resultado;
    };

    /**
     * Loads an order's detail lines back into the selection. Within one transaction each line
     * marks its article selected with that line's quantity and price. Articles absent from the
     * list keep their current values, so callers wanting only these lines selected must clear the
     * others first. An empty list commits no changes.
     */
    public static LocalResponse selectedArticuloByDetallePedido(Context ctx, ArrayList<CotDetalle> lstDetallePedido){
        db = new dbgrupoherrera(ctx);
        LocalResponse resultado = new LocalResponse(1,"Modificar seleccion de articulo por detalle de pedido");
        SQLiteDatabase conexion = db.getWritableDatabase();
        if (conexion != null) {
            conexion.beginTransaction();
            for (CotDetalle detalle : lstDetallePedido ){
                conexion.execSQL("update articulo set cantidadtemp = "+detalle.getCantidad()+", precioselec = "+detalle.getPrecio()+", seleccionado = 1 where idarticulo = "+detalle.getIdarticulo());
            }
            conexion.setTransactionSuccessful();
            conexion.endTransaction();
            conexion.close();
        }
        else{
            resultado = new LocalResponse(-1,"Error al modificar seleccion de artículo.");
        }
        db.close();
        return resultado;
    };

    /**
     * Appends the synced articles without deleting existing rows; deleteArticuloSyncr removes them
     * separately. New rows start unselected with a selected price of 0, and the temporary quantity
     * comes from the bean.
     */
    public static LocalResponse insertArticulosSyncr(Context ctx, ArrayList<Articulo> lst){
        LocalResponse result = new LocalResponse(1,"Artículos agregados localmente.");
        SQLiteDatabase conexion = null;
        try{
            db = new dbgrupoherrera(ctx);
            conexion = db.getWritableDatabase();
            if (conexion != null) {
                conexion.beginTransaction();
                for (Articulo art : lst){
                    // Positional insert into eleven columns. The first eight parameters fill
                    // indexes 0 to 7 (id through hidden price), the literal 0 fills seleccionado
                    // (index 8), the ninth parameter fills stock (index 9) and the final 0 fills
                    // precioselec (index 10). The readers below use these same indexes.
                    conexion.execSQL("insert into articulo values(" +
                            "?,?,?,?,?,?,?,?," +
                            "0," +
                            "?," +
                            "0" + //articulo default PRECIO SELECCIONADO
                            ")", new Object[]{
                            art.getIdarticulo(),
                            String.valueOf(art.getDescripcion()),
                            art.getCantidadTemp(),
                            String.valueOf(art.getUmDescripcion()),
                            art.getCosto(),
                            art.getPrecioventa(),
                            art.getPreciocontado(),
                            art.getPreciooculto(),
                            art.getStock()});
                }
                // Stamped inside the same transaction, so the sync time is committed only together
                // with the inserted rows.
                saveRecord(conexion);
                conexion.setTransactionSuccessful();
                conexion.endTransaction();
                conexion.close();
            } else {
                result = new LocalResponse(-1,"Error al insertar los articulos sincronizados.");
            }
            db.close();
        }
        catch (Exception e){
            result = new LocalResponse(-99,"Error Local: "+e.getMessage());
            // Ending the transaction without setTransactionSuccessful rolls back every row
            // inserted so far and the record stamp.
            if (conexion != null && conexion.inTransaction()) conexion.endTransaction();
            db.close();
        }

        return result;
    }

    /**
     * Keeps record as a single row: the first sync of any kind inserts it, and later ones only
     * update a timestamp column. Here a new row gets the current local time in its second of six
     * columns and nulls elsewhere. An existing row gets fchultsincroart refreshed. CajaCTR writes
     * its own column in the same row.
     */
    private static boolean saveRecord(SQLiteDatabase connection){
        if(!isExistsRecord(connection)) {
                connection.execSQL("insert into record values(" +
                        "null,"+
                        "datetime('now', 'localtime'),"+
                        "null," +
                        "null," +
                        "null," +
                        "null" +
                        ")");
        }
        else{
            connection.execSQL("update record set fchultsincroart = datetime('now', 'localtime')");
        }
        return true;
    }

    /**
     * True when record holds at least one row; false also when the cursor is null or empty.
     */
    private static boolean isExistsRecord(SQLiteDatabase connection){
        Cursor cursor = connection.rawQuery("select count(*) from record", null);
        boolean result = false;
        if (cursor != null && cursor.moveToFirst()) {
            if (cursor.getInt(0)>0)result = true;
            cursor.close();
        }
        return result;
    }

    /**
     * Returns the article sync time reformatted for display, or null when record has no row or the
     * column is null or empty. The stored text follows SQLite's datetime() layout, so a stored
     * 14:05:00 comes out as 02:05 followed by the default locale's PM marker. A value in another
     * layout makes parse throw ParseException to the caller.
     */
    public static String getLastSync(Context ctx) throws ParseException {
        db = new dbgrupoherrera(ctx);
        String fecha = null;
        SQLiteDatabase conexion = db.getWritableDatabase();
        if (conexion != null) {
            if(isExistsRecord(conexion)) {
                // Distinct query over the single record row, so it yields one value.
                Cursor cursor = conexion.query(true, "record", new String[]{"fchultsincroart"}, null, null, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String fechaString = cursor.getString(cursor.getColumnIndexOrThrow("fchultsincroart"));
                    SimpleDateFormat formatOrigen = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    SimpleDateFormat formatDestino = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
                    if(fechaString != null && !fechaString.isEmpty())fecha = formatDestino.format(formatOrigen.parse(fechaString));
                    cursor.close();
                }
            }
        }
        db.close();
        return fecha;
    }

    /**
     * Removes every article row together with its selection state; the record timestamp is left
     * unchanged.
     */
    public static LocalResponse deleteArticuloSyncr(Context ctx){
        db = new dbgrupoherrera(ctx);
        LocalResponse result = new LocalResponse(1,"Artículos eliminados de la base local.");
        SQLiteDatabase conexion = db.getWritableDatabase();
        if (conexion != null) {
            conexion.beginTransaction();
            conexion.execSQL("delete from articulo");
            conexion.setTransactionSuccessful();
            conexion.endTransaction();
            conexion.close();
        }
        else{
            result = new LocalResponse(-1,"Error al eliminar los artículos.");
        }
        db.close();
        return result;
    }

    public static LocalResponse changeSelectArticulo(Context ctx, int idArticulo, int selected){
        db = new dbgrupoherrera(ctx);
        LocalResponse result = new LocalResponse(1,"Artículos seleccionado");
        SQLiteDatabase conexion = db.getWritableDatabase();
        if (conexion != null) {
            conexion.beginTransaction();
            // Any non-zero selected only sets the flag, while 0 also zeroes precioselec and
            // cantidadtemp. For example, idArticulo 7 with selected 0 builds "update articulo set
            // seleccionado = 0, precioselec = 0, cantidadtemp = 0  where idarticulo=7".
            conexion.execSQL("update articulo set seleccionado = "+selected + (selected == 0 ? ", precioselec = 0, cantidadtemp = 0 " : "" )+ " where idarticulo="+idArticulo);
            conexion.setTransactionSuccessful();
            conexion.endTransaction();
            conexion.close();
        }
        else{
            result = new LocalResponse(-1,"Error al seleccionar el artículo.");
        }
        db.close();
        return result;
    }

    /**
     * Clears only the flag; unlike setDefaultDataTemp, quantities and selected prices remain.
     */
    public static LocalResponse unselectedAllArticulo(Context ctx){
        db = new dbgrupoherrera(ctx);
        LocalResponse result = new LocalResponse(1,"Artículos deseleccionados");
        SQLiteDatabase conexion = db.getWritableDatabase();
        if (conexion != null) {
            conexion.beginTransaction();
            conexion.execSQL("update articulo set seleccionado = 0");
            conexion.setTransactionSuccessful();
            conexion.endTransaction();
            conexion.close();
        }
        else{
            result = new LocalResponse(-1,"Error al seleccionar el artículo.");
        }
        db.close();
        return result;
    }

    /**
     * Returns up to 50 articles ordered by description. "nombre" does a substring LIKE match.
     * "codigo" compares the id's text form with the trimmed search, so " 15 " finds id 15 but
     * "015" does not. Any other tipoBusqueda applies no filter, and a null one throws
     * NullPointerException. Returns null only when no connection is obtained.
     */
    public static ArrayList<Articulo> searchArticuloByDescripcion(Context ctx, String search, String tipoBusqueda){
        db = new dbgrupoherrera(ctx);
        String strWhereQuery = "";
        String[] whereArgs = null;
        if(tipoBusqueda.equals("nombre")) {
            strWhereQuery = " where descripcion  LIKE ? ";
            whereArgs = new String[]{"%"+search+"%"};
        }
        else if(tipoBusqueda.equals("codigo")){
            strWhereQuery = " where CAST(idarticulo AS TEXT) = TRIM(?) ";
            whereArgs = new String[]{String.valueOf(search)};
        }

        ArrayList<Articulo> lstArticulo = null;
        SQLiteDatabase conexion = db.getWritableDatabase();
        if (conexion != null) {
            lstArticulo = new ArrayList<Articulo>();
            Cursor cursor = conexion.rawQuery("select * from articulo "+strWhereQuery+" order by descripcion asc limit 50 ", whereArgs);
            if (cursor != null && cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    Articulo art = new Articulo(
                            cursor.getInt(0), //idarticulo
                            cursor.getString(1), //descripcion
                            cursor.getDouble(2), //cantidadeTemp
                            cursor.getString(3), //umDescripcion
                            cursor.getDouble(4), //costo
                            cursor.getDouble(5), //precioVenta
                            cursor.getDouble(6), // precioContado
                            cursor.getDouble(7), // precioOculto
                            cursor.getDouble(9));// stock
                    // Column 8 is seleccionado and column 10 is precioselec, so the displayed
                    // price here is the chosen price, not the cash price.
                    art.setSeleccionado(cursor.getInt(8) > 0);
                    art.setPrecioMostrado(util.roundDoubleString(cursor.getDouble(10)));
                    lstArticulo.add(art);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            conexion.close();
        }

        db.close();
        return lstArticulo;
    }

    /**
     * Returns one selected article or null. With several rows selected, which one comes back is
     * not fixed because the query has no ordering. The appended _id alias sits after all real
     * columns, so the index mapping is unaffected.
     */
    public static Articulo getArticuloSelected(Context ctx){
        db = new dbgrupoherrera(ctx);
        Articulo objArticulo = null;
        SQLiteDatabase conexion = db.getWritableDatabase();
        if (conexion != null) {
            Cursor cursor = conexion.rawQuery("select *, idarticulo _id from articulo where seleccionado = 1 limit 1", null);
            if (cursor != null && cursor.moveToFirst()) {
                objArticulo = getArticuloFromCursor(cursor);
            }
            cursor.close();
            conexion.close();
        }
        db.close();
        return objArticulo;
    }

    public static ArrayList<Articulo> getAllSelected(Context ctx){
        db = new dbgrupoherrera(ctx);

        ArrayList<Articulo> lstArticulo = null;
        SQLiteDatabase conexion = db.getWritableDatabase();
        if (conexion != null) {
            lstArticulo = new ArrayList<Articulo>();
            Cursor cursor = conexion.rawQuery("select * from articulo where seleccionado = 1 order by descripcion asc", null);
            if (cursor != null && cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    Articulo art = new Articulo(
                            cursor.getInt(0), //idarticulo
                            cursor.getString(1), //descripcion
                            cursor.getDouble(2), //cantidadeTemp
                            cursor.getString(3), //umDescripcion
                            cursor.getDouble(4), //costo
                            cursor.getDouble(5), //precioVenta
                            cursor.getDouble(6), // precioContado
                            cursor.getDouble(7), // precioOculto
                            cursor.getDouble(9));// stock
                    art.setPrecioMostrado(util.roundDoubleString(cursor.getDouble(10)));

                    // Selected rows without a chosen price fall back to the cash price. A
                    // precioselec of 0, as set on insertion or by unselecting, is replaced with
                    // preciocontado when the formatter renders it as empty or "0.00".
                    if(art.getPrecioMostrado().equals("") || art.getPrecioMostrado().equals("0.00"))
                        art.setPrecioMostrado(util.roundDoubleString(art.getPreciocontado()));

                    art.setSeleccionado(cursor.getInt(8)>0);
                    lstArticulo.add(art);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            conexion.close();
        }
        db.close();
        return lstArticulo;
    }

    /**
     * Looks up one article by numeric id; returns null when no row matches.
     */
    public static Articulo getArticulo(Context ctx, long codigo){
        db = new dbgrupoherrera(ctx);
        Articulo objArticulo = null;
        SQLiteDatabase conexion = db.getWritableDatabase();
        if (conexion != null) {
            Cursor cursor = conexion.rawQuery("select *, idarticulo _id from articulo where idarticulo = " + codigo, null);
            if (cursor != null && cursor.moveToFirst()) {
                objArticulo = getArticuloFromCursor(cursor);
            }
            cursor.close();
            conexion.close();
        }
        db.close();
        return objArticulo;
    }

    /**
     * Shared mapper for the single-row lookups. It reads the current row, sets the displayed price
     * from preciocontado rather than precioselec, and leaves the selection flag unset. It returns
     * null for an empty cursor or when any column read throws.
     */
    private static Articulo getArticuloFromCursor(Cursor cursor){
        if (cursor == null || cursor.getCount() == 0) return null;
        try {
            Articulo articulo = new Articulo(
                    cursor.getInt(0), //idarticulo
                    cursor.getString(1), //descripcion
                    cursor.getDouble(2), //cantidadeTemp
                    cursor.getString(3), //umDescripcion
                    cursor.getDouble(4), //costo
                    cursor.getDouble(5), //precioVenta
                    cursor.getDouble(6), // precioContado
                    cursor.getDouble(7), // precioOculto
                    cursor.getDouble(9));// stock

            articulo.setPrecioMostrado(util.roundDoubleString(articulo.getPreciocontado()));
            return articulo;
        }
        catch (Exception ex){
            return null;
        }
    }
}
