/*
 * Lists locally stored deposits and lets the user view, edit or delete each one, either by tapping
 * a row or through a long-press context menu. showDepositos reloads the list from DepositoCTR,
 * rebinds the adapter and registers the menu. It runs on create, on every resume and after a
 * delete, so edits made in DepositoActivity appear on return. The field lista is shared by the
 * click listener and both menu callbacks, which index it by adapter position, so it must stay the
 * list the adapter was built from.
 */
package com.norvovio.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovio.adapter.AdapterDeposito;
import com.norvovio.adapter.AdapterDepositoDialog;
import com.norvovio.bean.Deposito;
import com.norvovio.localstorage.DepositoCTR;

import java.util.ArrayList;

public class SendDepoActivity extends Activity {
    ListView lvLista;
    TextView tvMsje;
    ArrayList<Deposito> lista;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ly_send_deposito);
        initComponents();
    }


    private void initComponents(){
        tvMsje = findViewById(R.id.tv_ld_msje);
        lvLista = findViewById(R.id.lvDepositos);
        showDepositos();
    }

    public void showDepositos(){
        // Replaced on each reload; the new adapter is built from this same list, so positions line
        // up with lista.
        lista = DepositoCTR.getAllDepositos(getApplicationContext());
        if(!lista.isEmpty()){
            tvMsje.setVisibility(View.GONE);
        }else{
            tvMsje.setVisibility(View.VISIBLE);
        }
        AdapterDeposito adapterDeposito = new AdapterDeposito(this,lista);
        lvLista.setAdapter(adapterDeposito);
        registerForContextMenu(lvLista);

        lvLista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row position maps directly into lista because the adapter wraps this exact
                // list.
                Deposito selDeposito = lista.get(i);
                showInfo(selDeposito);
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId()==R.id.lvDepositos) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
            Deposito objDeposito = lista.get(info.position);
            menu.setHeaderTitle(objDeposito.getNombreCliente());
            // Each entry's item id is its array index, so the order of R.array.am_send_dep must
            // match cases 0, 1 and 2 in onContextItemSelected.
            String[] menuItems = getResources().getStringArray(R.array.am_send_dep);
            for (int i = 0; i<menuItems.length; i++) {
                menu.add(Menu.NONE, i, i, menuItems[i]);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int menuItemIndex = item.getItemId();
        final Deposito selDeposito = lista.get(info.position);
        switch (menuItemIndex){
            case 0://ver
                showInfo(selDeposito);
                break;

            case 1://editar
                // Passing the Deposito as an extra requires it to be Serializable or Parcelable.
                startActivity(new Intent(this,DepositoActivity.class)
                        .putExtra("depositoEdit",selDeposito));
                break;
            // Deletion asks for confirmation first. The dialog can't be dismissed with back or an
            // outside tap, and Cancel just closes it.
            case 2://eliminar
                //Alert dialog

                new AlertDialog.Builder(this)
                        .setMessage("¿Desea eliminar permanentemente el depósito?")
                        .setCancelable(false)
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //Aceptado
                                String msj = DepositoCTR.deleteDeposito(getApplicationContext(),selDeposito.getIdDeposito());
                                // The message shown comes from deleteDeposito; the list is then
                                // reloaded from storage so the removed row disappears.
                                Toast.makeText(getApplicationContext(),msj,Toast.LENGTH_SHORT).show();
                                showDepositos();
                            }
                        })
                        .setNegativeButton("Cancelar", null)
                        .show();
                break;
        }
        // Returning true marks every selection as handled, including ids no case matches.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        showDepositos();
    }

    /**
     * Shows the deposit's fields as rows drawn by AdapterDepositoDialog. No item listener is
     * given, so tapping a row runs no code here.
     */
    private void showInfo(Deposito objD){
        //mostraré un dialog
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        AdapterDepositoDialog adapterDialog = new AdapterDepositoDialog(this,objD);
        ad.setAdapter(adapterDialog,null);
        ad.setTitle("Datos del Depósito");
        ad.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        ad.show();
    }

}
