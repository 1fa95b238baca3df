/*
 * List adapter for saved PDF quotation files. Each row shows the client's name, the file name and
 * the creation date, with buttons to share or delete the file. Files live in a gh_cotizaciones
 * folder under the app's external files directory and are found by the Archivo's name. Deleting
 * removes the file, drops the Archivo from the list shared with the host activity and redraws the
 * rows. When no files remain, the activity's empty-state text is revealed.
 */
package com.norvovio.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovio.act.R;
import com.norvovio.bean.Archivo;
import com.norvovio.util.util;

import java.io.File;
import java.util.ArrayList;

public class AdapterArchivo  extends BaseAdapter {
    Activity act;
    /**
     * Same list object the caller passed in, so removals in the delete handler change it for the
     * caller too.
     */
    ArrayList<Archivo> lista;

    public AdapterArchivo(Activity activity,ArrayList<Archivo> li){
        this.act = activity;
        this.lista = li;
    }

    @Override
    public int getCount() {
        return lista.size();
    }

    @Override
    public Object getItem(int i) {
        return lista.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so rows can only be told apart by position.
        return 0;
    }

    @Override
    @SuppressLint("inflateParams")
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Only new rows are inflated and get their child views cached; recycled rows reuse the
        // holder stored in their tag.
        if(view == null){
            LayoutInflater inf = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inf.inflate(R.layout.it_pdfinfo,null);
            holder = new ViewHolder();
            holder.clienteNom = view.findViewById(R.id.it_tv_clientenom);
            holder.clienteApe = view.findViewById(R.id.it_tv_clienteape);
            holder.nombre = view.findViewById(R.id.it_tv_nombfile);
            holder.fecha = view.findViewById(R.id.it_tv_fecha_crea);
            holder.eliminar = view.findViewById(R.id.btDelPdf);
            holder.compartir = view.findViewById(R.id.btSharedPdf);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        final Archivo arc = lista.get(i);
        // The stored name joins first name and surname with a pipe, escaped because split takes a
        // regex. "Ana|Ruiz" yields both parts, while "Ana" or "Ana|" yields one part and hides the
        // surname view.
        String[] cliente = arc.getNombreCliente().split("\\|");

        holder.clienteNom.setText(cliente[0]);
        if(cliente.length>1){
            holder.clienteApe.setVisibility(View.VISIBLE);
            holder.clienteApe.setText(cliente[1]);
        }else{
            holder.clienteApe.setVisibility(View.GONE);
        }

        holder.nombre.setText(arc.getNombre());
        holder.fecha.setText(arc.getFchCreacion());
        // Listeners are set on every bind; otherwise a recycled row would keep handlers that
        // capture the previous row's Archivo.
        holder.compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    File rootPath = act.getApplicationContext().getExternalFilesDir(null);
                    File dir = new File(rootPath.getAbsolutePath()+"/gh_cotizaciones");
                    // If the folder does not exist, the share does nothing and no message appears.
                    if(dir.exists()){
                        File fileToSend = new File(dir,arc.getNombre());
                        Intent shareIntent  = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TITLE,("Compartir Cotización"));
                        shareIntent.putExtra(Intent.EXTRA_TEXT,"Empresa Ejemplo E.I.R.L. || Cotización para cliente." + "root:\n"+fileToSend.toString()+"\n"+fileToSend.getAbsolutePath());
                        // On API 23 and above the file is shared as a content URI through the
                        // FileProvider authority util.MY_PROVIDER. Older versions get a plain file
                        // URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Uri pathSand = FileProvider.getUriForFile(act.getApplicationContext(), util.MY_PROVIDER,fileToSend);
                            shareIntent.putExtra(Intent.EXTRA_STREAM,pathSand);
                        } else {
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileToSend));
                        }
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);// temp permission for receiving app to read this file
                        // The PDF MIME type makes the chooser offer apps that accept PDFs.
                        shareIntent .setType("application/pdf");
                        act.startActivity(Intent.createChooser(shareIntent,"Compartir Cotización"));
                    }

                }catch(Exception e){
                    //no se encontró archivo
                    Toast.makeText(act.getApplicationContext(),"Error al compartir PDF: "+e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.eliminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    //eliminar archivo
                    File rootPath = act.getApplicationContext().getExternalFilesDir(null);
                    File dir = new File(rootPath.getAbsolutePath()+"/gh_cotizaciones");
                    if(dir.exists()){
                        File fileToDelete = new File(dir,arc.getNombre());
                        fileToDelete.delete();
                        Toast.makeText(act.getApplicationContext(),"Se eliminó el archivo"+arc.getNombre(),Toast.LENGTH_SHORT).show();
                        // remove(Object) drops the first element equal to arc, and
                        // notifyDataSetChanged then redraws the list without it.
                        lista.remove(arc);
                        notifyDataSetChanged();
                        //si ya no hay archivos y cotizaciones
                        if(lista.size()==0){
                            // The empty-state view is looked up in the host activity's layout, so
                            // that layout must contain tv_info_msj. If it doesn't, the call throws
                            // and lands in the catch below.
                            TextView tvinfo = act.findViewById(R.id.tv_info_msj);
                            tvinfo.setVisibility(View.VISIBLE);
                        }
                    }

                }catch(Exception e){
                    //no se encontró archivo
                    Toast.makeText(act.getApplicationContext(),"Error al compartir PDF: "+e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    /**
     * Caches a row's child views so rebinding skips repeated findViewById calls.
     */
    private class ViewHolder{
        TextView clienteNom,clienteApe,nombre,fecha;
        ImageButton eliminar,compartir;
    }
}
