/*
 * Shows one stored quotation passed in the intent extra "cotiz". It fills the header fields and
 * the detail list from local storage, and lets the user toggle the send mark and the order type,
 * send the quotation to the remote service, switch its customer, or build and share a PDF.
 * onCreate inflates the views, fills the lookup lists, reads the quotation and only then attaches
 * the switch listeners. ct and ctShared refer to the same object, so the customer and detail lines
 * set on ctShared are what the PDF template later reads through ct. Sending serializes a
 * one-element list through Retrofit and, on a positive reply, deletes those rows locally and
 * closes the screen.
 */
package com.norvovio.act;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovio.adapter.AdapterDetCotizacion;
import com.norvovio.bean.Comprobante;
import com.norvovio.bean.ComprobantePorcent;
import com.norvovio.bean.Condicion;
import com.norvovio.bean.CotDetalle;
import com.norvovio.bean.Cotizacion;
import com.norvovio.bean.Direccion;
import com.norvovio.localstorage.ClienteCTR;
import com.norvovio.localstorage.CotizacionCTR;
import com.norvovio.util.ApiClient;
import com.norvovio.util.Constants;
import com.norvovio.util.TemplatePDF;
import com.norvovio.util.util;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class InfoCotizActivity extends Activity {

    TextView txcliente, txdireccion, txfchcotiz, txprectot, txcostot, txcond, txcomp, txobser, txcompPorc;
    LinearLayout lly_comprobante, lly_condicion, lly_observacion;
    ImageButton btshared,btnChangeCliente;
    Button btEnviar;
    ListView lv;
    /**
     * Both fields refer to the same Cotizacion once onCreate has run, so anything set through one
     * is seen through the other.
     */
    Cotizacion ct,ctShared;
    ArrayList<Condicion> listCond;
    ArrayList<Comprobante> listCompr;
    ArrayList<ComprobantePorcent> listComprPorc;
    Switch swEnvioSist,swEsPedido;
    //Retrofit
    ApiClient api;
    Retrofit rf;

    //variables
    String infoDirCot;
    //lita para guardar cotizacion a enviar
    ArrayList<Cotizacion> listaSelec = null;

    /**
     * Stored emission dates are parsed with this 24-hour pattern and shown with dateFormatter as
     * day/month/year, a 12-hour time and an AM/PM marker.
     */
    SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy hh:mm a");

    /**
     * Fixed lookup tables that turn stored codes into labels: condition ids 5, 3 and 7, receipt
     * ids 1 to 3, and receipt percentages where the value 0 maps to the placeholder "...".
     */
    private void initLists(){
        listCond=new ArrayList<>();
        listCond.add(new Condicion(5,"CONTRA ENTREGA"));
        listCond.add(new Condicion(3,"CREDITO"));
        listCond.add(new Condicion(7,"LETRA"));

        listCompr=new ArrayList<>();
        listCompr.add(new Comprobante(1,"FACTURA"));
        listCompr.add(new Comprobante(2,"BOLETA"));
        listCompr.add(new Comprobante(3,"SIN COMPROBANTE"));

        listComprPorc=new ArrayList<>();
        listComprPorc.add(new ComprobantePorcent("...",0));
        listComprPorc.add(new ComprobantePorcent("100%",100));
        listComprPorc.add(new ComprobantePorcent("70%",70));
        listComprPorc.add(new ComprobantePorcent("50%",50));
        listComprPorc.add(new ComprobantePorcent("30%",30));
        listComprPorc.add(new ComprobantePorcent("20%",20));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, otherwise the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ly_infocotiz);
        initLists();
        // The views must be bound here, before the quotation fields below are written into them.
        initComponents();

        // Everything up to showDetails is filled only when the "cotiz" extra is present. The
        // address line stays empty when no stored address matches the customer and address ids.
        ct= (Cotizacion) getIntent().getSerializableExtra("cotiz");
        if(ct!=null){
            ctShared=ct;
            Direccion adress= ClienteCTR.getAdressById(getApplicationContext(),ctShared.getIdcliente(),ctShared.getIddireccion());
            if(adress!=null){
                infoDirCot=adress.getDireccion();
                txdireccion.setText(infoDirCot);
            }

            txcliente.setText(ct.getInfocli());
            try {
                // On a ParseException the date field keeps its layout text, and only the exception
                // message is printed.
                txfchcotiz.setText(dateFormatter.format(dateParser.parse(ct.getFechaemision())));
            } catch (ParseException e) {
                System.out.println(e.getMessage());
            }
            txprectot.setText("S/. "+util.roundDoubleString(ct.getPreciototal()));
            txcostot.setText("S/. "+util.roundDoubleString(ct.getCostototal()));
            if(ct.getCondicion()!=null && !ct.getCondicion().equals("")){
                lly_condicion.setVisibility(View.VISIBLE);
                txcond.setText(ct.getCondicion());
            }
            else{
                lly_condicion.setVisibility(View.GONE);
                txcond.setText("-");
            }

            // getComprobante maps the stored id through listCompr. For example, 2 gives BOLETA,
            // and an id with no match gives an empty string.
            if(ct.getComprobante()!=0){
                lly_comprobante.setVisibility(View.VISIBLE);
                txcomp.setText(getComprobante(ct.getComprobante()));
            }
            else{
                lly_comprobante.setVisibility(View.GONE);
                txcomp.setText("-");
            }

            // This block toggles the same lly_comprobante container as the receipt block above and
            // runs after it, so the container's final visibility follows the percentage alone: a
            // receipt id of 1 with a percentage of 0 leaves it hidden.
            if(ct.getComprobantePorc()!=0){
                lly_comprobante.setVisibility(View.VISIBLE);
                txcompPorc.setText(getComprobantePorc(ct.getComprobantePorc()));
            }
            else{
                lly_comprobante.setVisibility(View.GONE);
                txcompPorc.setText("");
            }

            if(ct.getObservacion()!=null && !ct.getObservacion().equals(""))
            {
                txobser.setText(ct.getObservacion());
                lly_observacion.setVisibility(View.VISIBLE);
            }
            else{
                txobser.setText("-");
                lly_observacion.setVisibility(View.GONE);
            }

            // Any nonzero marcaenvio checks the switch; only 0 leaves it off. The order-type
            // switch below follows the same rule with tipo.
            if(ct.getMarcaenvio()==0){
                swEnvioSist.setChecked(false);
            }
            else{
                swEnvioSist.setChecked(true);
            }

            if(ct.getTipo()==0){
                swEsPedido.setChecked(false);
            }
            else {
                swEsPedido.setChecked(true);
            }
            showDetails(ct.getIdcotizacion());
        }

        // The listeners are attached only after the switches have been set from the stored values,
        // so those initial setChecked calls do not write back to local storage. Each later toggle
        // stores 1 or 0 for this quotation id and shows the message that the storage call returns.
        swEnvioSist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                String res=CotizacionCTR.updateMarcaEnvio(getApplicationContext(),ct.getIdcotizacion(),b?1:0);
                Toast.makeText(getApplicationContext(),res,Toast.LENGTH_SHORT).show();
            }
        });

        swEsPedido.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                String res=CotizacionCTR.updateTipoOperacion(getApplicationContext(),ct.getIdcotizacion(),b?1:0);
                Toast.makeText(getApplicationContext(),res,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Linear search over listCompr that returns the label of the first matching id.
     */
    private String getComprobante(int idCompr){
        for(Comprobante c :listCompr){
            if(c.getIdComprobante()==idCompr)
                return c.getComprobante();
        }
        return "";
    }

    /**
     * Same lookup over listComprPorc by value. For example, 70 gives "70%", and an unlisted value
     * such as 40 gives an empty string.
     */
    private String getComprobantePorc(int valor){
        for(ComprobantePorcent c : listComprPorc){
            if(c.getValor()==valor)
                return c.getMostrar();
        }
        return "";
    }
    private void initComponents(){
        // Retrofit is built first, so that api is ready before any send click.
        initRetrofit();
        txcliente=findViewById(R.id.tx_dc_cliente);
        txdireccion=findViewById(R.id.tx_dc_direccion);
        txfchcotiz=findViewById(R.id.tx_dc_fecha);
        txprectot=findViewById(R.id.tx_dc_prectot);
        txcostot=findViewById(R.id.tx_dc_costot);
        txcond=findViewById(R.id.tx_dc_condi);
        txcomp=findViewById(R.id.tx_dc_comp);
        txobser=findViewById(R.id.tx_dc_obser);
        txcompPorc=findViewById(R.id.tx_dc_compporc);
        lv=findViewById(R.id.lvDetalleCotizacion);
        swEnvioSist=findViewById(R.id.sw_sc_envsist);
        swEsPedido=findViewById(R.id.sw_sc_pedido);
        lly_comprobante=findViewById(R.id.lly_ic_comprobante);
        lly_condicion=findViewById(R.id.lly_ic_condicion);
        lly_observacion=findViewById(R.id.lly_ic_observacion);

        btnChangeCliente=findViewById(R.id.bt_ic_changeclient);
        btnChangeCliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the change-client action and the current quotation id to the customer
                // search, then finishes this activity so it leaves the back stack.
                startActivity(new Intent(InfoCotizActivity.this, SearchCustomerActivity.class)
                        .putExtra("accion",Constants.ACCION_CAMBIAR_CLIENTE)
                        .putExtra("idCotizacionEdit",ct.getIdcotizacion()));
                finish();
            }
        });
        btEnviar=findViewById(R.id.bt_sd_send);
        btEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //parse cotizacion to arrayList Cotizacion
                listaSelec=new ArrayList<>();
                // The quotation is wrapped as a single selected item so that the list-based
                // serializer and the list-based local delete can both be used. listaSelec keeps
                // this list for the response callback.
                ct.setItemseleccionado(true);
                listaSelec.add(ct);

                saveCotizacionApi(listaSelec);
            }
        });

        btshared=findViewById(R.id.bt_ic_shared);
        btshared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //obtener informaion del cliente
                ctShared.setCliente(ClienteCTR.getClientById(getApplicationContext(),ct.getIdcliente()));
                // Because ctShared and ct are the same object, the customer loaded just above is
                // what the template and the file name below read through ct. The stored address
                // text replaces the customer's address only when the quotation has a positive
                // address id.
                if(ctShared.getIddireccion()>0)
                    ctShared.getCliente().setDireccion(infoDirCot);

                //guardar en sd archivo pdf:
                isStoragePermissionGranted();
                // PDF generation runs as soon as the permission check returns; it does not wait
                // for the answer to a permission request.
                TemplatePDF provisionalPdf = new TemplatePDF(InfoCotizActivity.this,ct);
                boolean isGenerate=provisionalPdf.generateCotizacionPDF();
                //informar al usuario que fue guardado en /gh_cotizaciones
                if(isGenerate){
                    Toast.makeText(getApplicationContext(),"Se generó archivo PDF",Toast.LENGTH_SHORT).show();
                    // The name has the form GH_COT_<id>_<ruc>, for example GH_COT_15_R for
                    // quotation 15 and ruc R. sharedFile appends .pdf, and the PDF list screen
                    // later reads the part after the last underscore as the customer code.
                    String filename="GH_COT_"+ct.getIdcotizacion()+"_"+ct.getCliente().getRuc();
                    String textShared="("+ct.getCliente().getRuc() + ") "+ct.getClienteNombre();
                    sharedFile(filename,textShared);
                }
                else
                    Toast.makeText(getApplicationContext(),"Error al generar PDF",Toast.LENGTH_SHORT).show();

            }
        });
    }

    //permiso para guardar en sd externo
    public  boolean isStoragePermissionGranted() {
        // On API 23 and above, the method returns the current grant state. If the permission is
        // missing, it starts an asynchronous request with code 1 and returns false. Below 23,
        // permissions are granted at install time, so it returns true.
        if (Build.VERSION.SDK_INT >= 23) {
            if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.w( "appcotiz","Permission is granted");
                return true;
            } else {
                Log.w( "appcotiz","Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else {
            Log.w( "appcotiz","Permission is granted");
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only logs the result, judged by the first grant entry, whatever the request code is.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.w( "appcotiz","Permission: "+permissions[0]+ "was "+grantResults[0]);
        }
    }

    /**
     * Resolves <external files dir>/gh_cotizaciones/<nameFile>.pdf and offers it through a share
     * chooser. When the directory does not exist, nothing is shown. Any exception, such as one
     * from a null external files directory, becomes a toast.
     */
    private void sharedFile(String nameFile,String clienteNombre){
        try{
            File filelocation = null;

            //obtener local donde se guardo pdf
                Context context = getApplicationContext();
                File file = context.getExternalFilesDir(null);
                File dir = new File(file.getAbsolutePath() + "/gh_cotizaciones");

                if(dir.exists()){
                    filelocation = new File(dir, nameFile+".pdf");

                    Intent emailIntent = new Intent();
                    emailIntent.setAction(Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_TITLE, "Compartir Cotización");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "Importadora Ejemplo S.A.C. || Cotización para cliente: "+
                            clienteNombre + ".root:\n" + filelocation + "\n"+filelocation.getAbsolutePath());

                    Uri uri = null;
                    // From API 23, a content URI from the FileProvider authority is used, and the
                    // read-grant flag set below lets the receiving app open it. Older versions
                    // pass a plain file URI.
                    if (Build.VERSION.SDK_INT >= 23) {
                        uri = FileProvider.getUriForFile(getApplicationContext(), util.MY_PROVIDER, filelocation);
                    } else uri = Uri.fromFile(filelocation);
                    emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

                    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    emailIntent.setType("application/pdf");

                    startActivity(Intent.createChooser(emailIntent, "Compartir Cotización"));
                }
        }
        catch(Exception ex){
            Toast.makeText(getApplicationContext(),"Error al compartir PDF: " + ex.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the detail lines from local storage, stores them on ctShared so the PDF template
     * receives them, and binds them to the list view.
     */
    private void showDetails(int idcotiza){
        ArrayList<CotDetalle> listCotizaciones = CotizacionCTR.getDetCotiza(getApplicationContext(),idcotiza);
        ctShared.setDetalle(listCotizaciones);
        AdapterDetCotizacion adapter= new AdapterDetCotizacion(InfoCotizActivity.this,listCotizaciones);
        lv.setAdapter(adapter);
    }

    private void initRetrofit(){
        util utl = new util(getApplicationContext());
        // The base URL comes from a util instance built with the application context, and Gson
        // converts the request and response bodies.
        rf=new Retrofit.Builder()
                .baseUrl(utl.URL_WS)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        api= rf.create(ApiClient.class);
    }

    /**
     * Shows a loading dialog and posts the serialized list asynchronously. The dialog is dismissed
     * on every path: success, an unsuccessful HTTP status, a network failure, or an exception
     * thrown before the call is queued.
     */
    private void saveCotizacionApi(ArrayList<Cotizacion> listCotizar){
        final AlertDialog dialog = util.showLoading(this,null);
        try {
            dialog.show();

            // The anonymous TypeToken subclass keeps the generic ArrayList<Cotizacion> type for
            // Gson, which type erasure would otherwise drop.
            TypeToken<ArrayList<Cotizacion>> tp= new TypeToken<ArrayList<Cotizacion>>(){};
            JsonObject js= util.parseListToJsonObjArray(listCotizar,tp);
            // An order (sw_sc_pedido, tipo 1) goes to savePedido, as the list row's send does.
            Call<Cotizacion> call = swEsPedido.isChecked() ? api.savePedido(js) : api.saveCotizacion(js);
            call.enqueue(new Callback<Cotizacion>() {
                @Override
                public void onResponse(Call<Cotizacion> call, Response<Cotizacion> response) {
                    // An unsuccessful HTTP status or a null body only dismisses the dialog, with
                    // no message.
                    if(response.isSuccessful()){
                        Cotizacion res=response.body();
                        if(res!=null){
                            // A positive rpt means the server accepted the data. Only then are the
                            // sent rows deleted locally, and the screen closes if that delete
                            // succeeds. The server message toast is shown in both cases, with the
                            // local error appended when the delete fails.
                            if(res.getRpt()>0){
                                //si se guarda correctamente => delete cotizacion
                                boolean isDeleteCot=CotizacionCTR.deleteCotizSend(getApplicationContext(),listaSelec);
                                if(!isDeleteCot)
                                    res.setMsj(res.getMsj()+"\nError local al eliminar cotizaciones.");
                                else
                                    finish();
                            }
                            Toast.makeText(getApplicationContext(), res.getMsj(), Toast.LENGTH_LONG).show();
                        }
                    }
                    dialog.dismiss();
                }

                @Override
                public void onFailure(Call<Cotizacion> call, Throwable t) {
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(),"Error de conexion.",Toast.LENGTH_LONG).show();
                }
            });
        }
        catch (Exception ex){
            dialog.dismiss();
            Toast.makeText(getApplicationContext(),"Error al acceder al servicio remoto. R: "+ex.getMessage(),Toast.LENGTH_LONG).show();
        }

    }
}
