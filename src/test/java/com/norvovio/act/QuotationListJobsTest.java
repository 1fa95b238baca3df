/*
 * Robolectric tests for the quotation list reached from home: filtering by operation type, the
 * details screen and its switches, client changes, payment terms, editing and cancelling,
 * deleting, sending to the server and PDF generation. Most tests start from listWithOneQuotation,
 * which logs in as admin, syncs, builds a quotation of cement 3 and clavo 2 through the screens,
 * and opens the list. The helpers chain screens through next(...), and rows and select run pending
 * frames before reading, so the adapters reflect the last change. After each test, FileProvider's
 * static root cache is cleared so the next test's files folder is resolved afresh.
 */
package com.norvovio.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;

import com.norvovio.util.util;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import standin.WebServiceStandIn;

/** Issue 8: the quotation list (Home, "lista de cotizaciones") and what it leads to. */
public class QuotationListJobsTest extends AppTestBase {

    private static final int LIST = R.id.lvCotizaciones;

    /** Job 1: the spinner filters all, quotations, orders and the consolidated articles. */
    @Test
    public void listFiltersQuotationsOrdersAndConsolidatedArticles() {
        // The single quotation's total is 3 × 28.50 + 2 × 6.50 = 85.50 + 13.00 = 98.50, and its
        // send button is hidden while it is unmarked.
        Activity list = listWithOneQuotation();
        assertEquals(1, rows(list, LIST));
        View row = row(list, LIST, 0);
        assertEquals("COT", text(row, R.id.tx_sc_tipo));
        assertEquals("COMERCIAL LOS ANDES S.A.C.", text(row, R.id.tx_sc_clnomb).trim());
        assertEquals("2", text(row, R.id.tx_sc_totart));
        assertEquals("S/. 98.50", text(row, R.id.tx_sc_totprec));
        assertEquals(View.GONE, row.findViewById(R.id.bt_sc_enviar).getVisibility());

        // Filter 1 shows the quotation; filter 2 shows nothing and its empty message.
        filter(list, 1);
        assertEquals(1, rows(list, LIST));
        filter(list, 2);
        assertEquals(0, rows(list, LIST));
        assertMessage(list, "No tiene operaciones pendiente de envío");

        // Filter 3 lists one row per article with its summed quantity, cement 3.0 and clavo 2.0,
        // and shows the share button.
        filter(list, 3);
        assertEquals(2, rows(list, LIST));
        assertEquals("CEMENTO PORTLAND TIPO I 42.5 KG", text(row(list, LIST, 0), R.id.it_tx_ca_descriparti));
        assertEquals("3.0", text(row(list, LIST, 0), R.id.it_tx_ca_cantidadarti));
        assertEquals("2.0", text(row(list, LIST, 1), R.id.it_tx_ca_cantidadarti));
        assertTrue(list.findViewById(R.id.bt_sc_sharedfile).isShown());
        // Article rows are no quotations: a long-press offers no quotation menu, a tap opens nothing.
        ShadowAlertDialog.reset();
        longPress(list.findViewById(LIST), 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Pending starts are cleared so a null next activity proves that the tap started nothing.
        shadowOf(list).clearNextStartedActivities();
        clickRow(list.findViewById(LIST), 1);
        assertNull(shadowOf(list).getNextStartedActivity());
        // Filter 4 shows no rows, its own message, and hides the share button again.
        filter(list, 4);
        assertEquals(0, rows(list, LIST));
        assertMessage(list, "No existen artículos para esta operación");
        assertFalse(list.findViewById(R.id.bt_sc_sharedfile).isShown());
        filter(list, 0);
        // Back on all operations, context item 2 deletes the quotation once accepted.
        contextItem(list.findViewById(LIST), 0, 2);
        accept();
        assertEquals(0, rows(list, LIST));
    }

    /** Job 2: a row's details, and its two switches (send mark, quotation/order) stored. */
    @Test
    public void detailsShowTheQuotationAndStoreItsSwitches() {
        Activity list = listWithOneQuotation();
        Activity info = open(list, 0);
        assertEquals("COMERCIAL LOS ANDES S.A.C.", text(info, R.id.tx_dc_cliente).trim());
        assertEquals("AV. ARGENTINA 1450", text(info, R.id.tx_dc_direccion));
        // The date is shown as day/month/year with a 12-hour time and AM or PM.
        assertTrue(text(info, R.id.tx_dc_fecha).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d [AP]M"));
        assertEquals("S/. 98.50", text(info, R.id.tx_dc_prectot));
        // The condition block stays hidden for a quotation without payment terms.
        assertFalse(info.findViewById(R.id.lly_ic_condicion).isShown());
        assertEquals(2, rows(info, R.id.lvDetalleCotizacion));
        assertEquals("CEMENTO PORTLAND TIPO I 42.5 KG", text(row(info, R.id.lvDetalleCotizacion, 0), R.id.tx_ldc_artic));

        // Each switch is stored as soon as it is tapped: back in the list the row reads PED with a
        // send button, it moves from filter 1 to filter 2, and reopening shows both switches on.
        tap(info, R.id.sw_sc_envsist);
        assertEquals("Cotización habilitada para envío a sistema.", ShadowToast.getTextOfLatestToast());
        tap(info, R.id.sw_sc_pedido);
        assertEquals("La operación se define como PEDIDO.", ShadowToast.getTextOfLatestToast());
        back(info);
        assertEquals("PED", text(row(list, LIST, 0), R.id.tx_sc_tipo));
        assertTrue(row(list, LIST, 0).findViewById(R.id.bt_sc_enviar).isShown());
        filter(list, 1);
        assertEquals(0, rows(list, LIST));
        filter(list, 2);
        assertEquals(1, rows(list, LIST));
        info = open(list, 0);
        assertTrue(((CompoundButton) info.findViewById(R.id.sw_sc_envsist)).isChecked());
        assertTrue(((CompoundButton) info.findViewById(R.id.sw_sc_pedido)).isChecked());
    }

    /** Job 3: the client changes from the details and from the quotation screen in edit mode. */
    @Test
    public void clientChangesThroughSearchCustomerInModeFour() {
        Activity list = listWithOneQuotation();
        Activity info = open(list, 0);
        tap(info, R.id.bt_ic_changeclient);
        Activity search = next(info);
        // Opening the client search closes the details screen.
        assertTrue(info.isFinishing());
        chooseClient(search, "TORNILLO");
        assertEquals("Se modificó al cliente de la cotización", ShadowToast.getTextOfLatestToast());
        back(search);
        assertEquals("FERRETERIA EL TORNILLO E.I.R.L.", text(row(list, LIST, 0), R.id.tx_sc_clnomb).trim());

        // Context item 1 edits the quotation; adding from the quantities screen opens the
        // quotation screen, where the client can be changed again before confirming.
        contextItem(list.findViewById(LIST), 0, 1);
        Activity sel = next(list);
        tap(sel, R.id.btAgregarArts);
        Activity cot = next(sel);
        tap(cot, R.id.bt_ct_changeclient);
        Activity search2 = next(cot);
        chooseClient(search2, "QUISPE");
        back(search2);
        assertEquals("[10415678237] PEDRO", text(cot, R.id.clientePedidoLabel));
        Activity list2 = confirm(cot, "Cotización modificada correctamente");
        assertEquals("PEDRO QUISPE MAMANI", text(row(list2, LIST, 0), R.id.tx_sc_clnomb));
    }

    /** Job 4: payment terms are stored and shown back in the details and in their own screen. */
    @Test
    public void paymentTermsAreStoredAndShownBack() {
        Activity list = listWithOneQuotation();
        contextItem(list.findViewById(LIST), 0, 1);
        Activity sel = next(list);
        row(sel, R.id.lv_artSelec, 0).findViewById(R.id.bt_sa_prec).performClick();
        // With clavo at 6.00 the total becomes 85.50 + 2 × 6.00 = 97.50, which the terms screen
        // shows.
        dialogItem(1);   // CLAVO at "Especial: 6.00", below its cost of 6.50
        tap(sel, R.id.btAgregarArts);
        list = confirm(next(sel), "Cotización modificada correctamente");
        contextItem(list.findViewById(LIST), 0, 3);
        Activity terms = next(list);
        assertEquals("S/. 97.50", text(terms, R.id.tx_cp_tot));
        // Receipt position 0 disables the percentage spinner; position 1 is FACTURA, whose
        // percentage position 2 is "70%", and condition position 1 is CREDITO.
        select(terms, R.id.sp_cp_comprobante, 0);
        assertFalse(terms.findViewById(R.id.sp_cp_comp_porc).isEnabled());
        select(terms, R.id.sp_cp_comprobante, 1);
        select(terms, R.id.sp_cp_comp_porc, 2);
        select(terms, R.id.sp_cp_condicion, 1);
        type(terms, R.id.txCondicion, "30 DIAS");
        type(terms, R.id.tx_cp_observ, "ENTREGA EN OBRA");
        tap(terms, R.id.btn_cp_save);
        assertEquals("Condición de Pago registrado correctamente.", ShadowToast.getTextOfLatestToast());
        // Saving the terms closes the old list and opens a new one.
        assertTrue(list.isFinishing());
        Activity list2 = next(terms);

        Activity info = open(list2, 0);
        assertEquals("30 DIAS", text(info, R.id.tx_dc_condi));
        assertEquals("FACTURA", text(info, R.id.tx_dc_comp));
        assertEquals("70%", text(info, R.id.tx_dc_compporc));
        assertEquals("ENTREGA EN OBRA", text(info, R.id.tx_dc_obser));
        assertTrue(info.findViewById(R.id.lly_ic_comprobante).isShown());
        back(info);
        // Reopening the terms screen selects the stored values in each spinner.
        contextItem(list2.findViewById(LIST), 0, 3);
        Activity again = next(list2);
        assertEquals("FACTURA", selected(again, R.id.sp_cp_comprobante));
        assertEquals("70%", selected(again, R.id.sp_cp_comp_porc));
        assertEquals("CREDITO", selected(again, R.id.sp_cp_condicion));
        assertEquals("ENTREGA EN OBRA", text(again, R.id.tx_cp_observ));
    }

    /** Job 5: editing brings the articles back; confirming stores changes, cancelling restores. */
    @Test
    public void editStoresChangesAndCancelRestoresTheLines() {
        Activity list = listWithOneQuotation();
        contextItem(list.findViewById(LIST), 0, 1);
        Activity sel = next(list);
        assertEquals(2, rows(sel, R.id.lv_artSelec));
        // The quantities screen lists clavo (2) before cement (3).
        assertEquals("CLAVO PARA MADERA 3 PULG", text(row(sel, R.id.lv_artSelec, 0), R.id.tx_sa_desc));  // by quantity
        assertEquals("2", text(row(sel, R.id.lv_artSelec, 0), R.id.et_sa_cant));
        assertEquals("3", text(row(sel, R.id.lv_artSelec, 1), R.id.et_sa_cant));
        // Cement 5 and clavo at 6.00 give 5 × 28.50 + 2 × 6.00 = 142.50 + 12.00 = 154.50.
        quantity(sel.findViewById(R.id.lv_artSelec), 1, "5");
        row(sel, R.id.lv_artSelec, 0).findViewById(R.id.bt_sa_prec).performClick();
        dialogItem(1);   // "Especial: 6.00"
        tap(sel, R.id.btAgregarArts);
        list = confirm(next(sel), "Cotización modificada correctamente");
        assertEquals("S/. 154.50", text(row(list, LIST, 0), R.id.tx_sc_totprec));

        contextItem(list.findViewById(LIST), 0, 1);
        sel = next(list);
        quantity(sel.findViewById(R.id.lv_artSelec), 1, "9");
        tap(sel, R.id.btAgregarArts);
        Activity edited = next(sel);
        // The confirm button is enabled once the lines have loaded, so the context menu is used
        // only after that.
        waitFor(() -> edited.findViewById(R.id.confirmarPedidoButton).isEnabled());
        // a line edited from the quotation screen is cancelled with the rest
        contextItem(edited.findViewById(R.id.detallePedidoListView), 0, 0);
        Activity line = next(edited);
        type(line, R.id.articuloCantidadPedidaEditText, "1");
        tap(line, R.id.agregarArticuloButton);
        Activity cot = next(line);
        waitFor(() -> cot.findViewById(R.id.confirmarPedidoButton).isEnabled());
        // Cancelling with back and accepting undoes both the quantity change to 9 and the line
        // edit, so the stored total stays 154.50.
        cot.onBackPressed();
        accept();
        list = next(cot);
        assertEquals("S/. 154.50", text(row(list, LIST, 0), R.id.tx_sc_totprec));
    }

    /** Job 6: deleting asks first; cancelling keeps the quotation. */
    @Test
    public void deleteAfterConfirmation() {
        Activity list = listWithOneQuotation();
        contextItem(list.findViewById(LIST), 0, 2);
        // The negative button keeps the quotation.
        dialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, rows(list, LIST));
        contextItem(list.findViewById(LIST), 0, 2);
        accept();
        assertEquals("La cotizacion se eliminó correctamente.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(list, LIST));
        assertMessage(list, "No tiene operaciones pendiente de envío");
    }

    /** Job 7: a marked quotation and a marked order are sent from their rows, an order from its details. */
    @Test
    public void markedRowsAreSentAndLeaveTheList() {
        Activity home = syncedHome();
        // Three quotations: ANDES with two articles, TORNILLO with PINTURA and HUAMANI with
        // FIERRO.
        quotation(home, "ANDES", "o", "3", "2");
        quotation(home, "TORNILLO", "PINTURA", "1");
        quotation(home, "HUAMANI", "FIERRO", "4");
        Activity list = openList(home);
        assertEquals(3, rows(list, LIST));
        // Row 0 is marked as a quotation and row 1 as an order.
        mark(list, 0, false);
        mark(list, 1, true);

        row(list, LIST, 0).findViewById(R.id.bt_sc_enviar).performClick();
        waitToast("Se envió cotización al sistema.");
        assertEquals(2, rows(list, LIST));
        // The reset keeps the next waitToast from being satisfied by the identical toast of the
        // first send.
        ShadowToast.reset();
        // With the first row sent and gone, row 0 is now the marked order.
        assertEquals("PED", text(row(list, LIST, 0), R.id.tx_sc_tipo));
        row(list, LIST, 0).findViewById(R.id.bt_sc_enviar).performClick();
        waitToast("Se envió cotización al sistema.");
        assertEquals(1, rows(list, LIST));

        Activity info = open(list, 0);
        // The last quotation becomes an order in its details and is sent from there; the details
        // screen finishes and the list is left empty.
        tap(info, R.id.sw_sc_pedido);
        tap(info, R.id.bt_sd_send);
        waitToast("Pedidos registrados en el sistema: 1.");
        assertTrue(info.isFinishing());
        back(info);
        assertEquals(0, rows(list, LIST));
    }

    /** Job 7: a refusal shows the server's message and keeps the quotation. */
    @Test
    public void refusedSendShowsTheServerMessageAndKeepsTheQuotation() throws Exception {
        Activity list = listWithOneQuotation();
        mark(list, 0, false);
        // The server no longer sells the first article of the quotation.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // The first entry of the articulos array is removed from a copy of the server data, which
        // is written to a temporary file.
        data.getAsJsonArray("articulos").remove(0);
        File file = File.createTempFile("data", ".json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // The server is restarted on the same port with that data, so the app still reaches it but
        // no longer finds the article.
        server.stop(0);
        server = WebServiceStandIn.start(port, file.getPath());

        row(list, LIST, 0).findViewById(R.id.bt_sc_enviar).performClick();
        // The server's refusal message is shown as a toast and the row stays.
        waitToast("El artículo 1 no existe.");
        assertEquals(1, rows(list, LIST));
    }

    /** Job 8: the share button of the details writes the quotation's PDF and shares it. */
    @Test
    public void quotationPdfIsWrittenAndShared() throws Exception {
        Activity list = listWithOneQuotation();
        Activity info = open(list, 0);
        tap(info, R.id.bt_ic_shared);
        assertEquals("Se generó archivo PDF", ShadowToast.getTextOfLatestToast());
        File[] pdfs = pdfFolder().listFiles();
        assertEquals(1, pdfs.length);
        // The file name carries digits and then the client's RUC.
        assertTrue(pdfs[0].getName().matches("GH_COT_\\d+_20512345671\\.pdf"));
        PdfReader pdf = new PdfReader(pdfs[0].getPath());
        String text = PdfTextExtractor.getTextFromPage(pdf, 1);
        assertTrue(text.contains("[20512345671] COMERCIAL LOS ANDES S.A.C."));
        assertTrue(text.contains("CEMENTO PORTLAND TIPO I 42.5 KG"));
        assertTrue(text.contains("98.50"));
        // The page's resources carry an XObject dictionary, which holds the images or forms drawn
        // on the page.
        assertTrue(pdf.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT) != null);
        assertSharesPdf(shadowOf(info).getNextStartedActivity(), Intent.ACTION_SEND, pdfs[0]);
    }

    /** Job 9: the consolidated filter keeps fractional quantities; its share button writes and shares the PDF. */
    @Test
    public void consolidatedPdfIsWrittenAndShared() throws Exception {
        Activity home = syncedHome();
        // The quantities 2.5 and 2 go to the first two results of the "o" search, and the
        // consolidated view keeps 2.5 without rounding.
        quotation(home, "ANDES", "o", "2.5", "2");
        Activity list = openList(home);
        filter(list, 3);
        assertEquals("2.5", text(row(list, LIST, 0), R.id.it_tx_ca_cantidadarti));
        tap(list, R.id.bt_sc_sharedfile);
        assertEquals("Se generó archivo PDF consolidado cotizaciones", ShadowToast.getTextOfLatestToast());
        File[] pdfs = pdfFolder().listFiles();
        assertEquals(1, pdfs.length);
        // The consolidated file name carries eight digits, an underscore and six digits.
        assertTrue(pdfs[0].getName().matches("GH_CONSOL_COT_\\d{8}_\\d{6}\\.pdf"));
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdfs[0].getPath()), 1);
        assertTrue(text.contains("CLAVO PARA MADERA 3 PULG"));
        assertTrue(text.contains("4.50"));
        assertSharesPdf(shadowOf(list).getNextStartedActivity(), Intent.ACTION_SEND, pdfs[0]);
    }

    /** Job 10: the PDF list, newest first with client names; open, share and delete. */
    @Test
    public void pdfListOpensSharesAndDeletesFiles() throws Exception {
        Activity list = listWithOneQuotation();
        Activity info = open(list, 0);
        tap(info, R.id.bt_ic_shared);
        back(info);
        File quotationPdf = pdfFolder().listFiles()[0];
        // The quotation PDF is dated a minute back, so the consolidated PDF written next is newer
        // and is listed first.
        quotationPdf.setLastModified(System.currentTimeMillis() - 60000);
        filter(list, 3);
        tap(list, R.id.bt_sc_sharedfile);
        // This takes the consolidated share chooser out of the list's started activities, so
        // next(list) below reaches the PDF list screen.
        shadowOf(list).getNextStartedActivity();

        tap(list, R.id.bt_ver_arch_pdf);
        Activity pdfs = next(list);
        assertEquals(2, rows(pdfs, R.id.lv_arch_pdf));
        assertEquals("[CONSOLIDADO ARTIC. DE COTIZACIÓN]", text(row(pdfs, R.id.lv_arch_pdf, 0), R.id.it_tv_clientenom));
        assertEquals("COMERCIAL LOS ANDES S.A.C.", text(row(pdfs, R.id.lv_arch_pdf, 1), R.id.it_tv_clientenom));

        // Tapping a row opens its PDF with a view intent; its share button sends it.
        clickRow(pdfs.findViewById(R.id.lv_arch_pdf), 1);
        assertSharesPdf(shadowOf(pdfs).getNextStartedActivity(), Intent.ACTION_VIEW, quotationPdf);
        row(pdfs, R.id.lv_arch_pdf, 1).findViewById(R.id.btSharedPdf).performClick();
        assertSharesPdf(shadowOf(pdfs).getNextStartedActivity(), Intent.ACTION_SEND, quotationPdf);
        // Row 0 is deleted twice because the remaining row moves up to position 0; afterwards the
        // folder is empty and the info message shows.
        row(pdfs, R.id.lv_arch_pdf, 0).findViewById(R.id.btDelPdf).performClick();
        row(pdfs, R.id.lv_arch_pdf, 0).findViewById(R.id.btDelPdf).performClick();
        assertEquals(0, pdfFolder().listFiles().length);
        assertEquals(0, rows(pdfs, R.id.lv_arch_pdf));
        assertTrue(pdfs.findViewById(R.id.tv_info_msj).isShown());
    }

    // ------------------------------------------------------------------ helpers

    /** FileProvider keeps the roots of the first test's files folder in a static cache. */
    @After
    public void forgetFileProviderRoots() throws Exception {
        // The private static field is reached by reflection and cleared, so FileProvider rebuilds
        // its roots from the current test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private Activity listWithOneQuotation() {
        Activity home = syncedHome();
        quotation(home, "ANDES", "o", "3", "2");   // CEMENTO 3 x 28.50, CLAVO 2 x 6.50
        return openList(home);
    }

    /** Logs in as admin and syncs clients, routes and articles from the sync screen. */
    private Activity syncedHome() {
        // Admin's sync covers clients, routes and articles, enough for every quotation these tests
        // build.
        Activity home = login("admin", "1234");
        sync(home, R.id.bt_sincro_cli, R.id.bt_sincro_rut, R.id.bt_sincro_art);
        return home;
    }

    /**
     * Builds a quotation through the screens: new quotation, the client found by name, the
     * articles found by a query (the first rows, one per quantity) and their quantities; confirms it.
     */
    private void quotation(Activity home, String client, String articles, String... quantities) {
        tap(home, R.id.mbt_nuevactz);
        Activity clients = next(home);
        // This overload waits on the given list id until it shows results, so row 0 of that list
        // is the first client found.
        search(clients, R.id.resultadosClientesListView, client);
        clickRow(clients.findViewById(R.id.resultadosClientesListView), 0);
        Activity cot = next(clients);
        shadowOf(cot).clickMenuItem(R.id.menuAddArticulo);
        Activity search = next(cot);
        search(search, R.id.resultadosArticulosListView, articles);
        // The first quantities.length results are ticked, and quantity i goes to row i of the
        // quantities screen, which assumes both screens keep the same order.
        for (int i = 0; i < quantities.length; i++) {
            clickRow(search.findViewById(R.id.resultadosArticulosListView), i);
        }
        tap(search, R.id.btEnviarSelecArt);
        Activity sel = next(search);
        for (int i = 0; i < quantities.length; i++) {
            quantity(sel.findViewById(R.id.lv_artSelec), i, quantities[i]);
        }
        tap(sel, R.id.btAgregarArts);
        confirm(next(sel), "Cotización almacenada correctamente");
    }

    /** Confirms the quotation screen once its lines are loaded; returns the screen it opens. */
    private Activity confirm(Activity cot, String toast) {
        // Confirming before the lines load would act on an empty quotation, so the wait comes
        // first.
        waitFor(() -> cot.findViewById(R.id.confirmarPedidoButton).isEnabled());
        tap(cot, R.id.confirmarPedidoButton);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        return next(cot);
    }

    private Activity openList(Activity home) {
        tap(home, R.id.mbt_listactz);
        return next(home);
    }

    /** Opens a row's details. */
    private Activity open(Activity list, int position) {
        clickRow(list.findViewById(LIST), position);
        return next(list);
    }

    /** Marks a row to send (and as an order) in its details and comes back. */
    private void mark(Activity list, int position, boolean order) {
        // The send switch is always turned on; the order switch only when requested.
        Activity info = open(list, position);
        tap(info, R.id.sw_sc_envsist);
        if (order) {
            tap(info, R.id.sw_sc_pedido);
        }
        back(info);
    }

    /** Picks the first client found by name in SearchCustomerActivity and confirms the change. */
    private void chooseClient(Activity search, String name) {
        // The name is typed into the search field, the first match is picked, and the change is
        // confirmed, which finishes the search screen.
        type(search, R.id.txSearch_cl, name);
        clickRow(search.findViewById(R.id.lvClientes), 0);
        accept();
        assertTrue(search.isFinishing());
    }

    private void filter(Activity list, int position) {
        select(list, R.id.sp_sc_tipoope, position);
    }

    private void select(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        // Frames run after the selection so the spinner's listener has updated the screen before
        // it is read.
        frames();
    }

    private String selected(Activity a, int spinner) {
        return ((Spinner) a.findViewById(spinner)).getSelectedItem().toString();
    }

    private void assertMessage(Activity list, String message) {
        // The message must be visible as well as hold the expected text.
        assertTrue(list.findViewById(R.id.tvInfoRuc).isShown());
        assertEquals(message, text(list, R.id.tvInfoRuc));
    }

    private File pdfFolder() {
        // PDFs are expected in the gh_cotizaciones folder under the app's external files
        // directory.
        return new File(app().getExternalFilesDir(null), "gh_cotizaciones");
    }

    /** The chooser wraps a PDF intent whose content:// URI the FileProvider resolves to the file. */
    private void assertSharesPdf(Intent chooser, String action, File pdf) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, inner.getAction());
        // A view intent carries the URI as its data, while a send intent carries it in
        // EXTRA_STREAM.
        Uri uri = action.equals(Intent.ACTION_VIEW) ? inner.getData() : inner.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(util.MY_PROVIDER, uri.getAuthority());
        assertEquals("application/pdf", inner.getType());
        // Querying the content URI must report the same display name and size as the file on disk,
        // showing that it resolves to that file.
        try (Cursor c = app().getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(pdf.getName(), c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(pdf.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    /** Types a query into the screen's action bar search view and waits for its results. */
    private void search(Activity a, int list, String query) {
        // The SearchView is looked up in the whole window, running frames on each try because the
        // action bar view may not exist yet.
        SearchView sv = waitFor(() -> {
            frames();
            return find(a.getWindow().getDecorView(), SearchView.class);
        });
        // The query is set without submitting, and the wait below holds until the list has at
        // least one row.
        sv.setQuery(query, false);
        waitFor(() -> ((ListView) a.findViewById(list)).getAdapter() != null
                && ((ListView) a.findViewById(list)).getAdapter().getCount() > 0);
    }

    /**
     * Depth-first search that returns the first view of the class, the root itself included, or
     * null when none is found.
     */
    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private int rows(Activity a, int listId) {
        // Frames run first so the count reflects the last filter or change.
        frames();
        return ((ListView) a.findViewById(listId)).getAdapter().getCount();
    }

    /** The laid-out row view at that position of the screen's list. */
    private View row(Activity a, int listId, int position) {
        return row((ListView) a.findViewById(listId), position);
    }
}
