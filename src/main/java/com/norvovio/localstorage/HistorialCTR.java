/*
 * Stores synced sales history and purchase history in the local SQLite database and answers
 * lookups against it. Each public method builds its own dbgrupoherrera helper from the Context,
 * puts it in the shared static db field, and closes it before returning. insertHistorial and
 * insertHistorialCompra replace table contents inside one transaction, with the first list item
 * acting as the server's status carrier. insertHistorial also stamps the route and, through
 * saveRecord, the record table, whose timestamp getLastSync reformats for display. The other
 * methods count rows or read rows back for one customer or article.
 */
package com.norvovio.localstorage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvovio.bean.Historial;
import com.norvovio.bean.HistorialCompra;
import com.norvovio.bean.LocalResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistorialCTR {

    /**
     * Shared by every method; each call replaces it with a fresh helper, so it only holds the
     * helper of the latest call.
     */
    private static dbgrupoherrera db;

    /**
     * Replaces the history of the route's clients with the synced list and stamps the route's sync
     * time. Returns 1 on success, -1 with the server message when the first item's rpt is
     * negative, and -3 with the exception message otherwise. An empty list fails at get(0) and
     * returns -3.
     */
    public static LocalResponse insertHistorial(Context _this, List<Historial> _lst) {

        LocalResponse oDefaultResponse = new LocalResponse(1, "Historial almacenado correctamente");
        int idruta;
        db = new dbgrupoherrera(_this);
        SQLiteDatabase mydb = db.getWritableDatabase();

        try {
            if(db != null){
                mydb.beginTransaction();
                // The first item carries the server status (rpt, msj) as well as data, so its rpt
                // decides whether the list is stored at all.
                Historial oItem = _lst.get(0);

                // On a negative rpt nothing is deleted or inserted, but the transaction is still
                // marked successful and committed empty.
                if(oItem.getRpt() < 0)
                    oDefaultResponse = new LocalResponse(-1, oItem.getMsj());
                else{
                    idruta = oItem.getIdruta();
                    // Only rows of clients on the first item's route are cleared, so every item is
                    // expected to share that idruta.
                    mydb.execSQL("delete from historial where idcliente in (select idcliente from cliente where idruta = ?)",
                            new Object[]{idruta});

                    for (Historial item : _lst) {
                        // Values are positional: idhistorial, idcliente, idproducto, precio,
                        // fecha, idunidad; their order must match the table's column order. Only
                        // fecha is bound as a parameter.
                        mydb.execSQL("insert into historial values("+item.getIdhistorial()+","+item.getIdcliente()+","+item.getIdproducto()+","+item.getPrecio()+",?,"+item.getIdunidad()+")",
                                new Object[]{item.getFecha()});
                    }

                    // registrar la fecha y hora de sincronizacion
                    if(oDefaultResponse.getRpt() > 0)
                        mydb.execSQL("update ruta set ultsynchisto = datetime('now', 'localtime') where idruta = "+idruta);

                    // Runs on the same connection inside the open transaction, so the record stamp
                    // commits or rolls back together with the rows.
                    saveRecord(mydb);
                }

                mydb.setTransactionSuccessful();
                mydb.endTransaction();
                mydb.close();
            }else
                oDefaultResponse = new LocalResponse(-2, "Error al almacenar el historial sincronizado.");
        } catch (Exception e) {
            // Ending the transaction without setTransactionSuccessful rolls back the delete and
            // any inserts done so far.
            oDefaultResponse = new LocalResponse(-3, e.getMessage());
            System.out.println("error: "+e.getMessage());
            if (mydb.inTransaction()) mydb.endTransaction();
        }

        db.close();

        return  oDefaultResponse;
    }

    /**
     * Reads fchultsincrohisto from the first record row and converts it from yyyy-MM-dd HH:mm:ss
     * to dd/MM/yyyy hh:mm a, so a stored time of 14:07:00 shows as 02:07 PM (marker text follows
     * the default locale). Returns null when record has no row or the column is null or empty; a
     * stored value in another format throws ParseException to the caller.
     */
    public static String getLastSync(Context _this) throws ParseException {

        String fchSync = null;
        db = new dbgrupoherrera(_this);
        SQLiteDatabase mydb = db.getWritableDatabase();
        Cursor oc = null;
        String date_before = null;
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
        Date date = null;


        if (mydb != null && isExistsRecord(mydb)) {
            oc = mydb.query(true, "record", new String[]{
                            "fchultsincrohisto"},
                    null, null, null, null, null, null);

            if (oc != null && oc.moveToFirst()) {
                date_before = oc.getString(oc.getColumnIndexOrThrow("fchultsincrohisto"));

                if(date_before != null && !date_before.isEmpty()){
                    date = sdf1.parse(date_before);
                    fchSync = sdf2.format(date);
                }


                // The cursor is closed only when it had a first row.
                oc.close();
            }
        }

        db.close();

        return fchSync;
    }

    /**
     * Counts every history row, across all clients and routes.
     */
    public static int getCountHistorial(Context _this) {

        int iCount = 0;
        db = new dbgrupoherrera(_this);
        SQLiteDatabase mydb = db.getWritableDatabase();
        String SQL = "";
        Cursor oc = null;

        if (mydb != null) {
            SQL = "select count(*) from historial";

            oc = mydb.rawQuery(SQL, null);

            if (oc != null && oc.moveToFirst()) {
                iCount = oc.getInt(0);
                oc.close();
            }
        }

        db.close();

        return iCount;
    }

    public static double getPriceHistoCustomerArt(Context _this, int _idcliente, int _idarticle) {

        double dblPrecio = 0;
        db = new dbgrupoherrera(_this);
        SQLiteDatabase mydb = db.getWritableDatabase();
        String SQL = "";
        Cursor oc = null;

        if (mydb != null) {
            // Returns the precio of the first matching row; with no row the result stays 0, so
            // callers cannot tell "no history" from a price of zero.
            SQL = "select precio from historial where idcliente = " + _idcliente + " and idarticulo = " + _idarticle;

            oc = mydb.rawQuery(SQL, null);
            if (oc != null && oc.moveToFirst()) {
                dblPrecio = oc.getDouble(0);
            }
            oc.close();
        }

        db.close();

        return dblPrecio;
    }

    /**
     * Keeps the record table to a single row: when it is empty, inserts one with only the fifth
     * column set to the current local time; otherwise updates fchultsincrohisto on every existing
     * row.
     */
    private static void saveRecord(SQLiteDatabase _db) {

        String SQL = "";

        if (_db != null) {
            if (!isExistsRecord(_db)) {
                SQL = "insert into record values(null,null,null,null,datetime('now', 'localtime'),null)";
                _db.execSQL(SQL);
            } else {
                SQL = "update record set fchultsincrohisto = datetime('now', 'localtime')";
                _db.execSQL(SQL);
            }
        }
    }

    /**
     * True when record holds at least one row; a null database counts as no row.
     */
    private static boolean isExistsRecord(SQLiteDatabase _db) {

        int iCount = 0;
        Cursor oc = null;

        if (_db != null) {
            String SQL = "select count(*) from record";

            oc = _db.rawQuery(SQL, null);

            if (oc != null && oc.moveToFirst()) {
                iCount = oc.getInt(0);
                oc.close();
            }
        }

        return iCount > 0;
    }

    /**
     * Same status and transaction pattern as insertHistorial, but clears all of historial_compra
     * regardless of route and writes no sync stamp. An empty list fails at get(0) and returns -3.
     */
    public static LocalResponse insertHistorialCompra(Context _this, List<HistorialCompra> _lst) {

        LocalResponse oDefaultResponse = new LocalResponse(1, "Historial de compra almacenado correctamente");
        db = new dbgrupoherrera(_this);
        SQLiteDatabase mydb = db.getWritableDatabase();

        try {
            if(mydb != null){
                mydb.beginTransaction();
                HistorialCompra oItem = _lst.get(0);
                String SQL = "";

                if(oItem.getRpt() < 0) {
                    oDefaultResponse = new LocalResponse(-1, oItem.getMsj());
                } else {
                    mydb.execSQL("delete from historial_compra");

                    for (HistorialCompra item : _lst) {
                        // Positional insert: idmovimiento, iddetalle, idarticulo, moneda, purchase
                        // price, foreign-currency price, date, exchange rate, supplier name.
                        // Currency, date and supplier are bound; the date goes through SQLite
                        // date(), which keeps only the YYYY-MM-DD part.
                        SQL = "insert into historial_compra values(" + item.getIdmovimiento() + "," +
                                item.getIddetalle() + "," +
                                item.getIdarticulo() + "," +
                                "?," +
                                item.getPreciocompra() + "," +
                                item.getPreciocompra_me() + "," +
                                "date(?)," +
                                item.getTipocambio() + "," +
                                "?)";

                        mydb.execSQL(SQL, new Object[]{item.getMoneda(), item.getFechacompra(), item.getNombproveedor()});
                    }
                }

                mydb.setTransactionSuccessful();
                mydb.endTransaction();
                mydb.close();
            }else {
                oDefaultResponse = new LocalResponse(-2, "Error al almacenar el historial de compra sincronizado.");
            }
        } catch (Exception e) {
            oDefaultResponse = new LocalResponse(-3, e.getMessage());
            System.out.println("error: "+e.getMessage());
            if (mydb.inTransaction()) mydb.endTransaction();
        }

        db.close();

        return  oDefaultResponse;
    }

    public static boolean isExistsHistorialCompra(Context _this, int _idarticle) {

        boolean blRpt = false;
        db = new dbgrupoherrera(_this);
        SQLiteDatabase mydb = db.getWritableDatabase();

        if (mydb != null) {
            // True when at least one purchase row exists for the article.
            String SQL = "select count(*) from historial_compra where idarticulo = " + _idarticle;
            Cursor oc = mydb.rawQuery(SQL, null);

            if (oc != null && oc.moveToFirst()) {
                int iCount = oc.getInt(0);
                blRpt = iCount > 0;
                oc.close();
            }

            mydb.close();
        }

        db.close();

        return blRpt;
    }

    /**
     * Returns null, not an empty list, when the article has no purchase rows.
     */
    public static ArrayList<HistorialCompra> getHistorialCompraByArticulo(Context _this, int _idarticle) {

        ArrayList<HistorialCompra> oRpt = null;
        db = new dbgrupoherrera(_this);
        SQLiteDatabase mydb = db.getWritableDatabase();

        if (mydb != null) {
            // fechadoc is returned as dd/mm/yyyy text, but the ORDER BY names
            // historial_compra.fechadoc, so sorting uses the stored YYYY-MM-DD value and newest
            // purchases come first.
            String SQL = "select idmovimiento,iddetalle,idarticulo,moneda,pcompra,pcompra_me,strftime('%d/%m/%Y',fechadoc) as 'fechadoc',tipocambio  " +
                    "\t ,nomb_proveedor  from historial_compra where idarticulo = " + _idarticle + " order by historial_compra.fechadoc desc";
            Cursor oc = mydb.rawQuery(SQL, null);

            if (oc != null && oc.moveToFirst()) {

                oRpt = new ArrayList<>();

                while (!oc.isAfterLast()) {

                    // Cursor indexes follow the SELECT order; the supplier at index 8 is not a
                    // constructor argument and is set afterwards.
                    HistorialCompra item = new HistorialCompra(oc.getInt(0),
                            oc.getInt(1),
                            oc.getInt(2),
                            oc.getString(3),
                            oc.getDouble(4),
                            oc.getDouble(5),
                            oc.getString(6),
                            oc.getDouble(7));
                    item.setNombproveedor(oc.getString(8));
                    oRpt.add(item);
                    oc.moveToNext();
                }
            }
            oc.close();

            mydb.close();
        }

        db.close();

        return oRpt;
    }
}
