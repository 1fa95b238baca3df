/*
 * Shared helpers for the Android client. They cover REST path constants and a per-instance
 * web-service base URL built from stored configuration, permission checks and a loading dialog.
 * They also export and import quotation data through two semicolon-delimited text files, and
 * provide Base64, network, Gson and date/number formatting helpers. Export writes header rows from
 * CotizacionCTR.getDataCotizacion and detail rows from getDataDetCotizacion. Import parses those
 * files back into Cotizacion and CotDetalle beans, which saveDataImport inserts, linking each
 * detail to its header's newly assigned id. Instance methods use the Context given to the
 * constructor, while static helpers take their own.
 */
package com.norvovio.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovio.act.R;
import com.norvovio.bean.CotDetalle;
import com.norvovio.bean.Cotizacion;
import com.norvovio.localstorage.CotizacionCTR;
import com.norvovio.localstorage.PedidoCTR;
import com.norvovio.localstorage.controller_db;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class util {
    /**
     * Tag passed to every Log call in this class, so the class's log output can be filtered by it.
     */
    public static String LOG = "norvovio";

    /**
     * Relative service paths; this class never reads them itself, so callers join them to a base
     * URL such as URL_WS.
     */
    public static String CLIENTE_SAVE="cliente/save";
    public static String CLIENTE_GET_ADDRESS="cliente/getaddress";
    public static String CLIENTE_GETALL="cliente/getall";
    public static String ARTICULO_GETALL="articulo/getall";
    public static String PRESENTACION_GETALL="presart/getall";
    public static String RUTA_GETALL="ruta/getall";
    public static String COTIZACION_SAVE="cotizacion/save";
    public static String HISTORIAL_GET_BY_ROUTE="historial/getallbyroute";
    public static String USUARIO_GET_STATUS="usuario/statusus";
    public static String USUARIO_LOGIN="usuario/login";
    public static String USUARIO_LOGOUT="usuario/logout";
    public static String USUARIO_GET_ALL ="usuario/getall";
    public static String USUARIO_UPD_ACC ="usuario/upaccess";
    public static String USUARIO_GET_PERMISSION ="usuario/getallpermissions";
    public static String USUARIO_GET_AUTH ="usuario/getauthuser";
    public static String USUARIO_SAVE_AUTH ="usuario/saveauth";
    public static String DEPOSITO_SAVE="deposito/save";
    public static int HTTP_200 = 200;
    public static int TIEMPO_ESPERA = 100000;
    public static String MY_PROVIDER = "com.norvovio.act.providers.FileProvider";//necesario para definir la ruta del archivo
    public static String SUNAT_CONSULTA = "wsAppSunat.php";

    public String PROTOCOL=   "http";
    public String IP=  "";
    public String PORT = "90";
    public String WS_APP = "/ghws_v33/rest/";
    /**
     * Field initializers run in declaration order, so this concatenation sees the default
     * PROTOCOL, IP, PORT and WS_APP above; the constructor rebuilds it when stored configuration
     * is found.
     */
    public String URL_WS = PROTOCOL + "://" + IP +":"  + PORT + WS_APP;
    public String WS_SYST = "/taqinisoft/ws/";
    public String URL_SUNAT = "https://api.apis.net.pe/v1/";



    Context context;

    /**
     * Stored configuration is applied only when controller_db.getConfig returns exactly two
     * entries, read as IP then port; any other length keeps every default, including URL_SUNAT. In
     * that branch URL_SUNAT comes from the "sunat.url" system property, falling back to the same
     * address as the field default.
     */
    public util(Context c){
        context = c;
        String[] data = controller_db.getConfig(context);
        if(data.length==2){
            IP = data[0];
            PORT = data[1];
            URL_WS =  PROTOCOL + "://" + IP +":"  + PORT + WS_APP;
            URL_SUNAT = System.getProperty("sunat.url", "https://api.apis.net.pe/v1/");
        }
    }


    /**
     * Returns true only when READ_EXTERNAL_STORAGE is granted; no other permission is checked
     * here.
     */
    public static boolean checkIfAlreadyhavePermission(Activity activity) {
        int result = ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The result arrives in the activity's onRequestPermissionsResult with request code 101, so a
     * handler there must match that value.
     */
    public static void requestForSpecificPermission(Activity activity) {
        String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "android.permission.INTERNET",
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.RECEIVE_BOOT_COMPLETED",
                "android.permission.CALL_PHONE",
        };

        ActivityCompat.requestPermissions(activity, permissions, 101);

    }

    /**
     * The dialog cannot be dismissed by the user, so the caller must show it and later dismiss it
     * itself. The message replaces the text of R.id.info only when it is non-null and non-empty;
     * otherwise the layout's own text stays.
     */
    public static AlertDialog showLoading(Activity activity, String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setCancelable(false);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.layout_loading, null, false);
        dialog.setView(dialogView);
        if(msg != null && !msg.equals("")){
            ((TextView)dialogView.findViewById(R.id.info)).setText(msg);
        }
        return dialog.create();
    }

    /**
     * Exports quotations to gh_backup/datacotiz.txt and gh_backup/datadetcotiz.txt under the app's
     * external files directory. When the header data is empty or only whitespace, a toast is shown
     * and no directory or file is touched.
     */
    public void writeToSDFile(){
        String headerCotiz = CotizacionCTR.getDataCotizacion(context);
        String data;
        if (headerCotiz.trim().equals("")) {
            Toast.makeText(context, "No se encontraron datos para exportar.", Toast.LENGTH_SHORT).show();
        } else {
            File root = new File(context.getApplicationContext().getExternalFilesDir(null).getAbsolutePath());
            Log.w(LOG,"\nExternal file system root: "+root);
            File myDir = new File(root +"/gh_backup");
            // mkdirs also returns false when the directory already exists, so the result is only
            // logged and never treated as an error.
            boolean success = myDir.mkdirs();
            Log.w(util.LOG,"respuesta creacion: "+success);
            File headerFile = new File(myDir, "datacotiz.txt");
            File detalleFile = new File(myDir,"datadetcotiz.txt");
            FileOutputStream headerStream = null;
            FileOutputStream detalleStream = null;
            try {
                if(!headerFile.exists()){
                    headerFile.createNewFile();
                }
                if(!detalleFile.exists()){
                    detalleFile.createNewFile();
                }
                // Opening without append truncates the file, so each export replaces the previous
                // backup instead of adding to it.
                headerStream = new FileOutputStream(headerFile);
                PrintWriter writerHeader = new PrintWriter(headerStream);
                writerHeader.println(headerCotiz);
                writerHeader.flush();
                // Detail data is queried only after the header file is written and before the
                // detail file is opened. If this query throws, the new header file sits beside the
                // previous detail file's contents.
                data = CotizacionCTR.getDataDetCotizacion(context);
                detalleStream = new FileOutputStream(detalleFile);
                PrintWriter writerDetalle = new PrintWriter(detalleStream);
                writerDetalle.println(data);
                writerDetalle.flush();
                writerDetalle.close();
                headerStream.close();
                detalleStream.close();
                Toast.makeText(context, "Exportación exitosa", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(context, "Error al exportar", Toast.LENGTH_SHORT).show();
                Log.w(util.LOG,"error 2: " + e.getMessage());
            } finally {
                try {
                    if (headerStream != null) headerStream.close();
                    if (detalleStream != null) detalleStream.close();
                } catch (Exception ignored) {
                }
            }
            Log.w(util.LOG,"\n\nFile written to "+headerFile);
            Log.w(util.LOG,"\n\nFile written to "+ detalleFile);
        }
    }

    /**
     * Reverses writeToSDFile. Both files must exist, or a toast is shown and nothing is read.
     * Every line is parsed before any insert, so a malformed line aborts the whole import in the
     * outer catch without saving anything.
     */
    public void readToSDFile(){
        FileInputStream headerStream = null;
        FileInputStream detalleStream = null;
        try {
            File root = new File(context.getApplicationContext().getExternalFilesDir(null).getAbsolutePath());
            Log.w(util.LOG,"\nExternal file system root: "+root);
            File dir = new File(root.getAbsolutePath(), "gh_backup");

            File headerFile = new File(dir, "datacotiz.txt");
            File detalleFile = new File(dir,"datadetcotiz.txt");

            ArrayList<Cotizacion> headers = new ArrayList<>();
            ArrayList<CotDetalle> detalles = new ArrayList<>();
            String data;
            if(headerFile.exists() && detalleFile.exists()){
                headerStream = new FileInputStream(headerFile);
                InputStreamReader isrHeader = new InputStreamReader(headerStream);
                BufferedReader readerHeader = new BufferedReader(isrHeader);
                while ((data = readerHeader.readLine()) != null) {
                    if (!data.equals("")) {
                        Cotizacion item = new Cotizacion();
                        // A limit of -1 keeps trailing empty fields: "a;;" splits into three
                        // items, not one, so columns keep their positions. A header line with
                        // fewer than 11 fields throws ArrayIndexOutOfBoundsException and stops the
                        // import.
                        String[] valores = data.split(";", -1);
                        item.setIdcotizacion(Integer.parseInt(valores[0]));
                        item.setIdcliente(Integer.parseInt(valores[1]));
                        item.setClienteNombre(valores[2]);
                        item.setFechaemision(valores[3]);
                        item.setIdempleado(Integer.parseInt(valores[4]));
                        item.setSincronizado(Integer.parseInt(valores[5]));
                        item.setCondicion(valores[6]);
                        item.setComprobante(Integer.parseInt(valores[7]));
                        // The percentage is parsed as a double and truncated toward zero, so
                        // "18.75" becomes 18.
                        item.setComprobantePorc((int)Double.parseDouble(valores[8]));
                        item.setObservacion(valores[9]);
                        item.setIdcondicion(Integer.parseInt(valores[10]));
                        headers.add(item);
                    }
                }
                detalleStream = new FileInputStream(detalleFile);
                InputStreamReader isrDetalle = new InputStreamReader(detalleStream);
                BufferedReader readerDetalle = new BufferedReader(isrDetalle);
                while ((data = readerDetalle.readLine()) != null) {
                    if (!data.equals("")) {
                        CotDetalle item = new CotDetalle();
                        String[] valores = data.split(";", -1);
                        item.setIdcotizacion(Integer.parseInt(valores[0]));
                        // Column 1 of a detail line is skipped; columns 2 to 8 fill the remaining
                        // fields.
                        item.setIdarticulo(Integer.parseInt(valores[2]));
                        item.setIdunidad(Integer.parseInt(valores[3]));
                        item.setCosto(Double.parseDouble(valores[4]));
                        item.setPrecio(Double.parseDouble(valores[5]));
                        item.setCantidad(Double.parseDouble(valores[6]));
                        item.setConfirmado(Integer.parseInt(valores[7]));
                        item.setIdpresentacion(Integer.parseInt(valores[8]));
                        detalles.add(item);
                    }
                }
                headerStream.close();
                detalleStream.close();
                readerDetalle.close();
                isrDetalle.close();
                // The files are deleted only when saveDataImport reports success, so after a
                // failure the same files can be imported again.
                if(saveDataImport(headers,detalles)){
                    headerFile.delete();
                    detalleFile.delete();
                    // The count shown is the number of header lines parsed from the file.
                    Toast.makeText(context, "Importación exitosa (" + headers.size() + " cotizaciones).\nSe eliminó el archivo importado.", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(context, "Error al importar.", Toast.LENGTH_LONG).show();
                }
            }else{
                Toast.makeText(context, "No se encontraron datos para importar.", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e) {
            Toast.makeText(context, "Error al importar."+e.getMessage(), Toast.LENGTH_LONG).show();
            Log.w(util.LOG,"error: " + e.getMessage());
        }finally {
            try {
                if (headerStream != null) headerStream.close();
                if (detalleStream != null) detalleStream.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Inserts each header; a positive return from saveDataCotizacion is taken as the header's new
     * local id. Every detail whose idcotizacion equals the header's id from the file is given the
     * new id and inserted. A failed header or detail sets the result to false, but the loop
     * continues. Only an exception stops it early.
     */
    private boolean saveDataImport(ArrayList<Cotizacion> headerList,ArrayList<CotDetalle> detalles){
        boolean res = true;
        try {
            for(Cotizacion header:headerList){
                int idcotiz = CotizacionCTR.saveDataCotizacion(context,header);
                if(idcotiz > 0) {
                    // Example: headers with file ids 7 and 9 and details tagged 7, 7, 9. If header
                    // 7 is stored as 40, both of its details become 40, are inserted and removed.
                    // Header 9 then finds only the last detail.
                    Iterator<CotDetalle> detalleIterator = detalles.iterator();
                    while (detalleIterator.hasNext()) {
                        CotDetalle item = detalleIterator.next();
                        if (header.getIdcotizacion() == item.getIdcotizacion()) {
                            item.setIdcotizacion(idcotiz);
                            int iddet = PedidoCTR.insertItemPedido(context, item);
                            if (iddet > 0) {
                                //se elimina de la lista para no insertar de nuevo si hubiera otra misma cotización
                                detalleIterator.remove();
                            } else {
                                res = false;
                            }
                        }
                    }
                } else {
                    res = false;
                }
            }
        }catch (Exception e){
            System.out.println("error en saveDataImport: "+e.getMessage());
            res = false;
        }
        return res;
    }

    /**
     * Base64.DEFAULT tolerates line breaks when decoding; malformed input makes Base64.decode
     * throw IllegalArgumentException.
     */
    public static byte[] decode(String base64String) {
        return Base64.decode(base64String, Base64.DEFAULT);
    }

    /**
     * Base64.DEFAULT adds padding and inserts a line break every 76 output characters, so the
     * result may contain newlines.
     */
    public static String encode(byte[] input) {
        return Base64.encodeToString(input, Base64.DEFAULT);
    }

    /**
     * Returns true only when there is an active network and it reports connected. The toast
     * appears only when there is no network and printMsg is true.
     */
    public static boolean isNetworkAvailable(Context context, boolean printMsg) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean hasNetwork = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        if(!hasNetwork){
            if(printMsg) {
                Toast.makeText(context, "No tiene acceso a internet para realizar la operación", Toast.LENGTH_LONG).show();
            }
        }
        return hasNetwork;
    }

    /**
     * Convenience overload that always shows the no-network toast.
     */
    public static boolean isNetworkAvailable(Context context) {
        return isNetworkAvailable(context, true);
    }

    /**
     * Produces {"list": [...]} from a collection serialized with the given type. If the tree is
     * not a JSON array, such as the JsonNull produced for a null list, getAsJsonArray throws
     * IllegalStateException.
     */
    public static JsonObject parseListToJsonObjArray(Object list,TypeToken typeToken){
        Gson gson = new Gson();
        JsonElement element = gson.toJsonTree(list, typeToken.getType());
        JsonObject object = new JsonObject();
        object.add("list",element.getAsJsonArray());
        return object;
    }

    public static String roundDoubleString(double number){
        // Locale.ENGLISH forces a dot as decimal separator regardless of device locale; for
        // example, 2.5 gives "2.50" and 3.14159 gives "3.14".
        return String.format(Locale.ENGLISH, "%.2f", number);
    }

    /**
     * Turns a "dd/MM/yyyy" string into the "yyyy-MM-dd HH:mm:ss" form, with the time part always
     * 00:00:00 when parsing succeeds. On ParseException roleDate keeps its initial new Date(), so
     * the current date and time are returned instead. Parsing is lenient, so out-of-range days
     * roll into the next month.
     */
    public static String dateFormatDB(String fecha){
        SimpleDateFormat parserSDF=new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat finalSDF=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date roleDate = new Date();
        try {
            roleDate =  parserSDF.parse(fecha);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return finalSDF.format(roleDate);
    }

    /**
     * Inverse of dateFormatDB, dropping the time part; on a parse failure it likewise returns the
     * current date.
     */
    public static String dateFormat(String fecha){
        SimpleDateFormat parserSDF=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat finalSDF=new SimpleDateFormat("dd/MM/yyyy");
        Date roleDate = new Date();
        try {
            roleDate =  parserSDF.parse(fecha);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return finalSDF.format(roleDate);
    }

    /**
     * Zero-padded 24-hour timestamp, so file names built from it sort in chronological order.
     */
    public static String dateCurrentFormatFile(){
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date d = new Date();
        return format.format(d);
    }

    /**
     * Returns versionName prefixed with "v". If the package lookup fails, it returns "v0.0"
     * instead of throwing.
     */
    public static String getVersionName(Activity context){
        try {
            PackageInfo pInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String softVersion = "v"+pInfo.versionName;
            return softVersion;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Util Error: ", e.getMessage());
            return "v0.0";
        }
    }
}
