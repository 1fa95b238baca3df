/*
 * Lists the PDF files kept in the app's external gh_cotizaciones folder, sorted in reverse of
 * Archivo's natural order. Each file is labelled with a customer name or a consolidated-report
 * tag, and a tapped file opens in an external PDF viewer. initComponents wires the click handler
 * and then calls showFilesPdf, which rebuilds the lista field that the handler indexes by
 * position.
 */
package com.norvovio.act;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovio.adapter.AdapterArchivo;
import com.norvovio.bean.Archivo;
import com.norvovio.localstorage.ClienteCTR;
import com.norvovio.util.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class ListaPdfActivity extends Activity {

    TextView tvMsje;
    ListView lv;
    ArrayList<Archivo> lista;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ly_listapdf);
        initComponents();
    }

    private void initComponents(){
        tvMsje =findViewById(R.id.tv_info_msj);
        lv=findViewById(R.id.lv_arch_pdf);
        // Position i indexes lista directly. This matches the rows because the adapter is built
        // from that same list.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String nameFile =lista.get(i).getNombre();
                try{
                    File filelocation = null;

                    //obtener local donde se guardo pdf
                    Context context = getApplicationContext();
                    File file = context.getExternalFilesDir(null);
                    File dir = new File(file.getAbsolutePath() + "/gh_cotizaciones");

                    filelocation = new File(dir, nameFile);

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // A FileProvider content URI plus the read-grant flag let the viewer app open
                    // a file held in this app's storage. NO_HISTORY keeps the viewer out of the
                    // back stack once the user leaves it.
                    Uri uri = FileProvider.getUriForFile(ListaPdfActivity.this, util.MY_PROVIDER, filelocation);
                    intent.setDataAndType(uri, "application/pdf");
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    Intent intentSend = Intent.createChooser(intent, "Abrir archivo PDF");
                    startActivity(intentSend);
                }
                catch (ActivityNotFoundException e) {
                     Toast.makeText(getApplicationContext(), "Error al abrir el archivo PDF: " + nameFile,
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        showFilesPdf();
    }


    /**
     * Rebuilds lista from every .pdf file in the folder. If the folder is missing, neither the
     * adapter nor the empty-list message changes. Any exception becomes a toast.
     */
    public void showFilesPdf() {
        lista =new ArrayList<>();
        try{
            Context context = getApplicationContext();
            File file = context.getExternalFilesDir(null);
            Log.w("appcotiz", "\nExternal file system root: "+file);
            File dir = new File(file.getAbsolutePath(), "gh_cotizaciones");

            if(dir.exists()) {
                File list[] = dir.listFiles();

                for (int i = 0; i < list.length; i++) {
                    if(list[i].getName().endsWith(".pdf")){
                        // hh with a gives a 12-hour time plus marker, for example 02:30:00 PM.
                        Archivo a= new Archivo(list[i].getName(), DateFormat.format("dd/MM/yyyy hh:mm:ss a", new Date(list[i].lastModified())).toString());
                        String nameCliente="";
                        //obtener nombre de cliente, segun archivo
                        if(a.getNombre().contains("CONSOL")){
                            nameCliente=a.getNombre().contains("COT")?"[CONSOLIDADO ARTIC. DE COTIZACIÓN]":"[CONSOLIDADO ARTICULOS DE PEDIDO]";
                        }
                        else{
                            int ini=a.getNombre().lastIndexOf("_")+1;
                            int final_cod=a.getNombre().lastIndexOf(".");
                            String cod = a.getNombre().substring(ini,final_cod);
                            nameCliente= ClienteCTR.getNombreCliente(getApplicationContext(),cod);
                        }
                        a.setNombreCliente(nameCliente);
                        a.setTscreacion(list[i].lastModified());
                        lista.add(a);
                    }
                }
                // Collections.reverseOrder relies on Archivo's own compareTo and reverses it.
                Collections.sort(lista,Collections.reverseOrder());
                // An empty result shows the message view instead of filling the list.
                if(!lista.isEmpty()){
                    tvMsje.setVisibility(View.GONE);
                    AdapterArchivo adapter= new AdapterArchivo(this,lista);
                    lv.setAdapter(adapter);
                }
                else tvMsje.setVisibility(View.VISIBLE);
            }
        }
        catch(Exception ex){
            Toast.makeText(getApplicationContext(),"Error al obtener lista de archivos.",Toast.LENGTH_LONG).show();
        }
    }
}
