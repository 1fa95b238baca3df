/*
 * Edits the payment terms of a quotation passed in the "cotiz" extra: voucher type, voucher
 * percentage, condition type, and free-text condition and observation. initComponents builds the
 * fixed in-memory lists behind the three spinners before onCreate reads the extra, so the position
 * lookups can map stored ids and values to spinner indexes. Save builds a new Cotizacion that
 * carries only the id and these terms and stores it with CotizacionCTR.registerCondiPago. It then
 * closes this screen and the SendCotizActivity held in SendCotizActivity.sca and starts a new
 * SendCotizActivity. Without the extra, the form shows defaults and Save does nothing.
 */
package com.norvovio.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovio.bean.Comprobante;
import com.norvovio.bean.ComprobantePorcent;
import com.norvovio.bean.Condicion;
import com.norvovio.bean.Cotizacion;
import com.norvovio.localstorage.CotizacionCTR;
import com.norvovio.util.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CotCondicionPagoActivity extends Activity {

    TextView txcliente;
    TextView txfchcotiz;
    TextView txprectot;
    Spinner spCompro;
    TextView txCondicion;
    Spinner spCondi;

    Button btnCancel;
    Button btnSave;

    ArrayList<Comprobante> listCompr;
    ArrayList<Condicion> listCond;

    EditText txObserva;
    Spinner spComproPorc;

    ArrayList<ComprobantePorcent> listComprPorc;

    /**
     * Parses the stored emission timestamp. dateFormatter then shows it day first, with a 12-hour
     * clock and an AM/PM marker.
     */
    SimpleDateFormat dateParser = new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy hh:mm a");

    /**
     * Quotation received in the extra. While it is null, the Save handler does nothing.
     */
    Cotizacion ct = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.ly_cotcondpago);
        initComponents();

        ct = (Cotizacion) getIntent().getSerializableExtra("cotiz");

        if(ct!=null){

            txcliente.setText(ct.getInfocli());

            try{
                // A timestamp that does not match the parser pattern leaves the date field as laid
                // out, and only prints the message.
                txfchcotiz.setText(dateFormatter.format(dateParser.parse(ct.getFechaemision())));
            }
            catch (ParseException e){ System.out.println(e.getMessage()); }

            txprectot.setText("S/. "+util.roundDoubleString(ct.getPreciototal()));

            // A voucher id of 0 is skipped, so the spinner stays on its first entry, "SIN
            // COMPROBANTE".
            if(ct.getComprobante()!=0){
                int pos = getPositionCompro(ct.getComprobante());
                spCompro.setSelection(pos);
            }

            if(ct.getCondicion()!=null && !ct.getCondicion().equals("")) txCondicion.setText(ct.getCondicion());
            if(ct.getObservacion()!=null && !ct.getObservacion().equals("")) txObserva.setText(ct.getObservacion());

            // The percentage is always looked up. A stored 0 maps to the "..." entry at index 0.
            int posComporPorc = getPositionComproPorc(ct.getComprobantePorc());
            spComproPorc.setSelection(posComporPorc);

            if(ct.getIdcondicion()!=0) {
                int posCond = getPositionCondi(ct.getIdcondicion());
                spCondi.setSelection(posCond);
            }

        }


    }


    /**
     * Linear search by voucher id, returning the index or listCompr.size() when no id matches; the
     * two lookups below work the same way on their lists.
     */
    private int getPositionCompro(int idCompro){

        int i=0;
        for(Comprobante c: listCompr){
            if(c.getIdComprobante()==idCompro) return i;
            i++;
        }
        return i;
    }

    private int getPositionComproPorc(int valor){

        int i=0;
        for(ComprobantePorcent c: listComprPorc){
            if(c.getValor()==valor) return i;
            i++;
        }
        return i;
    }

    private int getPositionCondi(int idCond){

        int i=0;
        for(Condicion c: listCond){
            if(c.getIdCondicion()==idCond) return i;
            i++;
        }
        return i;
    }

    private void initLists(){

        listCond = new ArrayList<>();
        // Ids are fixed and not in list order. The list order sets the spinner order, and Save
        // reads the id at the selected index.
        listCond.add(new Condicion(5,"CONTRA ENTREGA"));
        listCond.add(new Condicion(3,"CREDITO"));
        listCond.add(new Condicion(7,"LETRA"));

        listCompr = new ArrayList<>();
        listCompr.add(new Comprobante(3,"SIN COMPROBANTE"));
        listCompr.add(new Comprobante(1,"FACTURA"));
        listCompr.add(new Comprobante(2,"BOLETA"));

        listComprPorc = new ArrayList<>();
        // The "..." entry with value 0 at index 0 is the one the voucher listener forces when the
        // percentage spinner is disabled.
        listComprPorc.add(new ComprobantePorcent("...",0));
        listComprPorc.add(new ComprobantePorcent("100%",100));
        listComprPorc.add(new ComprobantePorcent("70%",70));
        listComprPorc.add(new ComprobantePorcent("50%",50));
        listComprPorc.add(new ComprobantePorcent("30%",30));
        listComprPorc.add(new ComprobantePorcent("20%",20));

    }

    private void initComponents(){

        initLists();

        txcliente = (TextView)findViewById(R.id.tx_cp_cliente);
        txfchcotiz = (TextView)findViewById(R.id.tx_cp_fchco);
        txprectot = (TextView)findViewById(R.id.tx_cp_tot);
        spCompro = (Spinner)findViewById(R.id.sp_cp_comprobante);

        ArrayAdapter<Comprobante> adComprobante = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line,listCompr);
        spCompro.setAdapter(adComprobante);

        spCompro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Choosing the first voucher type disables the percentage spinner and resets it to
                // "...", so Save stores 0. Any other type enables it. The callback also runs for
                // the initial selection, so the enabled state follows a prefilled voucher.
                if(parent.getId()==R.id.sp_cp_comprobante){
                    if(parent.getSelectedItemPosition()==0){
                        spComproPorc.setEnabled(false);
                        spComproPorc.setSelection(0);
                    }
                    else spComproPorc.setEnabled(true);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        txCondicion = (TextView)findViewById(R.id.txCondicion);
        spCondi = (Spinner)findViewById(R.id.sp_cp_condicion);

        ArrayAdapter<Condicion> adCondi = new ArrayAdapter<>(this,android.R.layout.simple_dropdown_item_1line,listCond);
        spCondi.setAdapter(adCondi);

        btnCancel = (Button)findViewById(R.id.btn_cp_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CotCondicionPagoActivity.this.finish();
            }
        });

        spComproPorc = (Spinner)findViewById(R.id.sp_cp_comp_porc);
        ArrayAdapter<ComprobantePorcent> adComprPo = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line,listComprPorc);
        spComproPorc.setAdapter(adComprPo);

        btnSave = (Button)findViewById(R.id.btn_cp_save);

        txObserva = (EditText)findViewById(R.id.tx_cp_observ);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(ct!=null){

                    // Spinner positions index the same lists their adapters wrap. That lets ids
                    // and values be read by position; for example, position 1 in spCondi gives
                    // condition id 3.
                    int idcompro = listCompr.get(spCompro.getSelectedItemPosition()).getIdComprobante();
                    int valPorc = listComprPorc.get(spComproPorc.getSelectedItemPosition()).getValor();
                    int idcondic = listCond.get(spCondi.getSelectedItemPosition()).getIdCondicion();

                    // Only the id and the payment fields are set on this object before it is
                    // handed to registerCondiPago.
                    Cotizacion cond = new Cotizacion();
                    cond.setIdcotizacion(ct.getIdcotizacion());
                    cond.setCondicion(txCondicion.getText().toString());
                    cond.setComprobante(idcompro);
                    cond.setObservacion(txObserva.getText().toString());
                    cond.setComprobantePorc(valPorc);
                    cond.setIdcondicion(idcondic);

                    String respuesta = CotizacionCTR.registerCondiPago(getApplicationContext(),cond);
                    Toast.makeText(getApplicationContext(),respuesta,Toast.LENGTH_SHORT).show();

                    // Closes the SendCotizActivity instance referenced by the static sca field,
                    // then this screen, and launches a new SendCotizActivity in their place.
                    SendCotizActivity.sca.finish();

                    CotCondicionPagoActivity.this.finish();
                    startActivity(new Intent(CotCondicionPagoActivity.this, SendCotizActivity.class));
                }

            }
        });
    }


}
