/*
 * Drives the client screens end to end under Robolectric: creating a client, looking a document up
 * online, editing, viewing details, picking a client for a deposit, calling one and sending new
 * clients. Most tests start from sincronizar, which logs in as admin and pulls 3 routes and 7
 * clients, so the positions, counts and documents asserted later refer to that synced data.
 * Screens are reached by tapping Home's buttons and taking the next started activity. Background
 * loads are awaited with waitFor before asserting, and rows the forms cannot produce are written
 * through Home's query box.
 */
package com.norvovio.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvovio.bean.Cliente;
import com.norvovio.localstorage.ClienteCTR;
import com.norvovio.localstorage.CotizacionCTR;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ClientJobsTest extends AppTestBase {

    @Test
    public void nuevoCliente() {
        Activity home = sincronizar();
        tap(home, R.id.mbt_nuevocl);
        Activity form = next(home);

        // Saving an empty form must mark the document and name fields, report the missing route by
        // toast and store nothing pending sync.
        tap(form, R.id.btGuard_cli);
        assertNotNull(((TextView) form.findViewById(R.id.txRuc)).getError());
        assertNotNull(((TextView) form.findViewById(R.id.txNomb)).getError());
        assertEquals("Seleccione ruta para el cliente.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ClienteCTR.getCountClientForSyncro(app()));

        type(form, R.id.txRuc, "20102030401");
        type(form, R.id.txNomb, "Constructora Pachacamac");
        type(form, R.id.txDire, "av. javier prado 2450");
        ((Spinner) form.findViewById(R.id.spRutaSele)).setSelection(2);
        // Spinner position 2 is stored as idruta 2 with that route's description, and the text
        // MIRA is stored as the ubigeo of the single suggestion it matches.
        elegirDistrito(form, "MIRA");
        tap(form, R.id.btGuard_cli);
        // After a successful save the document and name fields are emptied, while the stored
        // client has its name and address uppercased and sincronizar set to 1, marking it as
        // pending to be sent.
        assertEquals("Cliente registrado correctamente.", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(form, R.id.txRuc));
        assertEquals("", text(form, R.id.txNomb));

        Cliente c = ClienteCTR.getClientForSend(app()).get(0);
        assertEquals("CONSTRUCTORA PACHACAMAC", c.getNombres());
        assertEquals("AV. JAVIER PRADO 2450", c.getDireccion());
        assertEquals(1, c.getSincronizar());
        assertEquals(2, c.getIdruta());
        assertEquals("RUTA 2 - ATE", c.getDescruta());
        assertEquals("150122", c.getUbigeo());

        // a document already stored is refused and the form kept
        type(form, R.id.txRuc, "20512345671");
        type(form, R.id.txNomb, "Otro");
        tap(form, R.id.btGuard_cli);
        assertEquals("Número de documento registrado anteriormente.", ShadowToast.getTextOfLatestToast());
        // The name was typed as Otro and reads back as OTRO, so the field uppercases what is
        // typed, and the refusal leaves it in place.
        assertEquals("OTRO", text(form, R.id.txNomb));

        // the next client, with no district picked, takes none
        type(form, R.id.txRuc, "72345612");
        // Only the document is typed here: the name still holds OTRO from the refused attempt and
        // the route passes its check, but the district chosen before the first save is gone, so
        // this second stored client gets an empty ubigeo.
        tap(form, R.id.btGuard_cli);
        assertEquals("Cliente registrado correctamente.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ClienteCTR.getCountClientForSyncro(app()));
        assertEquals("", ClienteCTR.getClientForSend(app()).get(1).getUbigeo());
    }

    @Test
    public void consultaRucDni() {
        // Logs in without syncing; each lookup runs in the background, so the result is awaited on
        // the name field before the address is checked.
        Activity home = login("admin", "1234");
        tap(home, R.id.mbt_nuevocl);
        Activity form = next(home);

        // An 8-digit document and, next, an 11-digit one both fill the name and address from the
        // lookup.
        type(form, R.id.txRuc, "70123456");
        tap(form, R.id.bt_rc_consulsunat);
        waitFor(() -> text(form, R.id.txNomb).equals("LUCIA FERNANDEZ PAREDES"));
        assertEquals("JR. CUSCO 455 LIMA", text(form, R.id.txDire));

        type(form, R.id.txRuc, "20102030401");
        tap(form, R.id.bt_rc_consulsunat);
        waitFor(() -> text(form, R.id.txNomb).equals("CONSTRUCTORA PACHACAMAC S.A.C."));
        assertEquals("AV. JAVIER PRADO ESTE 2450 SAN BORJA LIMA", text(form, R.id.txDire));

        // a "-" address keeps the typed one
        type(form, R.id.txRuc, "10723456121");
        tap(form, R.id.bt_rc_consulsunat);
        waitFor(() -> text(form, R.id.txNomb).equals("CARDENAS RIOS JORGE LUIS"));
        // This step relies on the previous lookup having filled the address, since a "-" result
        // leaves that earlier address in the field.
        assertEquals("AV. JAVIER PRADO ESTE 2450 SAN BORJA LIMA", text(form, R.id.txDire));

        type(form, R.id.txRuc, "20999999999");
        tap(form, R.id.bt_rc_consulsunat);
        waitToast("Nro. documento no encontrado");
        // A document the lookup does not find empties both fields instead of leaving the earlier
        // result there.
        assertEquals("", text(form, R.id.txNomb));
        assertEquals("", text(form, R.id.txDire));

        // Nine digits fall outside the 8 to 11 range that the error names, so the document field
        // carries the error.
        type(form, R.id.txRuc, "123456789");
        tap(form, R.id.bt_rc_consulsunat);
        assertEquals("Nro documento no válido (8 - 11).",
                ((TextView) form.findViewById(R.id.txRuc)).getError().toString());
        back(form);

        // without a connection the lookup button is not offered
        online(false);
        // The button's visibility is checked on a new form opened from Home after going offline,
        // not on the form used above.
        tap(home, R.id.mbt_nuevocl);
        Activity sinRed = next(home);
        assertEquals(View.GONE, sinRed.findViewById(R.id.bt_rc_consulsunat).getVisibility());
    }

    @Test
    public void editarCliente() throws Exception {
        Activity home = sincronizar();
        Activity buscar = buscarClientes(home, "tornillo");
        // a row long-pressed while the next search runs is the client that it shows
        View fila = row(buscar.findViewById(R.id.resultadosClientesListView), 0);
        busqueda(buscar).setText("tornillos");
        // The pause gives the search for tornillos time to replace the results, so the long press
        // lands on a row view taken from the earlier list.
        Thread.sleep(500);
        fila.performLongClick();
        // Item 0 of the row's dialog opens the edit form, filled from the stored client, with the
        // route spinner at that client's route position.
        dialogItem(0);
        Activity form = next(buscar);
        assertEquals("20603456786", text(form, R.id.txRuc));
        assertEquals("FERRETERIA EL TORNILLO E.I.R.L.", text(form, R.id.txNomb));
        assertEquals(1, ((Spinner) form.findViewById(R.id.spRutaSele)).getSelectedItemPosition());
        type(form, R.id.txTelf2, "999111222");
        tap(form, R.id.btGuard_cli);
        assertEquals("Cliente modificado correctamente.", ShadowToast.getTextOfLatestToast());
        // Editing keeps the client's id 2 and the total of 7 clients, so the change updates the
        // row in place and puts it among the clients to send.
        Cliente c = ClienteCTR.getClientForSend(app()).get(0);
        assertEquals(2, c.getIdcliente());
        assertEquals("999111222", c.getTelefono2());
        assertEquals(7, ClienteCTR.getCountClient(app()));

        // another client's document is refused
        type(form, R.id.txRuc, "20512345671");
        tap(form, R.id.btGuard_cli);
        assertEquals("Número de documento existente.", ShadowToast.getTextOfLatestToast());
        // The refused save leaves the stored document unchanged.
        assertEquals("20603456786", ClienteCTR.getClientForSend(app()).get(0).getRuc());
        back(form);

        // The same edit form is reached from the deposit flow's client search through context item
        // 0; this client's given names and surnames come back in separate fields.
        Activity search = buscarDesdeDeposito(home);
        type(search, R.id.txSearch_cl, "quispe");
        contextItem(search.findViewById(R.id.lvClientes), 0, 0);
        form = next(search);
        assertEquals("10415678237", text(form, R.id.txRuc));
        assertEquals("PEDRO", text(form, R.id.txNomb));
        assertEquals("QUISPE MAMANI", text(form, R.id.txApell));
        assertEquals(2, ((Spinner) form.findViewById(R.id.spRutaSele)).getSelectedItemPosition());
        back(form);

        // a route and a district that this device does not hold are left unpicked
        type(home, R.id.txt_query, "update cliente set idruta = 9, ubigeo = '150999' where ruc = '20512345671'");
        // Home's query box runs SQL on the local data, giving the row a route and a district no
        // form can choose; the edit form then shows spinner position 0 and an empty district
        // field.
        tap(home, R.id.bt_execute);
        buscar = buscarClientes(home, "andes");
        contextItem(buscar.findViewById(R.id.resultadosClientesListView), 0, 0);
        form = next(buscar);
        assertEquals("COMERCIAL LOS ANDES S.A.C.", text(form, R.id.txNomb));
        assertEquals(0, ((Spinner) form.findViewById(R.id.spRutaSele)).getSelectedItemPosition());
        assertEquals("", text(form, R.id.ac_cl_ubigeo));
    }

    @Test
    public void informacionCliente() {
        Activity home = sincronizar();
        Activity buscar = buscarClientes(home, "andes");
        // Context item 1 opens the information screen instead of the edit form.
        contextItem(buscar.findViewById(R.id.resultadosClientesListView), 0, 1);
        Activity info = next(buscar);
        assertEquals("20512345671", text(info, R.id.tx_ic_ruc));
        assertEquals("COMERCIAL LOS ANDES S.A.C.", text(info, R.id.tx_ic_razsoc).trim());
        assertEquals("AV. ARGENTINA 1450", text(info, R.id.tx_ic_dir));
        assertEquals("014251234", text(info, R.id.tx_ic_telf));
        assertEquals("987654321", text(info, R.id.tx_ic_telf2));
        assertEquals("RUTA 1 - CERCADO", text(info, R.id.tx_ic_ruta));
        assertEquals("LIMA - LIMA - LIMA", text(info, R.id.tx_ic_ubig));
        assertEquals("ACTUALIZADO", text(info, R.id.tx_ic_status));
        // A synced client shows ACTUALIZADO and the addresses block is visible, with a list of 2
        // addresses whose first item is a plain string.
        assertEquals(View.VISIBLE, info.findViewById(R.id.lly_ic_direcc).getVisibility());
        ListView direcciones = info.findViewById(R.id.lv_ic_dirfiscal);
        assertEquals(2, direcciones.getAdapter().getCount());
        assertEquals("JR. HUALLAGA 320", direcciones.getAdapter().getItem(0));
        back(info);
        back(buscar);

        // a new client, not sent and with no district
        registrar(home, "72345612", "JORGE LUIS CARDENAS RIOS");
        buscar = buscarClientes(home, "72345612");
        contextItem(buscar.findViewById(R.id.resultadosClientesListView), 0, 1);
        info = next(buscar);
        // The client from registrar took route position 1, shown as that route's description;
        // never sent and with no district, it shows NO ACTUALIZADO, an empty district and a hidden
        // addresses block.
        assertEquals("RUTA 1 - CERCADO", text(info, R.id.tx_ic_ruta));
        assertEquals("", text(info, R.id.tx_ic_ubig));
        assertEquals("NO ACTUALIZADO", text(info, R.id.tx_ic_status));
        assertEquals(View.GONE, info.findViewById(R.id.lly_ic_direcc).getVisibility());
    }

    @Test
    public void buscarClienteParaDeposito() {
        Activity home = sincronizar();
        Activity search = buscarDesdeDeposito(home);
        ListView lista = search.findViewById(R.id.lvClientes);
        // With no filter the list holds all 7 synced clients.
        assertEquals(7, lista.getAdapter().getCount());

        ((Spinner) search.findViewById(R.id.sp_rutas)).setSelection(2);
        // Picking route position 2 reloads the list in the background, hence the wait, down to 2
        // clients; the text filter then narrows it to 1 with no wait.
        waitFor(() -> lista.getAdapter().getCount() == 2);
        type(search, R.id.txSearch_cl, "pedro");
        assertEquals(1, lista.getAdapter().getCount());

        clickRow(lista, 0);
        Activity deposito = next(search);
        // Tapping a row opens the deposit form, whose info text is the client id in brackets
        // followed by the name, here id 5.
        assertEquals("10415678237", text(deposito, R.id.tv_dp_ndoc));
        assertEquals("[5] PEDRO", text(deposito, R.id.tv_dp_infocli));
    }

    @Test
    public void llamarCliente() {
        Activity home = sincronizar();
        Activity search = buscarDesdeDeposito(home);
        type(search, R.id.txSearch_cl, "andes");
        ListView lista = search.findViewById(R.id.lvClientes);
        // The laid-out child count is awaited, not the adapter count, because the call button is
        // taken from the row's view.
        waitFor(() -> lista.getChildCount() == 1);
        lista.getChildAt(0).findViewById(R.id.btCall).performClick();
        idle();

        // The call button's dialog lists the client's 2 phones; item 1 is the second one, and
        // choosing it starts an ACTION_CALL with a tel: URI for that number.
        AlertDialog telefonos = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, telefonos.getListView().getAdapter().getCount());
        dialogItem(1);
        Intent llamada = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, llamada.getAction());
        assertEquals("tel:987654321", llamada.getDataString());

        // a number stored with spaces between its groups is offered whole
        type(home, R.id.txt_query, "update cliente set telefono2 = '987 654 321' where ruc = '20512345671'");
        tap(home, R.id.bt_execute);
        // Typing the search again reloads the rows so the updated phone is read.
        type(search, R.id.txSearch_cl, "andes");
        waitFor(() -> lista.getChildCount() == 1);
        lista.getChildAt(0).findViewById(R.id.btCall).performClick();
        idle();
        telefonos = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, telefonos.getListView().getAdapter().getCount());
        // The dialog shows the number as stored, spaces included, while the dial URI carries only
        // its digits: 987 654 321 becomes tel:987654321.
        assertEquals("987 654 321", telefonos.getListView().getAdapter().getItem(1));
        dialogItem(1);
        assertEquals("tel:987654321", shadowOf(search).getNextStartedActivity().getDataString());
    }

    @Test
    public void enviarClientesNuevos() {
        Activity home = sincronizar();
        registrar(home, "20102030401", "CONSTRUCTORA PACHACAMAC S.A.C.");
        registrar(home, "72345612", "JORGE LUIS CARDENAS RIOS");
        // a quotation of the first new client, through Home's query box
        type(home, R.id.txt_query, "insert into cotizacion (idcliente, nombres, sincronizado, tipo)"
                + " select idcliente, nombres, 1, 0 from cliente where ruc = '20102030401'");
        // The inserted quotation copies idcliente from the first new client's row, so it belongs
        // to that client before the client is sent.
        tap(home, R.id.bt_execute);

        tap(home, R.id.mbt_nuevactz);
        Activity buscar = next(home);
        // The pending screen lists both new clients; sending with no row checked sends nothing and
        // shows a toast.
        tap(buscar, R.id.bt_sc_verpend);
        Activity envio = next(buscar);
        ListView lista = envio.findViewById(R.id.lv_clsend);
        waitFor(() -> lista.getChildCount() == 2);

        tap(envio, R.id.bt_sendcl);
        assertEquals("No tiene clientes pendientes de envío.", ShadowToast.getTextOfLatestToast());

        // Checking row 0 sends only that client, leaving the second in the list, and the
        // quotation's data is then checked to start with 1;8;.
        lista.getChildAt(0).findViewById(R.id.ckSelect_it).performClick();
        tap(envio, R.id.bt_sendcl);
        waitFor(() -> lista.getAdapter().getCount() == 1);
        assertEquals("72345612", ((Cliente) lista.getAdapter().getItem(0)).getRuc());
        assertTrue(CotizacionCTR.getDataCotizacion(app()).startsWith("1;8;"));

        // Selecting all and sending empties the list, shows the empty message and leaves no client
        // pending sync.
        tap(envio, R.id.bt_selall_sc);
        tap(envio, R.id.bt_sendcl);
        waitFor(() -> lista.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, envio.findViewById(R.id.tv_sc_infomsje).getVisibility());
        assertEquals(0, ClienteCTR.getCountClientForSyncro(app()));

        // the server now holds both, with the ids the local rows took
        back(envio);
        Activity syncro = syncScreen(home);
        syncTap(syncro, R.id.bt_sincro_cli);
        // The 9 clients on the server are the 7 synced plus the 2 sent.
        assertEquals("9", text(syncro, R.id.tx_total_cl));
    }

    /** Logs in as admin and syncs routes (with districts) and clients from Home's sync screen. */
    private Activity sincronizar() {
        Activity home = login("admin", "1234");
        Activity syncro = syncScreen(home);
        syncTap(syncro, R.id.bt_sincro_rut, R.id.bt_sincro_cli);
        // These totals, 3 routes and 7 clients, are the baseline that the tests' positions and
        // counts assume.
        assertEquals("3", text(syncro, R.id.tx_total_rut));
        assertEquals("7", text(syncro, R.id.tx_total_cl));
        back(syncro);
        return home;
    }

    /** Registers a client on route 1 through Home's new-client form. */
    private void registrar(Activity home, String doc, String nombre) {
        tap(home, R.id.mbt_nuevocl);
        Activity form = next(home);
        type(form, R.id.txRuc, doc);
        type(form, R.id.txNomb, nombre);
        ((Spinner) form.findViewById(R.id.spRutaSele)).setSelection(1);
        tap(form, R.id.btGuard_cli);
        // No district is chosen, so the stored client has an empty ubigeo, and going back returns
        // the caller to Home.
        back(form);
    }

    /** Home's "nueva cotización" client search, with text typed in its search box that one client matches. */
    private Activity buscarClientes(Activity home, String query) {
        tap(home, R.id.mbt_nuevactz);
        Activity buscar = next(home);
        busqueda(buscar).setText(query);
        ListView lista = buscar.findViewById(R.id.resultadosClientesListView);
        // Both counts must be 1: getCount shows that the filter matched one client and
        // getChildCount that its row is laid out, which row and contextItem need.
        waitFor(() -> lista.getCount() == 1 && lista.getChildCount() == 1);
        return buscar;
    }

    /** The text field of the client search's search box, once the box is shown. */
    private TextView busqueda(Activity buscar) {
        // search_src_text is the platform's id for a SearchView's text field, so it is resolved
        // through system resources and looked for in the whole window rather than in the
        // activity's layout.
        int idTexto = android.content.res.Resources.getSystem().getIdentifier("search_src_text", "id", "android");
        // waitFor keeps looking until the field exists and returns the view it found.
        return waitFor(() -> buscar.getWindow().getDecorView().findViewById(idTexto));
    }

    /** The client search that the deposit form's client button opens. */
    private Activity buscarDesdeDeposito(Activity home) {
        tap(home, R.id.mbt_nuevodpst);
        Activity deposito = next(home);
        tap(deposito, R.id.bt_dp_buscliente);
        return next(deposito);
    }

    /** Types into the form's district field and picks the first suggestion. */
    private void elegirDistrito(Activity a, String texto) {
        AutoCompleteTextView ac = a.findViewById(R.id.ac_cl_ubigeo);
        ac.setText(texto);
        // Suggestions are filtered in the background, so exactly one must be present before the
        // drop-down is shown; performCompletion then takes the item at list selection 0, the only
        // match.
        waitFor(() -> ac.getAdapter().getCount() == 1);
        ac.showDropDown();
        idle();
        ac.setListSelection(0);
        ac.performCompletion();
    }
}
