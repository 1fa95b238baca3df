/*
 * Keeps orders (cotizacion rows) and their item rows (cot_detalle) in the local database. Item
 * rows carry a confirmado state: 0 for rows added or edited and still pending, 1 for accepted
 * rows, and 2 for backup copies. An edit session starts with saveBackupDetalleActual turning every
 * row into a backup; changes then land as 0 rows because searches and updates skip state 2.
 * restoreDetalleActual cancels by reviving backups and dropping pending rows, while
 * confirmarDetalleNuevo accepts pending rows and drops backups. Each method builds its own helper
 * into the shared static db field and closes it before returning.
 */
package com.norvovio.localstorage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvovio.bean.CotDetalle;
import com.norvovio.bean.Cotizacion;

import java.util.ArrayList;

public class PedidoCTR {

    /**
     * Shared by every method and replaced on each call, so it only holds the helper of the latest
     * call.
     */
    public static dbgrupoherrera db;

    //region confirmPedido
    public static boolean confirmPedido(Context _this, int _idcotizacion, int _iddireccion, int _marcaenvio) {

        boolean blRpt = false;
        db = new dbgrupoherrera(_this);
        SQLiteDatabase mydb = db.getWritableDatabase();

        if (mydb != null) {

            // The header update (sincronizado 1, address, shipping mark) and the switch of every
            // item to confirmado 1 commit together in one transaction.
            mydb.beginTransaction();

            // actualizar estado a sincronizado
            mydb.execSQL("UPDATE cotizacion " +
                    "\tSET sincronizado = " + 1 + ", " +
                    "\t\tiddireccion = " + _iddireccion + "," +
                    "\t\tmarcaenvio = " + _marcaenvio + " " +
                    "WHERE idcotizacion = " + _idcotizacion);

            // actualizar items a confirmado
            mydb.execSQL("update cot_detalle set confirmado = 1 WHERE idcotizacion = " + _idcotizacion);

            mydb.setTransactionSuccessful();
            mydb.endTransaction();
            mydb.close();

            blRpt = true;
        }

        db.close();

        return blRpt;
    }
    //endregion confirmPedido

    public static ArrayList<CotDetalle> getItemsByIdPedido(Context _this, int _idcotizacion) {
        db = new dbgrupoherrera(_this);
        SQLiteDatabase mydb = db.getWritableDatabase();
        String SQL = "";
        Cursor oc = null;

        ArrayList<CotDetalle> ORpt = new ArrayList<CotDetalle>();

        if (mydb != null) {

            // Backup rows are left out. The column layout matches getItemPedido and is read by
            // index in getItemPedidoFromCursor: a literal 0 fills the fifth column, item is
            // repeated as _id at index 10, and idpresentacion at index 11 is not read by the
            // mapper.
            SQL = "select t1.item,t1.idcotizacion,t1.idarticulo,t2.descripcion,0,t2.umDescripcion, t1.costo, t1.precio, t1.cantidad, " +
                    "(t1.cantidad * t1.precio),item _id, t1.idpresentacion" +
                    "  ,t2.preciocontado, t2.preciooculto, t2.stock, t2.costo " +
                    " from cot_detalle t1 " +
                    " inner join articulo t2 on t1.idarticulo = t2.idarticulo " +
                    " where idcotizacion =" + _idcotizacion + " and confirmado <> 2 ";

            oc = mydb.rawQuery(SQL, null);

            if (oc != null) {
                while (oc.moveToNext()) {

                    CotDetalle item = getItemPedidoFromCursor(oc);
                    ORpt.add(item);
                }

                oc.close();
            }

            mydb.close();
        }

        db.close();

        return ORpt;
    }

    public static ArrayList<Cotizacion> getPedidosByIds(Context _this, String _ids) {

        db = new dbgrupoherrera(_this);
        SQLiteDatabase mydb = db.getWritableDatabase();
        ArrayList<Cotizacion> ORpt = new ArrayList<Cotizacion>();
        String SQL = "";
        Cursor oc;

        // _ids is pasted into the IN list as given, so it must already be a comma-separated list
        // of numeric ids.
        String _where = " WHERE idcotizacion  IN (" + _ids + ") ";

        if (mydb != null) {
            // select * is mapped by column index in getPedidoFromCursor, so results depend on the
            // table's physical column order.
            SQL = "select * from cotizacion " + _where;
            oc = mydb.rawQuery(SQL, null);

            while (oc.moveToNext()) {
                Cotizacion c = getPedidoFromCursor(oc);

                ORpt.add(c);
            }

            oc.close();
            mydb.close();
        }

        db.close();

        return ORpt;
    }

    public static int deleteItemPedido(Context _this, int _item) {

        int iRpt = 0;
        db = new dbgrupoherrera(_this);
        SQLiteDatabase mydb = db.getWritableDatabase();
        String SQL = "";

        if (mydb != null) {
            // Deletes by item key whatever its confirmado state; returns 1 whenever the database
            // opened, even if no row matched.
            SQL = "delete from cot_detalle where item = " + _item;
            mydb.execSQL(SQL);

            mydb.close();
            iRpt = 1;
        }

        db.close();

        return iRpt;
    }

    public static boolean deletePedido(Context _this, int _idcotizacion, int _idtipodoc) {

        boolean blRpt = false;
        db = new dbgrupoherrera(_this);
        SQLiteDatabase mydb = db.getWritableDatabase();

        if (mydb != null) {
            // Removes the order header and then all its item rows, backups and pending rows
            // included, without a transaction.
            mydb.execSQL(" delete from cotizacion where idcotizacion = " + _idcotizacion);
            mydb.execSQL(" delete from cot_detalle where idcotizacion = " + _idcotizacion);

            mydb.close();
            blRpt = true;
        }

        db.close();

        return blRpt;
    }

    public static boolean removeNewItems(Context _this, int _idcotizacion) {
        boolean blRpt = false;
        db = new dbgrupoherrera(_this);
        SQLiteDatabase mydb = db.getWritableDatabase();

        if (mydb != null) {
            // Drops only pending rows (confirmado 0) of the order; accepted rows and backups stay.
            mydb.execSQL(" delete from cot_detalle where confirmado = " + 0 + " and idcotizacion = " + _idcotizacion);

            mydb.close();
            blRpt = true;
        }

        db.close();

        return blRpt;
    }

    public static CotDetalle getItemPedido(Context _this, int _item) {

        db = new dbgrupoherrera(_this);
        SQLiteDatabase mydb = db.getWritableDatabase();
        CotDetalle rpt = null;
        String SQL = "";
        Cursor oc = null;

        if (mydb != null) {
            SQL = "select t1.item,t1.idcotizacion,t1.idarticulo,t2.descripcion,0,t2.umDescripcion, t1.costo, t1.precio, t1.cantidad, " +
                    "(t1.cantidad * t1.precio),t1.item _id, t1.idpresentacion " +
                    " , t2.preciocontado, t2.preciooculto, t2.stock, t2.costo " +
                    " from cot_detalle t1 " +
                    " inner join articulo t2 on t1.idarticulo = t2.idarticulo " +
                    " where t1.item =" + _item;

            oc = mydb.rawQuery(SQL, null);
            // The result of moveToFirst is not checked; a missing item gives a zero-count cursor,
            // for which the mapper returns null.
            oc.moveToFirst();

            rpt = getItemPedidoFromCursor(oc);

            oc.close();
            mydb.close();
        }

        db.close();

        return rpt;
    }

    /**
     * Builds a CotDetalle from the current cursor row using the shared column layout; returns null
     * for a null or empty cursor or when any read throws.
     */
    private static CotDetalle getItemPedidoFromCursor(Cursor _c) {

        if (_c == null || _c.getCount() == 0) {
            return null;
        }

        try {
            CotDetalle item = new CotDetalle(_c.getInt(0),
                    _c.getInt(1),
                    _c.getInt(2),
                    _c.getString(3),
                    _c.getInt(4),
                    _c.getString(5),
                    _c.getDouble(6),
                    _c.getDouble(7),
                    _c.getDouble(8),
                    _c.getDouble(9),
                    _c.getInt(10));

            item.setPreciocontado(_c.getDouble(12));
            item.setPreciooculto(_c.getDouble(13));
            item.setStock(_c.getDouble(14));
            item.setCostoarticulo(_c.getDouble(15));

            return item;
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return null;
        }
    }

    /**
     * Creates a new order with sincronizado 0, comprobante 3, tipo 0 and the current local time as
     * emission date, then reads its id with last_insert_rowid on the same connection. Returns that
     * id, or 0 when the database could not be opened.
     */
    public static int insertPedidoConDetalle(Context _this, Cotizacion _c, CotDetalle _item) {

        int iRpt = 0;
        db = new dbgrupoherrera(_this);
        SQLiteDatabase mydb = db.getWritableDatabase();
        String SQL = "";

        int iComprobante = 0;
        int iTipoDoc = 0;

        if (mydb != null) {
            mydb.beginTransaction();

            iComprobante = 3;
            iTipoDoc = 0;

            SQL = "insert into cotizacion (idcliente, nombres , fechaemision , idempleado , sincronizado, comprobante, iddireccion, marcaenvio, tipo)" +
                    " values(" + _c.getIdcliente() + ",?" +
                    ",datetime('now', 'localtime')," +
                    _c.getIdempleado() + "," +
                    0 + "," +
                    iComprobante +
                    "," + _c.getIddireccion() + "," + _c.getMarcaenvio() +
                    ", " + iTipoDoc +
                    ")";


            mydb.execSQL(SQL, new Object[]{_c.getClienteNombre()});

            Cursor cur = mydb.rawQuery("select last_insert_rowid()", null);

            if (cur != null && cur.moveToFirst()) {
                iRpt = cur.getInt(0);
                cur.close();
            }

            // guardar el primer item
            if (_item != null && _item.getCantidad() > 0) {
                SQL = "insert into cot_detalle (idcotizacion,idarticulo,idunidad,costo,precio,cantidad,confirmado,idpresentacion)" +
                        " values(" + iRpt + "," + _item.getIdarticulo() + "," + _item.getIdunidad() + "," + _item.getCosto() + "," + _item.getPrecio() + "," + _item.getCantidad() + "," + 0 + ",";
                SQL += _item.getIdpresentacion() + ")";

                mydb.execSQL(SQL);
            }

            mydb.setTransactionSuccessful();
            mydb.endTransaction();
            mydb.close();

        }

        db.close();

        return iRpt;
    }

    /**
     * With op 1 the row is updated only when exactly one row, leaving out backup copies, holds this
     * article in the quote. Zero or several rows lead to an insert. Any op other than 1 or 2
     * returns 0.
     */
    public static int insertOrEditItemPedido(Context _this, CotDetalle _i, int op) {
        // 0: ninguno; 1: editar: 2: insertar
        int iRpt = 0;

        if (op == 1) {  // editar
            if (searchPedido(_this, _i) == 1) {  // editar el mismo producto
                iRpt = updateItemPedido(_this, _i);
            } else {   //insertar nuevo producto
                iRpt = insertItemPedido(_this, _i);
            }
        } else if (op == 2) {   // insertar
            iRpt = insertItemPedido(_this, _i);
        }

        return iRpt;
    }

    /**
     * Matches by article and quote, not by item, so every row of that article in the quote is
     * updated, except backup copies (confirmado 2), which must survive for a cancel. Setting
     * confirmado back to 0 marks the row as pending again.
     */
    public static int updateItemPedido(Context _this, CotDetalle _i) {

        int iRpt = 0;
        db = new dbgrupoherrera(_this);
        SQLiteDatabase mydb = db.getWritableDatabase();
        String SQL = "";

        if (mydb != null) {
            mydb.beginTransaction();

            SQL = "update cot_detalle set precio = " + _i.getPrecio() + ", cantidad = " + _i.getCantidad() + "," +
                    " confirmado = 0" +
                    " where idarticulo = " + _i.getIdarticulo() + " and idcotizacion = " + _i.getIdcotizacion() + " and confirmado <> 2";

            mydb.execSQL(SQL);

            mydb.setTransactionSuccessful();
            mydb.endTransaction();
            mydb.close();

            // Reports 1 once the statement runs, even when no row matched the article and order.
            iRpt = 1;
        }

        db.close();

        return iRpt;
    }

    /**
     * Maps columns 0 to 4, 11 and 12 of select * on cotizacion; returns null for a null or empty
     * cursor or on any read failure. New objects start unselected.
     */
    private static Cotizacion getPedidoFromCursor(Cursor _c) {

        if (_c == null || _c.getCount() == 0) {
            return null;
        }

        try {
            Cotizacion item = new Cotizacion(_c.getInt(0),
                    _c.getInt(1),
                    _c.getString(2),
                    _c.getInt(3),
                    _c.getString(4));
            item.setIddireccion(_c.getInt(11));
            item.setMarcaenvio(_c.getInt(12));
            item.setSeleccionado(false);
            return item;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Adds the item as a pending row (confirmado 0) and returns its new rowid, or 0 when the
     * database could not be opened.
     */
    public static int insertItemPedido(Context _this, CotDetalle _i) {

        int iRpt = 0;
        db = new dbgrupoherrera(_this);
        SQLiteDatabase mydb = db.getWritableDatabase();
        String SQL = "";

        if (mydb != null) {
            mydb.beginTransaction();

            SQL = "insert into cot_detalle (idcotizacion,idarticulo,idunidad,costo,precio,cantidad,confirmado,idpresentacion)" +
                    " values(" + _i.getIdcotizacion() + "," + _i.getIdarticulo() + "," + _i.getIdunidad() + "," + _i.getCosto() + "," + _i.getPrecio() + "," + _i.getCantidad() + "," + 0 + ",";
            SQL += _i.getIdpresentacion() + ")";

            mydb.execSQL(SQL);

            Cursor cur = mydb.rawQuery("select last_insert_rowid()", null);

            if (cur != null && cur.moveToFirst()) {
                iRpt = cur.getInt(0);
                cur.close();
            }

            mydb.setTransactionSuccessful();
            mydb.endTransaction();
            mydb.close();
        }

        db.close();

        return iRpt;
    }

    /**
     * Returns a row count, not a flag, leaving out backup copies. insertOrEditItemPedido treats
     * only exactly 1 as an existing item.
     */
    public static int searchPedido(Context _this, CotDetalle _i) {

        db = new dbgrupoherrera(_this);
        SQLiteDatabase mydb = db.getWritableDatabase();
        String SQL = "";
        Cursor oc = null;
        int iCount = 0;

        if (mydb != null) {
            SQL = "select count(*) from cot_detalle where idcotizacion = " + _i.getIdcotizacion() + " and idarticulo = " + _i.getIdarticulo() + " and confirmado <> 2";

            oc = mydb.rawQuery(SQL, null);

            if (oc != null && oc.moveToFirst()) {
                iCount = oc.getInt(0);
                oc.close();
            }
        }

        db.close();

        return iCount;
    }

    /**
     * Marks every row of the order as a backup (confirmado 2), pending rows included, so later
     * edits create or change only new 0 rows while the previous state is kept.
     */
    public static int saveBackupDetalleActual(Context _this, int _idcotizacion) {
        int iRpt = 0;

        db = new dbgrupoherrera(_this);
        SQLiteDatabase mydb = db.getWritableDatabase();

        if (mydb != null) {
            mydb.beginTransaction();

            // actualizar items a confirmado 2
            mydb.execSQL("update cot_detalle set confirmado = 2 where idcotizacion = " + _idcotizacion);

            mydb.setTransactionSuccessful();
            mydb.endTransaction();
            mydb.close();

            iRpt = 1;
        }

        db.close();

        return iRpt;
    }

    /**
     * Removes this article's items from the given cotizacion only.
     */
    public static int deleteItemByUnselected(Context _this, int idcotizacion, int idarticulo) {
        // No confirmado filter is applied, so backup copies of this article are deleted too and a
        // later restoreDetalleActual cannot bring them back.
        int iRpt = 0;

        db = new dbgrupoherrera(_this);
        SQLiteDatabase mydb = db.getWritableDatabase();

        if (mydb != null) {
            mydb.beginTransaction();

            // eliminar los items del articulo
            mydb.execSQL("delete from cot_detalle where idcotizacion = ? and idarticulo = ?", new Object[]{idcotizacion, idarticulo});

            mydb.setTransactionSuccessful();
            mydb.endTransaction();
            mydb.close();

            iRpt = 1;
        }

        db.close();

        return iRpt;
    }

    /**
     * Counts backup rows of the order; a count above 0 means a backup from saveBackupDetalleActual
     * is still in place.
     */
    public static int searchBackupDetalle(Context _this, int _idcotizacion) {

        db = new dbgrupoherrera(_this);
        SQLiteDatabase mydb = db.getWritableDatabase();
        String SQL = "";
        Cursor oc = null;
        int iCount = 0;

        if (mydb != null) {
            SQL = "select count(*) from cot_detalle where idcotizacion = " + _idcotizacion + " and confirmado = 2";

            oc = mydb.rawQuery(SQL, null);

            if (oc != null && oc.moveToFirst()) {
                iCount = oc.getInt(0);
                oc.close();
            }
        }

        db.close();

        return iCount;
    }

    /**
     * Drops pending rows of the order, the same statement as removeNewItems.
     */
    public static boolean deleteDetalleNoConfirmado(Context _this, int _idcotizacion) {
        boolean blRpt = false;
        db = new dbgrupoherrera(_this);
        SQLiteDatabase mydb = db.getWritableDatabase();

        if (mydb != null) {
            mydb.execSQL("delete from cot_detalle where confirmado = 0 and idcotizacion = " + _idcotizacion);
            mydb.close();
            blRpt = true;
        }

        db.close();

        return blRpt;
    }

    public static boolean restoreDetalleActual(Context _this, int _idcotizacion) {
        boolean blRpt = false;
        db = new dbgrupoherrera(_this);
        SQLiteDatabase mydb = db.getWritableDatabase();

        if (mydb != null) {

            // Cancels an edit: backups become accepted rows again and pending rows are removed.
            // The two states are disjoint, so neither statement touches the other's rows.
            mydb.execSQL("update cot_detalle set confirmado = 1 where confirmado = 2 and idcotizacion = " + _idcotizacion);
            mydb.execSQL("delete from cot_detalle where confirmado = 0 and idcotizacion = " + _idcotizacion);

            mydb.close();
            blRpt = true;
        }

        db.close();

        return blRpt;
    }

    /**
     * Accepts an edit: stores the new address and shipping mark, turns pending rows into accepted
     * ones, and deletes the backups, all in one transaction. Unlike confirmPedido, it leaves
     * sincronizado unchanged.
     */
    public static boolean confirmarDetalleNuevo(Context _this, int _idcotizacion, int _iddireccion, int _marcaenvio) {
        boolean blRpt = false;
        db = new dbgrupoherrera(_this);
        SQLiteDatabase mydb = db.getWritableDatabase();

        if (mydb != null) {
            mydb.beginTransaction();

            // actualizar la direccion / marcaenvio
            mydb.execSQL("UPDATE cotizacion " +
                    "\tSET iddireccion = " + _iddireccion + "," +
                    "\t\tmarcaenvio = " + _marcaenvio + " " +
                    "WHERE idcotizacion = " + _idcotizacion);

            // actualizar items nuevos a confirmado
            mydb.execSQL("update cot_detalle set confirmado = 1 where confirmado = 0 and idcotizacion = " + _idcotizacion);
            mydb.execSQL("delete from cot_detalle where confirmado = 2 and idcotizacion = " + _idcotizacion);

            mydb.setTransactionSuccessful();
            mydb.endTransaction();
            mydb.close();

            blRpt = true;
        }

        db.close();

        return blRpt;
    }

}
