/*
 * Keeps a local copy of the cash boxes and bank accounts delivered by sync. insertCajaSync
 * replaces the whole caja table and stamps the caja sync time in the shared record table, both in
 * one transaction. getAll reads back only bank-type rows, getCountCaja counts every row, and
 * getLastSync formats the stamped time for display. Each public method builds a new dbgrupoherrera
 * into the static db field and closes it before returning. The single record row is shared with
 * ArticuloCTR, and each class updates its own timestamp column.
 */
package com.norvovio.localstorage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvovio.bean.Caja;
import com.norvovio.bean.LocalResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CajaCTR {

    /**
     * Reassigned by every public method, so it holds the helper of the latest call.
     */
    public static dbgrupoherrera db;
    public static LocalResponse insertCajaSync(Context ctx, List<Caja> lst){
        LocalResponse result = new LocalResponse(1,"Cajas almacenadas localmente.");
        SQLiteDatabase conexion = null;
        try{
            db = new dbgrupoherrera(ctx);
            conexion = db.getWritableDatabase();
            if (conexion != null) {
                conexion.beginTransaction();

                // Deleting inside the transaction makes the sync a full replacement. If any insert
                // throws, the catch ends the transaction unsuccessfully and the previous rows
                // remain.
                conexion.execSQL("delete from caja");

                for (Caja c : lst){
                    // The explicit column list makes the insert independent of the table's column
                    // order. Text fields pass through String.valueOf, which stores a null value as
                    // the text "null".
                    conexion.execSQL("insert into caja (idcaja,descripcion,tipocaja,banco,ctabanco,cci,principal,idsucursal,estado,cta_contable,mediopago,moneda,nroagente,nrorecaudo) " +
                            "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{
                            c.getIdcaja(),
                            String.valueOf(c.getDescripcion()),
                            String.valueOf(c.getTipocaja()),
                            String.valueOf(c.getBanco()),
                            String.valueOf(c.getCtabanco()),
                            String.valueOf(c.getCci()),
                            c.getPrincipal(),
                            c.getIdsucursal(),
                            String.valueOf(c.getEstado()),
                            String.valueOf(c.getCta_contable()),
                            String.valueOf(c.getMediopago()),
                            String.valueOf(c.getMoneda()),
                            String.valueOf(c.getNroagente()),
                            String.valueOf(c.getNrorecaudo())});
                }
                // Committed with the rows, so the caja sync time only changes when the replacement
                // succeeds.
                saveRecord(conexion);
                conexion.setTransactionSuccessful();
                conexion.endTransaction();
                conexion.close();
            } else {
                result = new LocalResponse(-1,"Error al almacenar las cajas sincronizados.");
            }
            db.close();
        }
        catch (Exception e){
            result = new LocalResponse(-99,"Error Local: "+e.getMessage());
            // No setTransactionSuccessful was reached, so ending here discards the delete, the
            // inserts and the timestamp.
            if (conexion != null && conexion.inTransaction()) conexion.endTransaction();
            db.close();
        }

        return result;
    }

    /**
     * Only rows whose tipocaja is 'BCO' are returned. The result is an empty list, never null,
     * when none match or no connection is obtained.
     */
    public static ArrayList<Caja> getAll(Context ctx){
        db = new dbgrupoherrera(ctx);
        ArrayList<Caja> lstCaja = new ArrayList<>();
        SQLiteDatabase conexion = db.getWritableDatabase();
        if (conexion != null) {
            // FILTRO CAJAS / CUENTAS BANCARIAS
            Cursor cursor = conexion.rawQuery("select " +
                    "idcaja,descripcion,tipocaja,banco,ctabanco,cci,principal,idsucursal,estado,cta_contable,mediopago,moneda,nroagente,nrorecaudo " +
                    "from caja where tipocaja = 'BCO'", null);
            if (cursor != null && cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    // Indexes follow the explicit select list above, not the table's physical
                    // column order.
                    lstCaja.add(new Caja(
                            cursor.getInt(0), //idcaja
                            cursor.getString(1), //descripcion
                            cursor.getString(2), // tipo caja
                            cursor.getString(3), // banco
                            cursor.getString(4), // ctabanco
                            cursor.getString(5), // cci
                            cursor.getInt(6), // principal
                            cursor.getInt(7), // idsucursal
                            cursor.getString(8), // estado
                            cursor.getString(9),
                            cursor.getString(10),
                            cursor.getString(11),
                            cursor.getString(12),
                            cursor.getString(13)));
                    cursor.moveToNext();
                }
            }
            cursor.close();
            conexion.close();
        }

        db.close();
        return lstCaja;
    }

    /**
     * Counts every caja row, including non-'BCO' ones that getAll skips; returns 0 when no
     * connection or result row is available.
     */
    public static int getCountCaja(Context ctx){
        db = new dbgrupoherrera(ctx);

        int total = 0;
        SQLiteDatabase conexion = db.getWritableDatabase();
        if (conexion != null) {
            Cursor cursor = conexion.rawQuery("select count(*) from caja", null);
            if (cursor != null && cursor.moveToFirst()) {
                total = cursor.getInt(0);
                cursor.close();
            }
        }
        db.close();
        return total;
    }

    /**
     * Same display conversion as the article sync time, read from fchultsincrocaj. Returns null
     * when that column is unset or no record row exists.
     */
    public static String getLastSync(Context ctx) throws ParseException {
        db = new dbgrupoherrera(ctx);
        String fecha = null;
        SQLiteDatabase conexion = db.getWritableDatabase();
        if (conexion != null) {
            if(isExistsRecord(conexion)) {
                Cursor cursor = conexion.query(true, "record", new String[]{"fchultsincrocaj"}, null, null, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String fechaString = cursor.getString(cursor.getColumnIndexOrThrow("fchultsincrocaj"));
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
     * When no record row exists yet, it is created with the current local time in its sixth column
     * and nulls elsewhere, leaving the article timestamp empty. Otherwise only fchultsincrocaj is
     * updated.
     */
    private static boolean saveRecord(SQLiteDatabase connection){
        if(!isExistsRecord(connection)) {
            connection.execSQL("insert into record values(" +
                    "null,"+
                    "null,"+
                    "null," +
                    "null," +
                    "null," +
                    "datetime('now', 'localtime')" +
                    ")");
        }
        else{
            connection.execSQL("update record set fchultsincrocaj = datetime('now', 'localtime')");
        }
        return true;
    }
}
