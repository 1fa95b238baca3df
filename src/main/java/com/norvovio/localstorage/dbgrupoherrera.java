/*
 * Defines the schema of the app's local SQLite database, version 19, as CREATE and DROP statements
 * held in static strings. onCreate runs every CREATE and seeds one config row with a default
 * server address and port 8080. onUpgrade drops every table and calls onCreate again, so an
 * upgrade from any older version discards all local data and reseeds config. controller_db reaches
 * these tables by building this helper and asking it for a writable database, which runs onCreate
 * or onUpgrade when needed.
 */
package com.norvovio.localstorage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class dbgrupoherrera extends SQLiteOpenHelper {

    /**
     * controller_db only checks whether a row exists here; it never reads the id value.
     */
    private static String tbl_sesion = "create table sesion(id int)";
    private static String tbl_sesion_drop = "drop table IF EXISTS sesion;";

    /**
     * SQLite has no datetime storage class; a column declared datetime gets NUMERIC affinity, so
     * it keeps whatever text or number is written to it.
     */
    private static String tbl_record = "create table record(" +
            "\tfchultsincrocl datetime, " +
            "\tfchultsincroart datetime, " +
            "\tfchultsincrorut datetime," +
            "\tfchultsincropreart datetime, " +
            "\tfchultsincrohisto datetime, " +
            "\tfchultsincrocaj datetime)";
    private static String tbl_record_drop = "drop table IF EXISTS record;";

    /**
     * The only table seeded with a row. getConfig reads columns 1 and 2 of its first row, so url
     * and puerto must stay second and third, after id.
     */
    private static String tbl_config = "create table config (" +
            "\tid integer primary key autoincrement, " +
            "\turl varchar(100), " +
            "\tpuerto int)";
    private static String tbl_config_drop = "drop table IF EXISTS config";

    /**
     * insertUsuario's positional values and getUserCurrent's index reads both depend on this
     * column order, so a new column must be added in all three places together. SQLite does not
     * enforce the declared varchar lengths, so longer text is stored as it is.
     */
    private static String tbl_usuario = "create table usuario(" +
            "\tidempleado int, " +
            "\tnombres varchar(50), " +
            "\tapellidos varchar(100), " +
            "\tdni varchar(10), " +
            "\talias varchar(50), " +
            "\tidcargo int, "+
            "\ttokenacceso varchar(50)," +
            "\tidsucursal int, "+
            "\tclave varchar(100))";
    private static String tbl_usuario_drop = "drop table IF EXISTS usuario;";

    private static String tbl_cliente = "create table cliente(" +
            "\tidcliente int, " +
            "\tnombres varchar(150), " +
            "\tapellidos varchar(100), " +
            "\tdireccion varchar(100), " +
            "\ttelefono varchar(15), " +
            "\ttelefono2 varchar(15), " +
            "\ttelefono3 varchar(15), " +
            "\ttelefono4 varchar(15), " +
            "\truc varchar(11), " +
            "\tsincronizado smallint, " +
            "\tidruta int, " +
            "\tdescruta varchar(50),"  +
            "\tubigeo char(6))";


    private static String tbl_cliente_drop = "drop table IF EXISTS cliente;";

    private static String tbl_articulo = "create table articulo(" +
            "\tidarticulo int, " +
            "\tdescripcion varchar(150), " +
            "\tcantidadtemp double, " +
            "\tumDescripcion varchar(100), " +
            "\tcosto double, " +
            "\tprecioventa double, " +
            "\tpreciocontado double, " +
            "\tpreciooculto double, " +
            "\tseleccionado int, " +
            "\tstock int, " +
            "\tprecioselec double)";
    private static String tbl_articulo_drop = "drop table IF EXISTS articulo;";

    /**
     * Only the exact spelling integer primary key makes idcotizacion an alias of the rowid; with
     * autoincrement, SQLite assigns rising ids and does not reuse ids freed by deletes.
     */
    private static String tbl_cotizacion = "create table cotizacion(" +
            "\tidcotizacion integer primary key autoincrement, " +
            "\tidcliente int, " +
            "\tnombres varchar(150), " +
            "\tfechaemision date, " +
            "\tidempleado int, " +
            "\tsincronizado smallint, " +
            "\tcondicion varchar(100), " +
            "\tcomprobante int, " +
            "\tcomp_porcentaje int, "+
            "\tobservacion varchar(200), " +
            "\tidcondicion int," +
            "\tiddireccion int," +
            "\tmarcaenvio int, " +
            "\ttipo int)";
    private static String tbl_cotizacion_drop = "drop table IF EXISTS cotizacion;";

    /**
     * item, not idcotizacion, is the autoincrement key, so items are numbered across all
     * quotations rather than restarting for each one; idcotizacion links a row to its cotizacion
     * with no declared foreign key.
     */
    private static String tbl_cot_detalle = "create table cot_detalle(" +
            "\tidcotizacion int, " +
            "\titem integer primary key autoincrement, " +
            "\tidarticulo int, " +
            "\tidunidad int, " +
            "\tcosto double, " +
            "\tprecio double, " +
            "\tcantidad double, " +
            "\tconfirmado smallint, " +
            "\tidpresentacion int)";
    private static String tbl_cot_detalle_drop = "drop table IF EXISTS cot_detalle;";

    private static String tbl_ruta = "create table ruta (" +
            "\tidruta int, " +
            "\tnombre varchar(100), " +
            "\testado int, " +
            "\tultsynchisto datetime)";
    private static String tbl_ruta_drop = "drop table IF EXISTS ruta;";

    private static String tbl_arti_presentacion = "create table presentacion_producto (" +
            "\tid int, " +
            "\tidproducto int, " +
            "\tidpresentacion int, " +
            "\tcantidad double, " +
            "\tprecio_minimo double, " +
            "\tprecio_venta double, " +
            "\tcosto double, " +
            "\tprecio_especial double,"+
            "\tnombre varchar(150))";
    private static String tbl_arti_presentacion_drop = "drop table IF EXISTS presentacion_producto;";


    private static String tbl_historial = "create table historial (" +
            "\tidhistorial int, " +
            "\tidcliente int, " +
            "\tidarticulo int, " +
            "\tprecio double, " +
            "\tfecha varchar(20), " +
            "\tidunidad int )";
    private static String tbl_historial_drop = "drop table IF EXISTS historial";

    /**
     * monto is declared decimal, which SQLite gives NUMERIC affinity, so amounts are stored as
     * integer or floating-point values rather than fixed-point decimals.
     */
    private static String tbl_deposito = "create table deposito ( " +
            "\tiddeposito integer primary key autoincrement, " +
            "\tfecha date, " +
            "\tidempleado int, " +
            "\tnrooperacion varchar(25), " +
            "\tbanco varchar(100), " +
            "\tmonto decimal, " +
            "\tidcliente int, " +
            "\tfechareg date, " +
            "\tobservacion varchar(150), " +
            "\testado int)";
    private static String tbl_deposito_drop = "drop table IF EXISTS deposito";

    /**
     * insertPermissionSync replaces this table as a whole, and getAllAuthPermUser lists it.
     * idpermiso is not a key, so a sync list that repeats an id stores it twice.
     */
    private static String tbl_permiso = "create table permiso (  " +
            "idpermiso int, " +
            "descripcion varchar(50))";
    private static String tbl_permiso_drop = "drop table IF EXISTS permiso";

    /**
     * insertAuthSyncr fills all four columns in declared order and passes 0 for sincro itself; the
     * default 0 applies only to inserts that leave the column out. getAllAuthActive and
     * getAllAuthPermUser count estado 1 as active.
     */
    private static String tbl_autorizacion = "create table autorizacion ( " +
            "idusuario int, " +
            "idpermiso int, " +
            "estado int, " +
            "sincro int default 0)";
    private static String tbl_autorizacion_drop = "drop table IF EXISTS autorizacion";

    private static String tbl_direccion = "create table direccion ( " +
            "iddireccion int, " +
            "idcliente int, " +
            "direccion varchar(200), " +
            "ubigeo char(6), " +
            "estado char(1), " +
            "sincro int default 0)";
    private static String tbl_direccion_drop = "drop table IF EXISTS direccion";

    private static String tbl_caja = "create table caja ( " +
            "idcaja int, " +
            "descripcion varchar(100), " +
            "tipocaja char(3) , " +
            "banco char(3) , " +
            "ctabanco varchar(30), " +
            "cci varchar(30) , " +
            "principal int , " +
            "idsucursal int, " +
            "estado char(1) , " +
            "cta_contable char(10) , " +
            "mediopago varchar(5) , " +
            "moneda varchar(5), " +
            "nroagente varchar(30), " +
            "nrorecaudo varchar(30))";
    private static String tbl_caja_drop = "drop table IF EXISTS caja";

    private static String tbl_historial_compra = "create table historial_compra (" +
            "\tidmovimiento int, " +
            "\tiddetalle int, " +
            "\tidarticulo int, " +
            "\tmoneda varchar(20), " +
            "\tpcompra double, " +
            "\tpcompra_me double, " +
            "\tfechadoc date, " +
            "\ttipocambio double, " +
            "\tnomb_proveedor varchar(100) )";
    private static String tbl_historial_compra_drop = "drop table IF EXISTS historial_compra";

    /**
     * departamento, provincia and distrito refer to each other through iddepartamento and
     * idprovincia with no declared foreign keys, so nothing stops a child row from naming a parent
     * that is not present.
     */
    private static String tbl_departamento = "create table departamento (" +
            "\tiddepartamento char(6), " +
            "\tnombre varchar(50) )";
    private static String tbl_departamento_drop = "drop table IF EXISTS departamento";

    private static String tbl_provincia = "create table provincia (" +
            "\tiddepartamento char(6), " +
            "\tidprovincia char(6)," +
            "\tnombre varchar(50) )";
    private static String tbl_provincia_drop = "drop table IF EXISTS provincia";

    private static String tbl_distrito = "create table distrito (" +
            "\tidprovincia char(6), " +
            "\tiddistrito char(6)," +
            "\tnombre varchar(50) )";
    private static String tbl_distrito_drop = "drop table IF EXISTS distrito";

    /**
     * Every controller_db call builds a new helper with this fixed file name and version. The file
     * is opened only on the first getWritableDatabase, and raising the version number makes the
     * next open run onUpgrade.
     */
    public dbgrupoherrera(Context context){
        super(context, "dbgrupoherrera.db", null, 19);
    }

    /**
     * Runs when the database file is first created, inside a transaction the framework opens for
     * it, so a failing statement leaves no partial schema. config must be created before the seed
     * insert below; insertOrThrow throws instead of returning -1 when the insert fails.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(tbl_sesion);
        sqLiteDatabase.execSQL(tbl_record);
        sqLiteDatabase.execSQL(tbl_usuario);
        sqLiteDatabase.execSQL(tbl_cliente);
        sqLiteDatabase.execSQL(tbl_articulo);
        sqLiteDatabase.execSQL(tbl_cotizacion);
        sqLiteDatabase.execSQL(tbl_cot_detalle);
        sqLiteDatabase.execSQL(tbl_ruta);
        sqLiteDatabase.execSQL(tbl_arti_presentacion);
        sqLiteDatabase.execSQL(tbl_historial);
        sqLiteDatabase.execSQL(tbl_config);
        sqLiteDatabase.execSQL(tbl_deposito);
        sqLiteDatabase.execSQL(tbl_permiso);
        sqLiteDatabase.execSQL(tbl_autorizacion);
        sqLiteDatabase.execSQL(tbl_direccion);
        sqLiteDatabase.execSQL(tbl_caja);
        sqLiteDatabase.execSQL(tbl_historial_compra);
        sqLiteDatabase.execSQL(tbl_departamento);
        sqLiteDatabase.execSQL(tbl_provincia);
        sqLiteDatabase.execSQL(tbl_distrito);

        // Seeds the single config row that saveConfig later edits in place; autoincrement gives it
        // id 1, and puerto goes in as an int that getConfig reads back as text.
        ContentValues values = new ContentValues();
        values.put("url", "www.tienda.example");
        values.put("puerto", 8080);
        sqLiteDatabase.insertOrThrow("config", null, values);
    }

    /**
     * oldVersion and newVersion are ignored: every upgrade drops all twenty tables, losing local
     * sessions, users, quotations and deposits, then rebuilds them through onCreate. DROP with IF
     * EXISTS keeps this working when a table was absent in the older schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL(tbl_sesion_drop);
        sqLiteDatabase.execSQL(tbl_record_drop);
        sqLiteDatabase.execSQL(tbl_usuario_drop);
        sqLiteDatabase.execSQL(tbl_cliente_drop);
        sqLiteDatabase.execSQL(tbl_articulo_drop);
        sqLiteDatabase.execSQL(tbl_cotizacion_drop);
        sqLiteDatabase.execSQL(tbl_cot_detalle_drop);
        sqLiteDatabase.execSQL(tbl_ruta_drop);
        sqLiteDatabase.execSQL(tbl_arti_presentacion_drop);
        sqLiteDatabase.execSQL(tbl_historial_drop);
        sqLiteDatabase.execSQL(tbl_config_drop);
        sqLiteDatabase.execSQL(tbl_deposito_drop);
        sqLiteDatabase.execSQL(tbl_permiso_drop);
        sqLiteDatabase.execSQL(tbl_autorizacion_drop);
        sqLiteDatabase.execSQL(tbl_direccion_drop);
        sqLiteDatabase.execSQL(tbl_caja_drop);
        sqLiteDatabase.execSQL(tbl_historial_compra_drop);
        sqLiteDatabase.execSQL(tbl_departamento_drop);
        sqLiteDatabase.execSQL(tbl_provincia_drop);
        sqLiteDatabase.execSQL(tbl_distrito_drop);

        // Rebuilding reseeds config, so a url or port saved through saveConfig goes back to the
        // default after an upgrade.
        onCreate(sqLiteDatabase);
    }
}
