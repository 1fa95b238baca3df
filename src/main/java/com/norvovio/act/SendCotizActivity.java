/*
 * Lists stored quotations or, for spinner positions 3 and above, a consolidated article list, and
 * lets the user open, edit, delete or set payment conditions for a quotation and share the
 * consolidated view as a PDF. showCotizacion is the single refresh point: onCreate, onResume, the
 * spinner and the delete dialog all call it, and it swaps the adapter, empty-state text, context
 * menu registration and share button together. lista backs the quotation view and listaDet the
 * consolidated view, which the share button turns into a PDF for sharedFile. Choosing Edit writes
 * the order preferences and hands over to SeleccionArticuloActivity.
 */
package com.norvovio.act;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovio.adapter.AdapterConsolidado;
import com.norvovio.adapter.AdapterCotizacion;
import com.norvovio.bean.CotDetalle;
import com.norvovio.bean.Cotizacion;
import com.norvovio.localstorage.ArticuloCTR;
import com.norvovio.localstorage.ClienteCTR;
import com.norvovio.localstorage.CotizacionCTR;
import com.norvovio.util.Constants;
import com.norvovio.util.TemplatePDF_Consolidado;
import com.norvovio.util.util;

import java.io.File;
import java.util.ArrayList;

public class SendCotizActivity extends Activity {

    ListView list;
    ArrayList<Cotizacion> lista = null;
    TextView txemp;
    Spinner spFiltro;
    ImageButton btShared;
    /**
     * Static reference to the most recently created instance, set in onCreate.
     */
    public static Activity sca;
    Button btArch;
    ArrayList<CotDetalle> listaDet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ly_sendcotiz);
        txemp = (TextView) findViewById(R.id.tvInfoRuc);
        sca = this;
        // Runs before the first showCotizacion so the initial listing reflects this cleanup.
        CotizacionCTR.deleteCotizacionTrash(getApplicationContext());
        initComponents();
        showCotizacion(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Actualizando lista luego de eliminar o añadir item, al regresar a la acción inicial
        showCotizacion(spFiltro.getSelectedItemPosition());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Built only for the quotation list; each item id is its index in the am_send_ctz array,
        // and onContextItemSelected maps 0 to details, 1 to edit, 2 to delete and 3 to payment
        // conditions, so the array order must match.
        if (v.getId() == R.id.lvCotizaciones) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            menu.setHeaderTitle(lista.get(info.position).getIdcotizacion() + " - " + lista.get(info.position).getInfocli());
            String[] menutipos = getResources().getStringArray(R.array.am_send_ctz);
            for (int i = 0; i < menutipos.length; i++) {
                menu.add(Menu.NONE, i, i, menutipos[i]);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int id = item.getItemId();
        // info.position indexes lista: the menu is registered only while the quotation adapter is
        // shown.
        final Cotizacion selCotiz = lista.get(info.position);
        switch (id) {
            case 0:
                Intent io = new Intent(this, InfoCotizActivity.class).putExtra("cotiz", selCotiz);
                startActivity(io);
                break;
            case 1: //Editar
                // Writes client, name, quotation id, employee and ACCION_MODIFICAR_PEDIDO into the
                // preferences SeleccionArticuloActivity reads, and resets temporary article data,
                // so that screen opens in edit mode for this quotation; cancelling there brings
                // this list back through a new intent.
                SharedPreferences pref = getSharedPreferences("prefPedidoEnCurso", Context.MODE_PRIVATE);
                String razonSocial = ClienteCTR.getClientById(getApplicationContext(), selCotiz.getIdcliente()).getNombres();
                /*Actualizar cotizacion por Edicion*/
                PREF_Pedido_EnCurso.save(pref, selCotiz.getIdcliente(), razonSocial, selCotiz.getIdcotizacion(), selCotiz.getIdempleado(), Constants.ACCION_MODIFICAR_PEDIDO);
                /*Restablecer datos temporales de la lista de articulos*/
                ArticuloCTR.setDefaultDataTemp(getApplicationContext());

                //Dirigir a la vista Lista Articulos
                Intent intent = new Intent(this, SeleccionArticuloActivity.class);
                startActivity(intent);

                //Cerrar la vista acutal (lista cotizaciones)
                finish();
                break;
            case 2: //Eliminar
                new AlertDialog.Builder(this).setMessage("¿Desea eliminar permanentemente la cotización?")
                        .setCancelable(false)
                        .setPositiveButton("Aceptar",
                                new DialogInterface.OnClickListener() {
                                    // Reloads with the current filter so the deleted quotation
                                    // disappears and the empty-state text updates.
                                    public void onClick(DialogInterface dialog, int id) {
                                        //Se elimina definitivamente
                                        String mensaje = CotizacionCTR.deleteCotizacionDetalles(getApplicationContext(), selCotiz.getIdcotizacion());
                                        Toast.makeText(getApplicationContext(), mensaje, Toast.LENGTH_SHORT).show();
                                        showCotizacion(spFiltro.getSelectedItemPosition());
                                    }
                                })
                        .setNegativeButton("Cancelar", null).show();
                break;
            case 3: //Condiciones de pago
                Intent intentCondPago = new Intent(this, CotCondicionPagoActivity.class).putExtra("cotiz", selCotiz);
                startActivity(intentCondPago);
                break;
            default:
                break;

        }

        return true;
    }

    private void initComponents() {
        list = (ListView) findViewById(R.id.lvCotizaciones);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view,
                                    int position, long arg) {
                // Rows of the consolidated view are articles, not quotations.
                if (!(adapter.getAdapter() instanceof AdapterCotizacion))
                    return;
                Cotizacion selCotiz = lista.get(position);
                Intent intent = new Intent(SendCotizActivity.this, InfoCotizActivity.class).putExtra("cotiz", selCotiz);
                startActivity(intent);

            }
        });

        btArch = (Button) findViewById(R.id.bt_ver_arch_pdf);
        btArch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SendCotizActivity.this, ListaPdfActivity.class));
            }
        });

        // Positions 0 to 2 are quotation filters and 3 and above consolidated views;
        // showCotizacion does the switch.
        spFiltro = (Spinner) findViewById(R.id.sp_sc_tipoope);
        spFiltro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showCotizacion(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //Imagen para compartir archivo pdf consolidado
        btShared = (ImageButton) findViewById(R.id.bt_sc_sharedfile);
        // The permission check only starts a request and is not waited for; generation runs in the
        // same click.
        btShared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Verificar permisos
                isStoragePermissionGranted();
                //Generar archivo PDF
                String operacion = (spFiltro.getSelectedItemPosition() == 4) ? "pedidos" : "cotizaciones";
                // The button is visible only in consolidated views, so position 4 gives "pedidos"
                // and 3 gives "cotizaciones"; the name becomes GH_CONSOL_PED_ or GH_CONSOL_COT_
                // followed by the current date text.
                String namefile = "GH_CONSOL_" + operacion.substring(0, 3).toUpperCase() + "_" + util.dateCurrentFormatFile();
                // listaDet is whatever showCotizacion last loaded, which is the consolidated view
                // on screen.
                TemplatePDF_Consolidado generaPdf = new TemplatePDF_Consolidado(SendCotizActivity.this, listaDet);
                if (generaPdf.generatePDF(namefile, operacion)) {
                    Toast.makeText(getApplicationContext(), "Se generó archivo PDF consolidado " + operacion, Toast.LENGTH_SHORT).show();
                    sharedFile(namefile, operacion);
                } else {
                    Toast.makeText(getApplicationContext(), "Error al generar PDF consolidado " + operacion, Toast.LENGTH_SHORT).show();
                }


            }
        });

    }

    /**
     * Shares the PDF from the app's external files directory under gh_cotizaciones; if that folder
     * does not exist nothing is sent and no message appears. From Android M a FileProvider content
     * URI with util.MY_PROVIDER as authority is used, earlier a file URI; the read grant flag lets
     * the receiving app open the content URI. Any exception becomes a toast.
     */
    private void sharedFile(String namefile, String operacion) {
        try {
            File folder = getApplicationContext().getExternalFilesDir(null);
            folder = new File(folder.getAbsolutePath() + "/gh_cotizaciones");
            if (folder.exists()) {
                File fileGen = new File(folder, namefile + ".pdf");
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TITLE, "Compartir Consolidado");
                String texto = "Empresa Ejemplo S.A.C. || Consolidado de artículos de " + operacion+ ". root:\n" + fileGen + "\n"+fileGen.getAbsolutePath();
                sendIntent.putExtra(Intent.EXTRA_TEXT, texto);

                //Stream para permitir compartir documento
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), util.MY_PROVIDER, fileGen));
                else
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileGen));
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sendIntent.setType("application/pdf");
                startActivity(Intent.createChooser(sendIntent, "Compartir Consolidado Artículos"));
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "Error al compartir PDF: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /* INICIO CODE PERMISOS PARA DOCUMENTOS */
    //Solicita permiso
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.w("cotizapp", "Permission is granted");
                return true;
            } else {

                Log.w("cotizapp", "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation

            Log.w("cotizapp", "Permission is granted");
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant of the first requested permission is logged; a denial is not reported.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            Log.w("cotizapp", "Permission: " + permissions[0] + "was " + grantResults[0]);
        }
    }

    /* FIN CODE PERMISOS PARA DOCUMENTOS */

    /* MÉTODOS ADICIONALES */
    public void showCotizacion(int filtro) {
        // Filters 0 to 2 load quotations with the filter passed through, register the context menu
        // and hide sharing. Filters 3 and above load the consolidated list for type filtro - 3
        // (position 4 gives 1), unregister the context menu so its positions are never read
        // against lista, and show sharing only when the list is non-empty.
        if (filtro < 3) {
            lista = CotizacionCTR.getAllCotizacion(getApplicationContext(), filtro);
            if (lista.isEmpty()) {
                txemp.setText("No tiene operaciones pendiente de envío");
                txemp.setVisibility(View.VISIBLE);
            } else
                txemp.setVisibility(View.GONE);
            AdapterCotizacion adapter = new AdapterCotizacion(this, lista);
            list.setAdapter(adapter);
            registerForContextMenu(list);
            btShared.setVisibility(View.GONE);
        } else {
            //Consolidado de todos los articulos registrados por tipo de operacion
            listaDet = CotizacionCTR.getConsolidadoTipo(getApplicationContext(), filtro - 3);
            if (listaDet.isEmpty()) {
                txemp.setText("No existen artículos para esta operación");
                txemp.setVisibility(View.VISIBLE);
                btShared.setVisibility(View.GONE);
            } else {
                txemp.setVisibility(View.GONE);
                btShared.setVisibility(View.VISIBLE);
            }

            AdapterConsolidado adapter = new AdapterConsolidado(this, listaDet);
            list.setAdapter(adapter);
            unregisterForContextMenu(list);

        }
    }

}
