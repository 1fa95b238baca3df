/*
 * Captures a new bank deposit for a client, or edits an existing one, and saves it to local
 * storage. initComponents wires every view: a deposit passed as "depositoEdit" puts the screen in
 * edit mode, otherwise a client passed as "clienteSelect" fills in the client. Picking a cash box
 * ("Caja") in the spinner fills the account, CCI, agent code and bank entity fields. On save,
 * isValidatedForm checks the form and a Deposito is built from the fields. It is inserted when
 * idDeposito is 0 and updated otherwise; an edit closes the screen, while a new entry leaves a
 * cleared form.
 */
package com.norvovio.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovio.bean.Caja;
import com.norvovio.bean.Cliente;
import com.norvovio.bean.Deposito;
import com.norvovio.bean.Funciones;
import com.norvovio.bean.LocalResponse;
import com.norvovio.localstorage.CajaCTR;
import com.norvovio.localstorage.DepositoCTR;
import com.norvovio.localstorage.controller_db;
import com.norvovio.util.Constants;
import com.norvovio.util.DatePickerFragment;
import com.norvovio.util.DecimalDigitsInputFilter;
import com.norvovio.util.util;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class DepositoActivity extends Activity {

    /**
     * All three ids start at 0: idDeposito 0 means the save inserts instead of updating, and
     * idCliente 0 makes validation fail until a client is set.
     */
    int idCliente=0, idDeposito=0, idEmpleado=0;
    TextView lbNroDoc, lbCliente;
    ImageButton btCliente;
    EditText txFechaOpe, txEntidadBanc, txNumOperacion, txMontoDep, txObser, txCci, txCodAgente, txCtaRecaudo;
    Spinner spBancos;
    Button btGuardar;
    Cliente clienteSel;
    Deposito depositoSel;
    ArrayList<Caja> cajas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ly_deposito);
        initComponents();
    }

    private void initComponents(){
        // Starts as the logged-in user's employee id; in edit mode it is replaced further down by
        // the employee id stored on the deposit.
        idEmpleado = controller_db.getUserCurrent(getApplicationContext()).getIdempleado();
        lbNroDoc=(TextView) findViewById(R.id.tv_dp_ndoc);
        lbCliente=(TextView) findViewById(R.id.tv_dp_infocli);
        txFechaOpe=(EditText) findViewById(R.id.et_dp_fechaope);
        txFechaOpe.setText(Funciones.getCurrentDate("dd/MM/yyyy"));
        txFechaOpe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog();
            }
        });
        txEntidadBanc=(EditText) findViewById(R.id.et_dp_entbancaria);
        txEntidadBanc.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        spBancos = (Spinner) findViewById(R.id.sp_dp_banco);
        // The placeholder is inserted at index 0 of the same list the adapter shows, so spinner
        // position i maps directly to cajas.get(i) in the listener and in setSelectionSpinner.
        cajas = CajaCTR.getAll(this.getApplicationContext());
        Caja cj = new Caja(0,"Seleccione Caja", null);
        cajas.add(0,cj);
        ArrayAdapter<Caja> dataAdapter = new ArrayAdapter<Caja>(this, android.R.layout.simple_dropdown_item_1line, cajas);
        spBancos.setAdapter(dataAdapter);
        spBancos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Writes to txCtaRecaudo, txCci and txCodAgente, which are looked up later in
                // initComponents; the spinner reports its selection during layout, after they are
                // assigned.
                Caja item = cajas.get(i);
                txCtaRecaudo.setText(item.getCtabanco());
                txCci.setText(item.getCci());
                txCodAgente.setText(item.getNroagente());

                String _b = item.getDescripcion();
                // Position 0 is the "Seleccione Caja" placeholder, so its text must not become the
                // bank entity; leaving the entity empty keeps validation failing until a real cash
                // box is chosen.
                if(i == 0){
                    _b ="";
                }
                txEntidadBanc.setText(_b);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        txNumOperacion=(EditText) findViewById(R.id.et_dp_nrooperacion);
        txMontoDep=(EditText) findViewById(R.id.et_dp_monto);
        txMontoDep.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(10,2)});
        txMontoDep.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Double.parseDouble cannot parse a lone ".", so it is turned into "0" before
                // parsing. This listener runs both when the field gains focus and when it loses
                // it, so the value is reformatted each time.
                if(txMontoDep.getText().toString().equals(".")){ txMontoDep.setText("0"); }
                if(!txMontoDep.getText().toString().equals("")) {
                    double d = Double.parseDouble(txMontoDep.getText().toString());
                    txMontoDep.setText( util.roundDoubleString(d)  );
                }
                if(b) {
                    txMontoDep.setSelectAllOnFocus(true);
                }
            }
        });
        txObser=(EditText) findViewById(R.id.et_dp_observa);
        btGuardar=(Button) findViewById(R.id.bt_dp_guardar);
        btGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isValidatedForm()){
                    depositoSel = new Deposito();
                    depositoSel.setIdDeposito(idDeposito);
                    depositoSel.setIdEmpleado(idEmpleado);
                    depositoSel.setIdCliente(idCliente);
                    depositoSel.setFecha(txFechaOpe.getText().toString());
                    depositoSel.setEntidadBancaria(txEntidadBanc.getText().toString());
                    depositoSel.setNroOperacion(txNumOperacion.getText().toString());

                    // isValidatedForm has already confirmed that the amount is numeric and greater
                    // than 0, so parseDouble here does not see bad input.
                    DecimalFormat df = new DecimalFormat("#.00");
                    String montoNum = txMontoDep.getText().toString();
                    depositoSel.setMontoDeposito(Double.parseDouble(montoNum));
                    depositoSel.setObservacion(txObser.getText().toString());
                    String msj="";
                    LocalResponse r;
                    // The operation is chosen by the id copied from idDeposito: 0 means a new row,
                    // any other value updates the deposit passed in for editing.
                    if(depositoSel.getIdDeposito() == 0) {
                        r = DepositoCTR.insertDeposito(getApplicationContext(), depositoSel);
                        msj = "Depósito registrado correctamente.";
                    }else{
                        r = DepositoCTR.updateDeposito(getApplicationContext(), depositoSel);
                        msj = "Se guardaron los cambios del depósito.";
                    }
                    // After a successful save the form is cleared for the next entry, picked client
                    // included.
                    if(r.getRpt() > 0){ clean();
                    }else{ msj = "Error al guardar depósito"; }
                    Toast.makeText(DepositoActivity.this, msj, Toast.LENGTH_SHORT).show();
                    // clean does not reset idDeposito, so in edit mode the screen closes after the
                    // save, whether it succeeded or not; a new deposit keeps the screen open for
                    // the next entry.
                    if(depositoSel.getIdDeposito() > 0){ finish(); }
                }
            }
        });
        txCtaRecaudo=(EditText) findViewById(R.id.et_dp_ctarec);
        txCci=(EditText) findViewById(R.id.et_dp_cci);
        txCodAgente=(EditText) findViewById(R.id.et_dp_codagente);
        // An edit deposit takes precedence; "clienteSelect" is read only when no deposit was
        // passed.
        depositoSel = (Deposito) getIntent().getSerializableExtra("depositoEdit");
        if(depositoSel != null){
            idEmpleado = depositoSel.getIdEmpleado();
            idDeposito = depositoSel.getIdDeposito();
            idCliente = depositoSel.getIdCliente();
            lbNroDoc.setText(depositoSel.getNroDocumentoCliente());
            // Shows the client as "[id] name", for example "[12] " followed by the name when
            // idCliente is 12.
            lbCliente.setText("["+ idCliente +"] "+ depositoSel.getNombreCliente());
            txFechaOpe.setText(depositoSel.getFecha());
            txEntidadBanc.setText(depositoSel.getEntidadBancaria());
            // Selects the cash box whose description matches the stored bank entity, if one
            // exists. That selection then fills the account, CCI and agent fields through the
            // spinner listener.
            setSelectionSpinner(depositoSel.getEntidadBancaria());
            txNumOperacion.setText(depositoSel.getNroOperacion());
            txMontoDep.setText(util.roundDoubleString(depositoSel.getMontoDeposito()));
            txObser.setText(depositoSel.getObservacion());
        }else{
            clienteSel = (Cliente) getIntent().getSerializableExtra("clienteSelect");
            if(clienteSel!= null){
                lbNroDoc.setText(clienteSel.getRuc());
                idCliente = clienteSel.getIdcliente();
                lbCliente.setText("["+ idCliente +"] "+ clienteSel.getNombres());
            }
        }
        btCliente=(ImageButton) findViewById(R.id.bt_dp_buscliente);
        btCliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search screen is started with CLEAR_TOP and SINGLE_TOP and this screen is
                // finished, so anything typed here is discarded.
                Intent intent = new Intent(DepositoActivity.this, SearchCustomerActivity.class).putExtra("accion",Constants.ACCION_BUSCAR_CLIENTE);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        });
        btCliente.requestFocus();
        btCliente.setSelected(true);
    }

    /**
     * Scans cajas in order, including the placeholder at index 0, and selects the first entry
     * whose description equals b exactly (case-sensitive). Returns false and leaves the selection
     * unchanged when none matches.
     */
    private boolean setSelectionSpinner(String b){
        boolean encontro=false;
        int i=0;
        for (Caja caj : cajas){
            if(caj.getDescripcion().equals(b)){
                spBancos.setSelection(i);
                encontro=true;
                break;
            }
            i++;
        }
        return encontro;
    }

    private void showDatePickerDialog(){
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // DatePicker months are 0-based, so the month is incremented before zero-padding.
                // Day 5 with month index 2 becomes "05/03/" followed by the year, matching the
                // dd/MM/yyyy default.
                month++;
                String d="";
                String m="";
                if (day < 10){d="0"+ day; }else{d=String.valueOf(day);}
                if (month < 10){m="0"+ month;}else{m=String.valueOf(month);}
                String date = d +"/"+ m +"/"+ year;
                txFechaOpe.setText(date);
            }
        };
        DatePickerFragment.newInstance(listener).show(getFragmentManager(), "datePicker");
    }

    /**
     * Asks for a bank name and upper-cases it. If it matches a cash box description, that box is
     * selected; otherwise the name is placed in the free-text entity field, which is shown while
     * the spinner is hidden.
     */
    public void alertEditTextKeyboardShown(){
        final EditText edittext = new EditText(this);
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage("Nombre del Banco")
                .setTitle("Entidad Bancaria")
                .setView(edittext)
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String b = edittext.getText().toString().toUpperCase();
                        boolean encontro = setSelectionSpinner(b);
                        if(!encontro){
                            txEntidadBanc.setText(b);
                            txEntidadBanc.setVisibility(View.VISIBLE);
                            spBancos.setVisibility(View.GONE);
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * Resets the client and every input, and restores the spinner and hides the free-text entity,
     * undoing the swap made by alertEditTextKeyboardShown. idDeposito and idEmpleado are left as
     * they are, and the date is cleared, so it must be picked again.
     */
    private void clean(){
        lbNroDoc.setText("[Nro documento]");
        lbCliente.setText("[Datos del Cliente]");
        idCliente = 0;
        txFechaOpe.getText().clear();
        spBancos.setSelection(0);
        spBancos.setVisibility(View.VISIBLE);
        txEntidadBanc.getText().clear();
        txEntidadBanc.setVisibility(View.GONE);
        txNumOperacion.getText().clear();
        txMontoDep.getText().clear();
        txObser.getText().clear();
    }

    /**
     * Runs every check instead of stopping at the first failure, so all problems are reported in
     * one pass. Missing client, date or bank entity are shown as toasts; operation number and
     * amount errors are shown on their fields.
     */
    private boolean isValidatedForm(){
        boolean valido=true;
        if(idCliente == 0){
            Toast.makeText(this, "Seleccione el cliente.", Toast.LENGTH_SHORT).show();
            valido = false;
        }
        if(txFechaOpe.getText().toString().trim().length()==0){
            Toast.makeText(this, "Seleccione fecha del deposito.", Toast.LENGTH_SHORT).show();
            valido = false;
        }
        if(txEntidadBanc.getText().toString().trim().length()==0){
            Toast.makeText(this, "Seleccione entidad bancaria.", Toast.LENGTH_SHORT).show();
            valido = false;
        }
        if(txNumOperacion.getText().toString().trim().length() == 0){
            txNumOperacion.setError(printError("Ingrese número de la operación."));
            valido = false;
        }
        if(txMontoDep.getText().toString().trim().length()==0){
            txMontoDep.setError(printError("Ingrese monto de la operación."));
            valido = false;
        }else{
            // isNumeric is checked first so that parseDouble is only reached for numeric text;
            // zero and negative amounts such as "0" or "-3" are rejected as well.
            if(!Funciones.isNumeric(txMontoDep.getText().toString()) || Double.parseDouble(txMontoDep.getText().toString()) <= 0){
                txMontoDep.setError(printError("Ingrese monto válido."));
                valido = false;
            }
        }
        return valido;
    }
    /**
     * Wraps the message in a red font tag so that setError shows it in red.
     */
    private Spanned printError(String r){
        return Html.fromHtml("<font color='red'>"+ r +"</font>");
    }
}
