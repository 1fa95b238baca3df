/*
 * Keeps clients and their addresses in a local SQLite database on an Android device, with a
 * per-client sincronizado flag that tracks pending local changes. Each public method builds a new
 * dbgrupoherrera helper into the shared static field db, opens a writable connection, and runs its
 * statements, with writes inside a transaction. It then closes the connection and helper and
 * returns either data or a LocalResponse whose code is 1 on success and negative on failure.
 * updateClient marks rows with 1. getClientForSend reads rows marked 1, and updateSend swaps local
 * ids for server ids and resets the flag to 0. deleteClientSyncr drops rows marked 0, and
 * insertClientSyncr reloads server rows and stamps the record table.
 */
package com.norvovio.localstorage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvovio.bean.Cliente;
import com.norvovio.bean.Direccion;
import com.norvovio.bean.LocalResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class ClienteCTR {
    /**
     * Reassigned by every public method, so it always refers to the helper created by the most
     * recent call.
     */
    public static dbgrupoherrera db;

    /**
     * For each client with a positive (server) id, re-points quotes from the local id of the row
     * with the same ruc, then sets that row's id to the server id and its flag to 0. Clients with
     * id <= 0 are skipped. All updates share one transaction. For example, a local row with ruc X
     * and id 4321 and a server id of 77 first moves the cotizacion rows from 4321 to 77, then
     * renumbers the cliente row to 77.
     */
    public static LocalResponse updateSend(Context vContext, ArrayList<Cliente> lstClient) {
        db = new dbgrupoherrera(vContext);

        LocalResponse vResponse = new LocalResponse(1, "Cliente almacenado correctamente.");
        SQLiteDatabase dbConn = null;
        try {
            dbConn = db.getWritableDatabase();
            if (dbConn != null) {
                dbConn.beginTransaction();

                for (Cliente client : lstClient) {
                    if (client.getIdcliente() > 0) {
                        dbConn.execSQL("update cotizacion set idcliente = " + client.getIdcliente() + " where idcliente = (select idcliente from cliente where ruc = ?)", new Object[]{String.valueOf(client.getRuc())});
                        dbConn.execSQL("update cliente set sincronizado = 0, idcliente = " + client.getIdcliente() + " where ruc = ?", new Object[]{String.valueOf(client.getRuc())});
                    }
                }

                //Finalizamos la transaccion
                dbConn.setTransactionSuccessful();
                // Commits, because setTransactionSuccessful was called first.
                dbConn.endTransaction();

                dbConn.close();
            }
            db.close();
        } catch (Exception ex) {
            vResponse = new LocalResponse(-1, "Error al almacenar localmente al cliente: " + ex.getMessage());
            // Ending a transaction that was not marked successful rolls back every update made in
            // the loop; the inTransaction check skips this when the failure came after the
            // transaction had already ended.
            if (dbConn != null && dbConn.inTransaction()) dbConn.endTransaction();
            db.close();
        }

        return vResponse;
    }


    //Registrar cliente nuevo
    public static LocalResponse insertClient(Context vContext, Cliente client) {

        // Returns -1 when the ruc already exists. Otherwise it inserts the client under a fresh
        // random id, with sincronizado taken from getSincronizar. There is no try/catch, so SQL
        // exceptions reach the caller.
        LocalResponse vResponse = new LocalResponse(1, "Cliente registrado correctamente.");

        db = new dbgrupoherrera(vContext);
        SQLiteDatabase dbConn = db.getWritableDatabase();

        if (dbConn != null) {
            // The duplicate check runs before beginTransaction, so a rejected ruc never opens a
            // transaction.
            if (!isExistsRuc(dbConn, client.getRuc())) {
                dbConn.beginTransaction();

                //Generamos el id e insertamos el cliente
                int IDCliente = generateID(dbConn);
                // The generated id is written back into the caller's object so the caller can
                // refer to the new row.
                client.setIdcliente(IDCliente);

                // Values follow the table's column order: id, nombres, apellidos, direccion,
                // telefono to telefono4, ruc, sincronizado, idruta, descruta, ubigeo. Numbers are
                // concatenated and text is bound; String.valueOf turns a null field into the text
                // "null" rather than SQL NULL.
                String sql = "insert into cliente values(" + client.getIdcliente() + ",?,?,?," +
                        "?,?,?,?,?," + client.getSincronizar() + "," + client.getIdruta() + ",?,?)";

                dbConn.execSQL(sql, new Object[]{String.valueOf(client.getNombres()), String.valueOf(client.getApellidos()), String.valueOf(client.getDireccion()),
                        String.valueOf(client.getTelefono()), String.valueOf(client.getTelefono2()), String.valueOf(client.getTelefono3()), String.valueOf(client.getTelefono4()), String.valueOf(client.getRuc()),
                        String.valueOf(client.getDescruta()), String.valueOf(client.getUbigeo())});

                //Finalizamos la transaccion
                dbConn.setTransactionSuccessful();
                dbConn.endTransaction();

                dbConn.close();
            } else {
                vResponse = new LocalResponse(-1, "Número de documento registrado anteriormente.");
            }
        }
        db.close();

        return vResponse;
    }

    //Generar un id unico y valido para el cliente
    private static int generateID(SQLiteDatabase dbConect) {
        // nextInt(999499) yields 0 to 999498, so ids fall in 500 to 999998 and 999999 is never
        // produced; a draw of 0 gives 500. The loop redraws until no cliente row has the id and
        // has no retry limit.
        int idMin = 500;
        int idMax = 999999;

        Random rnd = new Random();
        int idGenerado = 1;
        boolean flagContinue = true;
        while (flagContinue) {
            idGenerado = rnd.nextInt(idMax - idMin) + idMin;
            flagContinue = isExistsID(dbConect, idGenerado);
        }

        return idGenerado;
    }

    /**
     * True when any cliente row has this id, whatever its sync flag.
     */
    private static boolean isExistsID(SQLiteDatabase dbConect, int IdCliente) {
        Cursor rsc = dbConect.rawQuery("select * from cliente where idcliente = " + IdCliente, null);
        boolean exists = rsc != null && rsc.moveToFirst();
        rsc.close();
        return exists;
    }

    /**
     * True only for a row with this id whose flag is 1, meaning it has local edits still pending
     * upload.
     */
    private static boolean isExistsIDModify(SQLiteDatabase dbConect, int idCliente) {
        Cursor rsc = dbConect.rawQuery("select * from cliente where idcliente = " + idCliente + " and sincronizado = 1", null);
        boolean exists = rsc != null && rsc.moveToFirst();
        rsc.close();
        return exists;
    }

    /**
     * Returns -1 when a different client already uses the new ruc. Otherwise it overwrites every
     * field and sets the flag to 1 so getClientForSend will pick the row up. The row is located by
     * id when the id is positive, else by the previous ruc rucOld.
     */
    public static LocalResponse updateClient(Context vContext, Cliente client, String rucOld) {

        LocalResponse vResponse = new LocalResponse(1, "Cliente modificado correctamente.");
        db = new dbgrupoherrera(vContext);
        SQLiteDatabase dbConn = db.getWritableDatabase();

        if (dbConn != null) {
            // The client's own id is excluded from the check, so saving without changing the ruc
            // is accepted.
            if (!isExistsRucEC(dbConn, client.getRuc(), client.getIdcliente())) {
                String sql = "update cliente " +
                        "   set nombres = ?, " +
                        "\t\tapellidos = ?, " +
                        "\t\tdireccion = ?, " +
                        "\t\ttelefono = ?, " +
                        "\t\ttelefono2 = ?, " +
                        "\t\ttelefono3 = ?, " +
                        "\t\ttelefono4 = ?, " +
                        "\t\truc = ?, " +
                        "\t\tsincronizado = 1 , " +
                        "\t\tidruta = " + client.getIdruta() + " , " +
                        "\t\tdescruta = ?, " +
                        "\t\tubigeo = ? ";

                // Order must follow the ? placeholders: the ten SET values, then rucOld only when
                // the WHERE clause uses ruc.
                List<Object> args = new ArrayList<>(Arrays.asList(String.valueOf(client.getNombres()), String.valueOf(client.getApellidos()),
                        String.valueOf(client.getDireccion()), String.valueOf(client.getTelefono()), String.valueOf(client.getTelefono2()),
                        String.valueOf(client.getTelefono3()), String.valueOf(client.getTelefono4()), String.valueOf(client.getRuc()),
                        String.valueOf(client.getDescruta()), String.valueOf(client.getUbigeo())));

                // idruta and idcliente are concatenated as numbers; only text values are bound.
                if (client.getIdcliente() > 0) {
                    sql += " where idcliente = " + client.getIdcliente();
                } else {
                    sql += " where ruc = ?";
                    args.add(String.valueOf(rucOld));
                }

                dbConn.beginTransaction();

                dbConn.execSQL(sql, args.toArray());

                //Finalizamos la transaccion
                dbConn.setTransactionSuccessful();
                dbConn.endTransaction();

                dbConn.close();
            } else {
                vResponse = new LocalResponse(-1, "Número de documento existente.");
            }
        }
        db.close();

        return vResponse;
    }

    /*-----------------SINCRONIZACION------------------------*/
    public static LocalResponse deleteClientSyncr(Context vContext) {

        // Deletes every client whose flag is 0, keeping rows with pending edits (flag 1). Returns
        // -1 only when no connection is obtained.
        LocalResponse vResponse = new LocalResponse(1, "clientes sincronizados eliminados localmente.");

        db = new dbgrupoherrera(vContext);
        SQLiteDatabase dbConn = db.getWritableDatabase();

        if (dbConn != null) {
            dbConn.beginTransaction();

            //Eliminamos los clientes ya sincronizados
            String sql = "delete from cliente where sincronizado = 0";
            dbConn.execSQL(sql);


            //Finalizamos la transaccion
            dbConn.setTransactionSuccessful();
            dbConn.endTransaction();

            dbConn.close();
        } else {
            vResponse = new LocalResponse(-1, "Error al eliminar los clientes sincronizados.");
        }
        db.close();

        return vResponse;
    }

    /**
     * Inserts each server client with flag 0, skipping any id that has a local row with pending
     * edits, then stamps the sync time. Everything runs in one transaction. The skip check ignores
     * flag-0 rows, and deleteClientSyncr removes exactly those rows.
     */
    public static LocalResponse insertClientSyncr(Context vContext, ArrayList<Cliente> lstClient) {

        LocalResponse vResponse = new LocalResponse(1, "clientes agregados localmente.");
        SQLiteDatabase dbConn = null;

        try {
            db = new dbgrupoherrera(vContext);
            dbConn = db.getWritableDatabase();

            if (dbConn != null) {

                dbConn.beginTransaction();

                for (Cliente client : lstClient) {
                    // Local edits awaiting upload win over the server copy, so those clients are
                    // left untouched.
                    if (!isExistsIDModify(dbConn, client.getIdcliente())) {
                        //Insertamos el cliente sincronizado
                        String sql = "insert into cliente values(" + client.getIdcliente() + ",?,?,?," +
                                "?,?,?,?,?," +
                                "0," + client.getIdruta() + ",?,?)";

                        dbConn.execSQL(sql, new Object[]{String.valueOf(client.getNombres()), String.valueOf(client.getApellidos()), String.valueOf(client.getDireccion()),
                                String.valueOf(client.getTelefono()), String.valueOf(client.getTelefono2()), String.valueOf(client.getTelefono3()), String.valueOf(client.getTelefono4()), String.valueOf(client.getRuc()),
                                String.valueOf(client.getDescruta()), String.valueOf(client.getUbigeo())});
                    }
                }

                //Guardar ultima sincronizacion
                saveRecord(dbConn);

                //Finalizamos la transaccion
                dbConn.setTransactionSuccessful();
                dbConn.endTransaction();

                dbConn.close();
            } else {
                vResponse = new LocalResponse(-1, "Error al insertar los cliente sincronizados.");
            }
            db.close();
        } catch (Exception ex) {
            // Any exception returns -99, and the rollback also discards the timestamp written by
            // saveRecord.
            vResponse = new LocalResponse(-99, "Error Local: " + ex.getMessage());
            if (dbConn != null && dbConn.inTransaction()) dbConn.endTransaction();
            db.close();
        }


        return vResponse;
    }

    //Insertar direcciones
    public static LocalResponse insertAddressSync(Context vContext, List<Direccion> lstAddress) {

        // Replaces the whole direccion table with the given list in one transaction. An empty list
        // leaves the table empty, and a failure rolls back to the old addresses.
        LocalResponse vResponse = new LocalResponse(1, "direcciones alamcenadas localmente.");
        SQLiteDatabase dbConn = null;

        try {
            db = new dbgrupoherrera(vContext);
            dbConn = db.getWritableDatabase();

            if (dbConn != null) {

                dbConn.beginTransaction();

                //Eliminamos las direcciones antiguas
                dbConn.execSQL("delete from direccion");

                //Insertamos las nuevas
                //iddireccion idcliente direccion codubigeo estado sincronizado
                for (Direccion addr : lstAddress) {

                    //Insertamos la direccion
                    String sql = "insert into direccion values(" + addr.getIddireccion() + "," + addr.getIdpersona() + ",?," +
                            "?,?,0)";

                    dbConn.execSQL(sql, new Object[]{String.valueOf(addr.getDireccion()), String.valueOf(addr.getCodubigeo()), String.valueOf(addr.getEstado())});

                }

                //Finalizamos la transaccion
                dbConn.setTransactionSuccessful();
                dbConn.endTransaction();

                dbConn.close();
            } else {
                vResponse = new LocalResponse(-1, "Error al almacenar las direcciones sincronizados.");
            }
            db.close();
        } catch (Exception ex) {
            vResponse = new LocalResponse(-99, "Error Local: " + ex.getMessage());
            if (dbConn != null && dbConn.inTransaction()) dbConn.endTransaction();
            db.close();
        }

        return vResponse;
    }

    /**
     * Returns null when no connection is obtained; otherwise a list, possibly empty, of the
     * client's addresses. Columns 0-4 map to iddireccion, idcliente, direccion, codubigeo and
     * estado.
     */
    public static ArrayList<Direccion> getAdressByClient(Context vContext, int idCliente) {

        ArrayList<Direccion> listAddress = null;
        db = new dbgrupoherrera(vContext);
        SQLiteDatabase dbConn = db.getWritableDatabase();

        if (dbConn != null) {

            Direccion addressActual;

            listAddress = new ArrayList<>();

            Cursor rsc = dbConn.rawQuery("select * from direccion where idcliente = " + idCliente, null);
            if (rsc != null && rsc.moveToFirst()) {
                while (!rsc.isAfterLast()) {
                    addressActual = new Direccion(rsc.getInt(0), rsc.getInt(1), rsc.getString(2), rsc.getString(3), rsc.getString(4));
                    // codubigeo is set explicitly from column 3, whatever the constructor does
                    // with its fourth argument.
                    addressActual.setCodubigeo(rsc.getString(3));

                    listAddress.add(addressActual);
                    rsc.moveToNext();
                }
            }
            rsc.close();

            dbConn.close();

        }

        db.close();

        return listAddress;
    }

    //iddireccion idcliente direccion codubigeo estado sincronizado

    public static Direccion getAdressById(Context vContext, int idCliente, int idAddress) {

        // Returns the address matching both ids, or null. When idAddress <= 0 it builds one from
        // the client's own direccion; for example, idAddress 0 and idCliente 77 give Direccion(0,
        // 77, client 77's direccion, "", "").
        Direccion address = null;
        db = new dbgrupoherrera(vContext);
        SQLiteDatabase dbConn = db.getWritableDatabase();

        if (dbConn != null) {
            String sql = "select * from direccion where iddireccion = " + idAddress + " and idcliente = " + idCliente;

            if (idAddress <= 0) {
                // Selects five columns so the constructor call at 351 reads either query the same
                // way.
                sql = "select 0, idcliente, direccion, '','' from cliente where idcliente = " + idCliente;
            }


            Cursor rsc = dbConn.rawQuery(sql, null);
            if (rsc != null && rsc.moveToFirst()) {

                address = new Direccion(rsc.getInt(0), rsc.getInt(1), rsc.getString(2), rsc.getString(3), rsc.getString(4));
                address.setCodubigeo(rsc.getString(3));

                // Only the first row is used, so this move has no effect on the result.
                rsc.moveToNext();
            }
            rsc.close();

            dbConn.close();

        }

        db.close();

        return address;
    }

    //Get cantidad de clientes modificados para sincronizar
    public static int getCountClientForSyncro(Context vContext) {

        // Counts the rows getClientForSend would return, those with flag 1; returns 0 when there
        // is no connection or no cursor.
        int sCantidad = 0;

        db = new dbgrupoherrera(vContext);
        SQLiteDatabase dbConn = db.getWritableDatabase();

        if (dbConn != null) {

            Cursor rsc = dbConn.rawQuery("select count(*) from cliente where sincronizado = 1", null);
            if (rsc != null && rsc.moveToFirst()) {
                sCantidad = rsc.getInt(0);
                rsc.close();
            }

        }
        db.close();

        return sCantidad;
    }

    //Get cantidad total de clientes
    public static int getCountClient(Context vContext) {

        // Counts all clients regardless of flag; returns 0 when there is no connection or no
        // cursor.
        int sCantidad = 0;

        db = new dbgrupoherrera(vContext);
        SQLiteDatabase dbConn = db.getWritableDatabase();

        if (dbConn != null) {

            Cursor rsc = dbConn.rawQuery("select count(*) from cliente", null);
            if (rsc != null && rsc.moveToFirst()) {
                sCantidad = rsc.getInt(0);
                rsc.close();
            }

        }
        db.close();

        return sCantidad;
    }

    //Obtener fecha de ultima sincronizacion
    public static String getLastSync(Context vContext) throws ParseException {
        // Reads fchultsincrocl, stored by saveRecord as yyyy-MM-dd HH:mm:ss local time, and
        // reformats it to dd/MM/yyyy hh:mm a; for example, 14:05:09 becomes 02:05 PM. Returns null
        // when there is no record or the value is null or empty. A ParseException reaches the
        // caller.
        String sLastSync = null;

        db = new dbgrupoherrera(vContext);
        SQLiteDatabase dbConn = db.getWritableDatabase();

        if (dbConn != null) {
            if (isExistsRecord(dbConn)) {
                // Only the first row is read; saveRecord inserts only when the table is empty, so
                // it keeps at most one row.
                Cursor c = dbConn.query(true, "record", new String[]{"fchultsincrocl"}, null, null, null, null, null, null);
                if (c != null && c.moveToFirst()) {
                    String sFechaTemp = c.getString(c.getColumnIndexOrThrow("fchultsincrocl"));
                    // Both formatters use the default time zone, so the clock time carries over
                    // unchanged; the AM/PM text follows the default locale.
                    SimpleDateFormat formatUTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    SimpleDateFormat formatCustom = new SimpleDateFormat("dd/MM/yyyy hh:mm a");

                    if (sFechaTemp != null && !sFechaTemp.isEmpty()) {
                        sLastSync = formatCustom.format(formatUTC.parse(sFechaTemp));
                    }

                    c.close();
                }
            }


        }
        db.close();

        return sLastSync;
    }

    //Buscar cliente por ID
    public static Cliente getClientById(Context context, int idCliente) {
        // Returns null when no row matches. Columns 0-12 follow the same order insertClient
        // writes.
        Cliente cli = null;

        db = new dbgrupoherrera(context);
        SQLiteDatabase dbConn = db.getWritableDatabase();

        if (dbConn != null) {
            String sql = "select * from cliente where idcliente = " + idCliente;

            Cursor rsc = dbConn.rawQuery(sql, null);
            if (rsc != null && rsc.moveToFirst()) {
                cli = new Cliente(rsc.getInt(0), rsc.getString(1), rsc.getString(2), rsc.getString(3), rsc.getString(4),
                        rsc.getString(5), rsc.getString(6), rsc.getString(7), rsc.getString(8), rsc.getInt(9), rsc.getInt(10));

                cli.setDescruta(rsc.getString(11));
                cli.setUbigeo(rsc.getString(12));
            }
            rsc.close();

            dbConn.close();

        }
        db.close();

        return cli;

    }

    /*-------------------------------------------*/
    //Buscar cliente local
    public static ArrayList<Cliente> getClientByInfo(Context vContext, int idRuta, String sDatoBuscado, String sRangoDir, String sUbigeo) {

        // Returns at most 50 clients. Spaces in the search text become % wildcards, so "ana lop"
        // matches "ana...lop". ruc is matched by prefix, and nombres and apellidos by substring.
        // Optional filters are idRuta > 0, a non-blank sRangoDir (substring of direccion) and a
        // non-blank sUbigeo (exact). All three strings must be non-null, since replace and trim
        // are called on them.
        ArrayList<Cliente> listPersonas = null;
        db = new dbgrupoherrera(vContext);
        sDatoBuscado = sDatoBuscado.replace(" ", "%");

        SQLiteDatabase dbConn = db.getWritableDatabase();

        if (dbConn != null) {

            Cliente clientActual;

            listPersonas = new ArrayList<>();

            // Arguments are added in placeholder order, direccion, then ubigeo, then the three
            // search patterns, under the same conditions used to build the SQL. For example,
            // idRuta 3, sRangoDir "", sUbigeo "150101" and text "juan" give "idruta = 3 and ubigeo
            // = ? and (...)" with args 150101, juan%, %juan%, %juan%.
            List<String> args = new ArrayList<>();
            if (sRangoDir.trim().length() > 0) {
                args.add("%" + sRangoDir + "%");
            }
            if (sUbigeo.trim().length() > 0) {
                args.add(sUbigeo);
            }
            args.add(sDatoBuscado + "%");
            args.add("%" + sDatoBuscado + "%");
            args.add("%" + sDatoBuscado + "%");

            Cursor rsc = dbConn.rawQuery("select * from cliente where  " + (idRuta > 0 ? ("idruta = " + idRuta + " and ") : "") +
                    (sRangoDir.trim().length() > 0 ? "direccion like ? and " : "") +
                    (sUbigeo.trim().length() > 0 ? "ubigeo = ? and" : "") +
                    " (ruc like ? or nombres like ? or apellidos like ?) LIMIT 50", args.toArray(new String[0]));
            if (rsc != null && rsc.moveToFirst()) {
                while (!rsc.isAfterLast()) {
                    clientActual = new Cliente(rsc.getInt(0), rsc.getString(1), rsc.getString(2), rsc.getString(3), rsc.getString(4),
                            rsc.getString(5), rsc.getString(6), rsc.getString(7), rsc.getString(8), rsc.getInt(9), rsc.getInt(10));

                    clientActual.setDescruta(rsc.getString(11));
                    clientActual.setUbigeo(rsc.getString(12));

                    listPersonas.add(clientActual);
                    rsc.moveToNext();
                }
            }
            rsc.close();

            dbConn.close();

        }

        db.close();

        return listPersonas;
    }

    //Obtenemos los clientes actualizados para enviar a servidor
    public static ArrayList<Cliente> getClientForSend(Context vContext) {
        // Returns rows with flag 1, meaning those saved by updateClient or inserted with
        // getSincronizar equal to 1. Returns null when no connection is obtained.
        ArrayList<Cliente> listPersonas = null;
        db = new dbgrupoherrera(vContext);
        SQLiteDatabase dbConn = db.getWritableDatabase();

        if (dbConn != null) {

            Cliente clientActual;

            listPersonas = new ArrayList<>();
            String sql = "select * from cliente where sincronizado = 1";
            Cursor rsc = dbConn.rawQuery(sql, null);
            if (rsc != null && rsc.moveToFirst()) {
                while (!rsc.isAfterLast()) {
                    clientActual = new Cliente(rsc.getInt(0), rsc.getString(1), rsc.getString(2), rsc.getString(3), rsc.getString(4),
                            rsc.getString(5), rsc.getString(6), rsc.getString(7), rsc.getString(8), rsc.getInt(9), rsc.getInt(10));

                    clientActual.setDescruta(rsc.getString(11));
                    clientActual.setUbigeo(rsc.getString(12));

                    listPersonas.add(clientActual);

                    rsc.moveToNext();
                }
            }
            rsc.close();

            dbConn.close();

        }
        db.close();

        return listPersonas;
    }

    /*-------------------------------------------*/

    //Guardamos el registro de sincronizacion
    private static boolean saveRecord(SQLiteDatabase dbConn) {
        // Inserts one row with the current local time in the first column and nulls in the other
        // five, or updates fchultsincrocl on every existing row. SQLite's datetime output,
        // YYYY-MM-DD HH:MM:SS, is the format getLastSync parses. Always returns true.
        if (!isExistsRecord(dbConn)) {
            dbConn.execSQL("insert into record values(datetime('now', 'localtime'),null,null,null,null,null)");
        } else {
            dbConn.execSQL("update record set fchultsincrocl = datetime('now', 'localtime')");
        }


        return true;
    }

    //Verificar si existe registro
    private static boolean isExistsRecord(SQLiteDatabase dbConn) {
        // True when the record table has at least one row.
        boolean exists = false;

        Cursor rsc = dbConn.rawQuery("select count(*) from record", null);
        if (rsc != null && rsc.moveToFirst()) {
            int sCant = rsc.getInt(0);
            if (sCant > 0) {
                exists = true;
            }

            rsc.close();
        }


        return exists;
    }

    //Verificar si existe numero de documento
    private static boolean isExistsRuc(SQLiteDatabase dbConn, String ruc) {
        // Exact match on ruc; a null ruc is bound as the text "null".
        boolean exists = false;

        Cursor rsc = dbConn.rawQuery("select * from cliente where ruc = ?", new String[]{String.valueOf(ruc)});
        if (rsc != null && rsc.moveToFirst()) {
            exists = true;
        }
        rsc.close();


        return exists;
    }

    //Verificar si existe numero de documento para EDITAR CLIETNTE
    private static boolean isExistsRucEC(SQLiteDatabase dbConn, String ruc, int idCliente) {
        // Counts other clients holding this ruc. For example, if ruc X belongs only to id 77,
        // editing 77 returns false and editing 80 returns true.
        boolean exists = false;

        Cursor rsc = dbConn.rawQuery("select count(idcliente) from cliente where ruc = ? and idcliente <> " + idCliente, new String[]{String.valueOf(ruc)});
        if (rsc != null && rsc.moveToFirst()) {
            if (rsc.getInt(0) > 0) {
                exists = true;
            }

            rsc.close();
        }


        return exists;
    }

    /**
     * Returns "nombres|apellidos", trimmed, for the first client with this ruc, or "" when none
     * matches or there is no connection.
     */
    public static String getNombreCliente(Context context, String ruc) {
        String sDatoBuscado = "";

        db = new dbgrupoherrera(context);
        SQLiteDatabase dbConn = db.getWritableDatabase();

        if (dbConn != null) {
            String sql = "select nombres||'|'||apellidos from cliente where ruc = ?";

            Cursor rsc = dbConn.rawQuery(sql, new String[]{String.valueOf(ruc)});
            if (rsc != null && rsc.moveToFirst()) {
                sDatoBuscado = rsc.getString(0).trim();
            }
            rsc.close();

            dbConn.close();

        }
        db.close();

        return sDatoBuscado;

    }
}
