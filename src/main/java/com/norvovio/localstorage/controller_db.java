/*
 * Static helpers over the local SQLite database defined by dbgrupoherrera. Every method builds a
 * fresh helper, stores it in the shared static db field, gets a writable connection and runs one
 * read or write. The session is one row in sesion plus one row in usuario: insertSesion and
 * insertUsuario write them, and cleanInfo wipes both together. Server settings live in the single
 * config row. The permission catalog and per-user authorizations are replaced as a whole by the
 * sync methods and then read back by the check methods.
 */
package com.norvovio.localstorage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvovio.bean.Autorizacion;
import com.norvovio.bean.LocalResponse;
import com.norvovio.bean.Permiso;
import com.norvovio.bean.Usuario;
import com.norvovio.util.util;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class controller_db {

    /**
     * Reassigned at the start of every method, so it holds the helper created by the most recent
     * call.
     */
    public static dbgrupoherrera db;

    /**
     * Reports whether sesion holds at least one row; the row's contents are not read, so the
     * single row insertSesion writes is enough to return true.
     */
    public static boolean isSesionStart(Context context){
        db = new dbgrupoherrera(context);
        boolean flag = false;
        SQLiteDatabase bd = db.getWritableDatabase();
        if(bd != null){
            Cursor cursor =  bd.query("sesion", null, null, null, null, null, null);
            if (cursor != null){
                if (cursor.moveToFirst()){
                    flag = true;
                }
                cursor.close();
            }
            bd.close();
        }
        db.close();
        return flag;
    }

    /**
     * Adds a row with id 1 to sesion, which makes isSesionStart return true; sesion has no key, so
     * a second call adds a second row and isSesionStart still only checks that some row exists.
     */
    public static boolean insertSesion(Context context) {
        db = new dbgrupoherrera(context);
        boolean flag = false;
        SQLiteDatabase bd = db.getWritableDatabase();
        if(bd != null){
            // The row is committed only because setTransactionSuccessful runs before
            // endTransaction; ending without it would discard the insert.
            bd.beginTransaction();
            bd.execSQL("insert into sesion values(1)");
            bd.setTransactionSuccessful();
            bd.endTransaction();
            bd.close();
            flag = true;
        }
        db.close();
        return flag;
    }

    /**
     * Appends one usuario row; the nine positional values must follow the table's column order:
     * idempleado, nombres, apellidos, dni, alias, idcargo, tokenacceso, idsucursal, clave. The
     * password is stored as the string util.encode returns for its bytes, which getUserCurrent
     * turns back with util.decode.
     */
    public static boolean insertUsuario(Context context, Usuario usuario) {
        db = new dbgrupoherrera(context);
        boolean flag = false;
        SQLiteDatabase bd = db.getWritableDatabase();

        if (bd != null){
            bd.beginTransaction();

            String sql = "insert into usuario values(?,?,?,?,?,?,?,?,?)";

            bd.execSQL(sql, new Object[]{
                    usuario.getIdempleado(),
                    usuario.getNombres(),
                    usuario.getApellidos(),
                    usuario.getDni(),
                    usuario.getAlias(),
                    usuario.getIdcargo(),
                    usuario.getToken(),
                    usuario.getIdsucursal(),
                    util.encode(usuario.getClave().getBytes())
            });

            bd.setTransactionSuccessful();
            bd.endTransaction();
            bd.close();
            flag = true;
        }
        db.close();
        return flag;
    }

    /**
     * Returns the first usuario row mapped into a Usuario by column position, or null when the
     * table is empty; indexes 0 to 8 follow the create statement's column order, so reordering
     * columns there shifts every read here.
     */
    public static Usuario getUserCurrent(Context context){
        db = new dbgrupoherrera(context);
        Usuario usuario = null;
        SQLiteDatabase bd = db.getWritableDatabase();
        if(bd != null){
            Cursor cursor =  bd.query("usuario", null, null, null, null, null, null);
            if (cursor != null){
                if (cursor.moveToFirst()){
                    usuario = new Usuario();
                    usuario.setIdempleado(cursor.getInt(0));
                    usuario.setNombres(cursor.getString(1));
                    usuario.setApellidos(cursor.getString(2));
                    usuario.setDni(cursor.getString(3));
                    usuario.setAlias(cursor.getString(4));
                    usuario.setIdcargo(cursor.getInt(5));
                    usuario.setToken(cursor.getString(6));
                    usuario.setIdsucursal(cursor.getInt(7));
                    // Reverses the encoding applied in insertUsuario and reads the resulting bytes
                    // as UTF-8 text.
                    usuario.setClave(new String(util.decode(cursor.getString(8)), StandardCharsets.UTF_8));
                }
                cursor.close();
            }
            bd.close();
        }
        db.close();
        return usuario;
    }

    /**
     * Deletes every row of sesion and usuario in one transaction, so afterward isSesionStart
     * returns false and getUserCurrent returns null; other tables are untouched. Returns false
     * only when no writable database was obtained.
     */
    public static boolean cleanInfo(Context context){
        db = new dbgrupoherrera(context);
        SQLiteDatabase bd = db.getWritableDatabase();
        if(bd != null){
            bd.beginTransaction();

            bd.delete("sesion", null, null);
            bd.delete("usuario", null, null);

            bd.setTransactionSuccessful();
            bd.endTransaction();
            bd.close();
            return true;
        }
        db.close();
        return false;
    }

    /**
     * Returns url at index 0 and puerto at index 1 from the first config row, skipping column 0,
     * the autoincrement id. Both entries stay null when config has no row. puerto is stored as int
     * but read with getString, so a stored 8080 comes back as the text "8080".
     */
    public static String[] getConfig(Context context){
        db = new dbgrupoherrera(context);
        String[] datos = new String[2];
        SQLiteDatabase bd = db.getWritableDatabase();
        if(bd != null){
            Cursor cursor =  bd.query("config", null, null, null, null, null, null);
            if (cursor != null){
                if (cursor.moveToFirst()){
                    datos[0] = cursor.getString(1);
                    datos[1] = cursor.getString(2);
                    cursor.close();
                }
            }
            bd.close();
        }
        db.close();
        return datos;
    }

    /**
     * The update has no where clause, so it overwrites url and puerto on every config row.
     * onCreate seeds exactly one row, so the single settings row is edited in place; an empty
     * table stays empty and the call still returns true.
     */
    public static boolean saveConfig(Context context, String url, String puerto ){
        db = new dbgrupoherrera(context);
        boolean flag = false;
        SQLiteDatabase bd = db.getWritableDatabase();
        if(bd != null){
            bd.beginTransaction();
            bd.execSQL("update config set url = ?, puerto = ?", new Object[]{url, puerto});
            bd.setTransactionSuccessful();
            bd.endTransaction();
            bd.close();
            flag = true;
        }
        db.close();
        return flag;
    }

    /**
     * Returns true when at least one autorizacion row has the given idusuario and idpermiso with
     * estado 1; any other estado, or no matching row, gives false. For idusuario 5 and idpermiso 3
     * it counts rows where idusuario = 5, idpermiso = 3 and estado = 1.
     */
    public static boolean getAllAuthActive(Context context, Autorizacion autorizacion){
        db = new dbgrupoherrera(context);
        boolean flag = false;
        SQLiteDatabase bd = db.getWritableDatabase();
        if(bd != null){
            Cursor cursor = null;
            cursor =  bd.rawQuery("select count(*) from autorizacion where idusuario = "+ autorizacion.getIdusuario() +" and idpermiso = "+ autorizacion.getIdpermiso() +" and estado = 1", null);
            if(cursor!= null){
                if(cursor.moveToFirst()){
                    flag = cursor .getInt(0) > 0;
                    cursor.close();
                }
            }
        }
        db.close();
        return flag;
    }

    /**
     * Builds the full permission list from permiso and sets each entry's chk from the user's
     * active (estado 1) autorizacion rows, running one count query per permission. Returns null,
     * not an empty list, when permiso has no rows.
     */
    public static ArrayList<Permiso> getAllAuthPermUser(Context context, int idUsuario){
        db = new dbgrupoherrera(context);
        ArrayList<Permiso> list = null;
        SQLiteDatabase bd = db.getWritableDatabase();
        if(bd != null){
            Cursor cursor = null;
            Cursor cursor2 = null;
            cursor =  bd.rawQuery("select idpermiso, descripcion from permiso ", null);
            if(cursor!= null){
                if(cursor.moveToFirst()){
                    list = new ArrayList<>();
                    Permiso p;
                    do {
                        p = new Permiso(cursor.getString(1), cursor.getInt(0));

                        cursor2 =  bd.rawQuery("select count(*) from autorizacion where idusuario = "+ idUsuario +" and idpermiso = "+ p.getIdpermiso() +" and estado = 1", null);
                        if(cursor2!= null){
                            if(cursor2.moveToFirst()){
                                if(cursor2 .getInt(0) > 0){
                                    p.setChk(true);
                                }else{
                                    p.setChk(false);
                                }
                                cursor2.close();
                            }
                        }
                        // The cursor moves on before the permission is added, and the loop stops
                        // once isAfterLast reports the move went past the last row, so every row,
                        // the last included, is added exactly once.
                        cursor.moveToNext();

                        list.add(p);
                    }while (!cursor.isAfterLast());
                }
                cursor.close();
            }
            bd.close();
        }
        db.close();
        return list;
    }

    /**
     * Replaces the whole autorizacion table with the list in one transaction, writing sincro 0 on
     * every row. The delete and all inserts commit together. Result codes: 1 on success, -1 when
     * no writable database was obtained, -99 on an exception, with its message. A null list also
     * ends in -99, because iterating it throws inside the try.
     */
    public static LocalResponse insertAuthSyncr(Context context, ArrayList<Autorizacion> list){
        LocalResponse localResponse = new LocalResponse(1, "Autorizaciones almacenadas localmente.");
        SQLiteDatabase bd = null;
        try {
            db = new dbgrupoherrera(context);
            bd = db.getWritableDatabase();
            if(bd != null){
                bd.beginTransaction();
                bd.execSQL("delete from autorizacion");
                for(Autorizacion autorizacion : list) {
                    String sql = "insert into autorizacion values("+ autorizacion.getIdusuario() + ","+ autorizacion.getIdpermiso()  + ","+ autorizacion.getEstado()  +","+ 0 + ")";
                    bd.execSQL(sql);
                }
                bd.setTransactionSuccessful();
                bd.endTransaction();
                bd.close();
            }else{
                localResponse = new LocalResponse(-1, "Error al almacenar las autorizaciones de usuarios.");
            }
            db.close();
        }catch (Exception ex){
            localResponse = new LocalResponse(-99, "Error Local: "+ ex.getMessage());
            // Ending a transaction that was never marked successful rolls back the delete and any
            // inserts already run, so the previous rows remain.
            if (bd != null && bd.inTransaction()) bd.endTransaction();
            db.close();
        }
        return localResponse;
    }

    /**
     * Returns the estado of the first autorizacion row for the user and permission, or 0 when none
     * matches, so a missing row reads the same as a stored estado of 0.
     */
    public static int getStatusAuth(Context context, Autorizacion autorizacion) {
        db = new dbgrupoherrera(context);
        int flag = 0;
        SQLiteDatabase bd = db.getWritableDatabase();
        if (bd != null) {
            Cursor cursor = bd.rawQuery("select estado from autorizacion where idusuario = " + autorizacion.getIdusuario() + " and idpermiso = " + autorizacion.getIdpermiso(), null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    flag = cursor.getInt(0);
                }
                cursor.close();
            }
        }
        db.close();
        return flag;
    }

    /**
     * Replaces permiso with the list in one transaction, skipping entries whose idpermiso is 0 or
     * negative: for ids 4, 0 and 7, only 4 and 7 are stored. Result codes match insertAuthSyncr:
     * 1, -1 or -99.
     */
    public static LocalResponse insertPermissionSync(Context context, ArrayList<Permiso> list){
        LocalResponse localResponse = new LocalResponse(1, "Permisos alamcenadas localmente.");
        SQLiteDatabase bd = null;
        try {
            db = new dbgrupoherrera(context);
            bd = db.getWritableDatabase();
            if(bd != null){
                bd.beginTransaction();
                bd.execSQL("delete from permiso");
                for(Permiso permiso : list) {
                    if(permiso.getIdpermiso() > 0){
                        String sql = "insert into permiso values(?,?)";
                        bd.execSQL(sql, new Object[]{permiso.getIdpermiso(), permiso.getDescripcion()});
                    }
                }
                bd.setTransactionSuccessful();
                bd.endTransaction();
                bd.close();
            }else{
                localResponse = new LocalResponse(-1, "Error al almacenar los permisos del aplicativo.");
            }
            db.close();
        }catch (Exception ex){
            localResponse = new LocalResponse(-99, "Error Local: "+ ex.getMessage());
            if (bd != null && bd.inTransaction()) bd.endTransaction();
            db.close();
        }
        return localResponse;
    }

    /**
     * Runs one caller-supplied statement inside a transaction and returns true once it commits.
     * execSQL runs a single statement and returns no rows, so only statements whose result is not
     * needed fit here.
     */
    public static boolean execute(Context context, String sql){
        db = new dbgrupoherrera(context);
        boolean flag = false;
        SQLiteDatabase bd = db.getWritableDatabase();
        if(bd != null){
            bd.beginTransaction();
            bd.execSQL(sql);
            bd.setTransactionSuccessful();
            bd.endTransaction();
            bd.close();
            flag = true;
        }
        db.close();
        return flag;
    }
}
