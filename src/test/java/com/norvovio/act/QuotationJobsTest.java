/*
 * Robolectric tests that drive the real screens to build a quotation: log in, sync data, find a
 * client, tick articles, set prices and quantities, then confirm, edit or delete the result. Each
 * test starts from the login and sync helpers of AppTestBase and reaches each following screen
 * with next(...), handing that screen to the next step. The private helpers build on one another:
 * nuevaCotizacion returns the quotation screen for a client, seleccion adds the article search and
 * returns the quantities screen, and cotizacion goes on to return the quotation screen with its
 * lines loaded. Searches and list loads finish asynchronously, so assertions wait with waitFor
 * until the adapters hold the expected rows.
 */
package com.norvovio.act;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.norvovio.bean.Articulo;
import com.norvovio.bean.Cliente;
import com.norvovio.localstorage.PedidoCTR;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The jobs of building a quotation (issue 7), run from the launcher against the stand-in. */
public class QuotationJobsTest extends AppTestBase {

    @Test
    public void pickTheClient() {
        // The client search is checked by name, by code after the menu switch, and then narrowed
        // by route, address and district before a client is picked.
        HomeActivity home = login("vendedor", "1234");
        sync(home, R.id.bt_sincro_rut, R.id.bt_sincro_cli);
        tap(home, R.id.mbt_nuevactz);
        BuscarClientesActivity buscar = next(home);
        ListView list = buscar.findViewById(R.id.resultadosClientesListView);

        search(buscar, R.id.search, "comercial andes");
        assertClientes(list, "COMERCIAL LOS ANDES S.A.C.");
        shadowOf(buscar).clickMenuItem(R.id.buscarClientePorCodigo);
        search(buscar, R.id.search, "2047");
        assertClientes(list, "DISTRIBUIDORA SAN JUAN S.R.L.");

        search(buscar, R.id.search, "a");
        // Waiting for all 7 matches of "a" first means the route and address filters below narrow
        // a complete result set, not one still loading.
        waitFor(() -> clientes(list).size() == 7);
        Spinner rutas = buscar.findViewById(R.id.spRutaSelCli);
        rutas.setSelection(2);
        assertClientes(list, "DISTRIBUIDORA SAN JUAN S.R.L.", "PEDRO");
        type(buscar, R.id.et_bc_direccion, "ayllon");
        assertClientes(list, "DISTRIBUIDORA SAN JUAN S.R.L.");
        // Clearing the address and setting the route back to position 0 leaves only the district
        // filter acting on the next check.
        type(buscar, R.id.et_bc_direccion, "");
        rutas.setSelection(0);
        AutoCompleteTextView distrito = buscar.findViewById(R.id.ac_bc_ubigeo);
        distrito.setText("lurig");
        // The dropdown must hold exactly one district for "lurig", so clicking item 0 picks that
        // district and no other.
        waitFor(() -> distrito.getAdapter().getCount() == 1);
        distrito.showDropDown();
        // Pending frames run first so the dropdown popup exists when the latest popup window is
        // looked up.
        frames();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        assertClientes(list, "PEDRO");

        // No articles are synced yet, so picking a client shows a toast and the search screen
        // stays open instead of opening a quotation.
        clickRow(list, 0);
        assertEquals("No hay artículos para listar.", ShadowToast.getTextOfLatestToast());
        assertFalse(buscar.isFinishing());

        // turned, the screen gets its typed address back before its search box exists
        type(buscar, R.id.et_bc_direccion, "ayllon");
        // Recreating the activity stands for a rotation; the address typed before it must come
        // back in the new instance.
        BuscarClientesActivity girada = recreate(buscar);
        assertEquals("ayllon", text(girada, R.id.et_bc_direccion));

        back(girada);
        // With articles now synced, the same kind of client pick opens the quotation screen.
        sync(home, R.id.bt_sincro_art);
        CotizacionActivity cot = nuevaCotizacion(home, "quispe");
        assertEquals("[10415678237] PEDRO", text(cot, R.id.clientePedidoLabel));
        // A quotation with no lines cannot be confirmed.
        assertFalse(cot.findViewById(R.id.confirmarPedidoButton).isEnabled());
        // With no lines, back finishes the screen at once; removeLinesAndCancel shows that a
        // screen with lines first asks.
        cot.onBackPressed();
        assertTrue(cot.isFinishing());
    }

    @Test
    public void addArticles() throws Exception {
        HomeActivity home = login("vendedor", "1234");
        sync(home, R.id.bt_sincro_rut, R.id.bt_sincro_cli, R.id.bt_sincro_art, R.id.bt_sincro_his);
        CotizacionActivity cot = nuevaCotizacion(home, "comercial");
        shadowOf(cot).clickMenuItem(R.id.menuAddArticulo);
        BuscarArticuloActivity arts = next(cot);
        // Opening the article search closes the quotation screen, so the flow returns to a new one
        // later.
        assertTrue(cot.isFinishing());
        tap(arts, R.id.btEnviarSelecArt);
        assertEquals("Seleccione artículos.", ShadowToast.getTextOfLatestToast());

        ListView list = buscarArticulo(arts, "cemento tipo", "CEMENTO");
        // a row tapped while the next search runs is the article that it shows
        View fila = row(list, 0);
        search(arts, R.id.searchArticulos, "cemento tipo x");
        Thread.sleep(500);
        list.performItemClick(fila, 0, 0);
        // Searching again brings the cement row back, so its price button can be reached.
        buscarArticulo(arts, "cemento tipo", "CEMENTO");
        assertEquals("1", text(arts, R.id.tv_contadorseleccionados));
        assertEquals(View.VISIBLE, arts.findViewById(R.id.bt_unsel_ba).getVisibility());
        TextView precio = row(list, 0).findViewById(R.id.bt_ba_prec);
        precio.performClick();
        // For cement the price dialog offers Normal 28.50, Especial 27.00, Historial 28.90 and
        // "Otro Precio" as its last item.
        AlertDialog precios = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[] {"Normal: 28.50", "Especial: 27.00", "Historial: 28.90", "Otro Precio"},
                shadowOf(precios).getItems());
        // Accepting the price dialog opens the purchase dialog: item 1 is the cost of 24.50,
        // followed by the purchases, latest first.
        accept();
        CharSequence[] compras = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        assertEquals("Costo : 24.50", compras[1].toString());
        assertTrue(compras[3].toString().contains("Fecha: 10/02/2025"));   // the latest purchase first, paid in dollars
        assertTrue(compras[3].toString().contains("[USD] 6.62"));
        assertTrue(compras[4].toString().contains("Fecha: 15/01/2025"));   // the next one, in soles, shows no dollars
        assertFalse(compras[4].toString().contains("USD"));
        precio.performClick();
        // Item 2 is "Historial: 28.90", and picking it writes that price into the row's price
        // button.
        dialogItem(2);
        assertEquals("28.90", precio.getText().toString());

        shadowOf(arts).clickMenuItem(R.id.buscarArticuloPorCodigo);
        // After switching the search to article codes, "2" finds the single FIERRO article.
        buscarArticulo(arts, "2", "FIERRO");
        clickRow(list, 0);
        assertEquals("2", text(arts, R.id.tv_contadorseleccionados));
        precio = row(list, 0).findViewById(R.id.bt_ba_prec);
        // "." and "0" are both refused with the same toast, while "46" is accepted and shown with
        // two decimals as "46.00".
        otroPrecio(precio, ".");
        assertEquals("Ingrese un precio válido.", ShadowToast.getTextOfLatestToast());
        otroPrecio(precio, "0");
        assertEquals("Ingrese un precio válido.", ShadowToast.getTextOfLatestToast());
        otroPrecio(precio, "46");
        assertEquals("46.00", precio.getText().toString());

        // Unselecting all hides the quantity bar and clears the selection, so sending gives the
        // "Seleccione artículos." toast again.
        tap(arts, R.id.bt_unsel_ba);
        assertEquals(View.GONE, arts.findViewById(R.id.ly_cantidad).getVisibility());
        tap(arts, R.id.btEnviarSelecArt);
        assertEquals("Seleccione artículos.", ShadowToast.getTextOfLatestToast());
    }

    /** A seller whose permission 1 is not authorized is offered no purchase cost in either price dialog. */
    @Test
    public void purchaseCostHiddenWithoutTheAuthorization() {
        HomeActivity home = login("vendedor2", "1234");
        sync(home, R.id.bt_sincro_rut, R.id.bt_sincro_cli, R.id.bt_sincro_art);
        // The wait holds until the synced authorization row for this user, permission 1, has
        // estado 0, so the price dialogs below are built after the sync has stored it.
        waitFor(() -> count("autorizacion where idusuario = 4 and idpermiso = 1 and estado = 0") == 1);
        CotizacionActivity cot = nuevaCotizacion(home, "comercial");
        shadowOf(cot).clickMenuItem(R.id.menuAddArticulo);
        BuscarArticuloActivity arts = next(cot);
        ListView list = buscarArticulo(arts, "cemento tipo", "CEMENTO");
        clickRow(list, 0);
        row(list, 0).findViewById(R.id.bt_ba_prec).performClick();
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        tap(arts, R.id.btEnviarSelecArt);
        SeleccionArticuloActivity sel = next(arts);
        row(sel.findViewById(R.id.lv_artSelec), 0).findViewById(R.id.bt_sa_prec).performClick();
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void quantitiesAndConfirm() {
        HomeActivity home = login("vendedor", "1234");
        sync(home, R.id.bt_sincro_rut, R.id.bt_sincro_cli, R.id.bt_sincro_art);
        // Cement, clavo and fierro are ticked and the quantities screen opens; its rows start in
        // name order.
        SeleccionArticuloActivity sel = seleccion(nuevaCotizacion(home, "tornillo"), "cemento", "clavo", "fierro");
        ListView list = sel.findViewById(R.id.lv_artSelec);
        // With no quantity typed, adding is refused with a toast.
        tap(sel, R.id.btAgregarArts);
        assertEquals("Debe ingresar cantidad de al menos 1 articulo", ShadowToast.getTextOfLatestToast());
        otroPrecio(row(list, 0).findViewById(R.id.bt_sa_prec), ".");
        assertEquals("Ingrese un precio válido.", ShadowToast.getTextOfLatestToast());

        // Cement gets 10 and fierro 5; clavo is left empty and is the article discarded later.
        quantity(list, 0, "10");
        quantity(list, 2, "5");
        ImageButton orden = sel.findViewById(R.id.bt_order);
        // The first tap orders by quantity ascending, giving CLAVO (empty), FIERRO (5), CEMENTO
        // (10); the second tap returns to name order.
        tap(sel, R.id.bt_order);
        assertEquals(R.drawable.order_c_asc, shadowOf(orden.getDrawable()).getCreatedFromResId());
        assertEquals(Arrays.asList("CLAVO", "FIERRO", "CEMENTO"), primeras(list));
        tap(sel, R.id.bt_order);
        assertEquals(R.drawable.order_n_asc, shadowOf(orden.getDrawable()).getCreatedFromResId());
        assertEquals(Arrays.asList("CEMENTO", "CLAVO", "FIERRO"), primeras(list));

        tap(sel, R.id.btAgregarArts);
        // The dialog counts the one article with no quantity (clavo) as discarded; accepting adds
        // the other two.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("1 Artículo(s) serán descartados"));
        accept();
        assertEquals("Artículos agregados a la cesta.", ShadowToast.getTextOfLatestToast());
        CotizacionActivity cot = lineas(next(sel));
        ListView lineas = cot.findViewById(R.id.detallePedidoListView);
        // The amounts are quantity times price: 10 × 28.50 = 285.00 and 5 × 43.50 = 217.50, so the
        // total is 502.50.
        assertEquals(Arrays.asList("1 - CEMENTO PORTLAND TIPO I 42.5 KG", "10.00", "BOLSA", "S/. 28.50", "S/. 285.00"),
                fila(lineas, 0));
        assertEquals(Arrays.asList("2 - FIERRO CORRUGADO 1/2 X 9 M", "5.00", "VARILLA", "S/. 43.50", "S/. 217.50"),
                fila(lineas, 1));
        assertEquals("S/. 502.50", text(cot, R.id.totalPedidoCliente));

        ((Switch) cot.findViewById(R.id.sw_enviarsist_ct)).setChecked(true);
        tap(cot, R.id.confirmarPedidoButton);
        assertEquals("Cotización almacenada correctamente", ShadowToast.getTextOfLatestToast());
        assertTrue(cot.isFinishing());
        assertEquals(1, count("cotizacion where marcaenvio = 1"));
        tap(home, R.id.mbt_listactz);
        // The quotation list then holds that one quotation with the same total.
        ListView cotizaciones = next(home).findViewById(R.id.lvCotizaciones);
        assertEquals(1, cotizaciones.getAdapter().getCount());
        assertEquals("S/. 502.50", text(row(cotizaciones, 0), R.id.tx_sc_totprec));
    }

    @Test
    public void removeLinesAndCancel() {
        HomeActivity home = login("vendedor", "1234");
        sync(home, R.id.bt_sincro_rut, R.id.bt_sincro_cli, R.id.bt_sincro_art);
        // The quotation holds cement 10 and fierro 5, two lines totalling 502.50.
        CotizacionActivity cot = cotizacion(home, "tornillo", "cemento", "10", "fierro", "5");
        ListView lineas = cot.findViewById(R.id.detallePedidoListView);
        // The id of the quotation in progress is read while its screen is open, for the storage
        // checks after deletion.
        int id = idCotizacion(cot);
        contextItem(lineas, 1, 1);
        accept();
        assertEquals("Artículo eliminado con éxito", ShadowToast.getTextOfLatestToast());
        assertEquals(1, lineas.getAdapter().getCount());
        assertEquals("S/. 285.00", text(cot, R.id.totalPedidoCliente));
        // Deleting the last line takes two confirmations: one for the line, then one for the whole
        // quotation, which finishes the screen and removes the stored quotation.
        contextItem(lineas, 0, 1);
        accept();
        assertEquals("Se eliminará permanentemente la cotización en curso. ¿Desea continuar?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        accept();
        assertTrue(cot.isFinishing());
        assertTrue(PedidoCTR.getPedidosByIds(app(), String.valueOf(id)).isEmpty());

        cot = cotizacion(home, "tornillo", "clavo", "3");
        id = idCotizacion(cot);
        // The menu's remove item deletes the quotation after one confirmation.
        shadowOf(cot).clickMenuItem(R.id.menuRemovePedido);
        accept();
        assertEquals("Cotización eliminada correctamente.", ShadowToast.getTextOfLatestToast());
        assertTrue(cot.isFinishing());
        assertTrue(PedidoCTR.getPedidosByIds(app(), String.valueOf(id)).isEmpty());

        cot = cotizacion(home, "tornillo", "clavo", "3");
        id = idCotizacion(cot);
        // Back on a screen with lines asks first; accepting discards the quotation from storage
        // too.
        cot.onBackPressed();
        accept();
        assertTrue(cot.isFinishing());
        assertTrue(PedidoCTR.getPedidosByIds(app(), String.valueOf(id)).isEmpty());
    }

    @Test
    public void editALine() {
        HomeActivity home = login("vendedor", "1234");
        sync(home, R.id.bt_sincro_rut, R.id.bt_sincro_cli, R.id.bt_sincro_art);
        CotizacionActivity cot = cotizacion(home, "tornillo", "cemento", "10");
        contextItem(cot.findViewById(R.id.detallePedidoListView), 0, 0);
        // Editing a line closes the quotation screen; the edit screen shows the stored price as
        // "28.5" and the quantity as "10.00".
        AgregarArticuloPedidoActivity editar = next(cot);
        assertTrue(cot.isFinishing());
        assertEquals("Guardar", text(editar, R.id.agregarArticuloButton));
        assertEquals("28.5", text(editar, R.id.articuloPrecioUnitarioEditText));
        assertEquals("10.00", text(editar, R.id.articuloCantidadPedidaEditText));
        // 20 is below cement's cost of 24.50, so saving is refused.
        type(editar, R.id.articuloPrecioUnitarioEditText, "20");
        tap(editar, R.id.agregarArticuloButton);
        assertEquals("El precio de venta es menor al costo.", ShadowToast.getTextOfLatestToast());
        type(editar, R.id.articuloPrecioUnitarioEditText, "30");
        // A quantity of 0 is refused before anything is saved.
        type(editar, R.id.articuloCantidadPedidaEditText, "0");
        tap(editar, R.id.agregarArticuloButton);
        assertEquals("La cantidad pedida debe ser mayor a cero.", ShadowToast.getTextOfLatestToast());
        // 4.125 is accepted: the line shows "4.12", but the amount 4.125 × 30 = 123.75 shows that
        // the full quantity is used.
        type(editar, R.id.articuloCantidadPedidaEditText, "4.125");
        tap(editar, R.id.agregarArticuloButton);
        assertEquals("El artículo fue modificado correctamente.", ShadowToast.getTextOfLatestToast());
        assertTrue(editar.isFinishing());
        CotizacionActivity otra = lineas(next(editar));
        assertEquals(Arrays.asList("1 - CEMENTO PORTLAND TIPO I 42.5 KG", "4.12", "BOLSA", "S/. 30.00", "S/. 123.75"),
                fila(otra.findViewById(R.id.detallePedidoListView), 0));
        assertEquals("S/. 123.75", text(otra, R.id.totalPedidoCliente));

        // the price alone changed keeps the quantity's three decimals
        contextItem(otra.findViewById(R.id.detallePedidoListView), 0, 0);
        editar = next(otra);
        assertEquals("4.125", text(editar, R.id.articuloCantidadPedidaEditText));
        type(editar, R.id.articuloPrecioUnitarioEditText, "31");
        tap(editar, R.id.agregarArticuloButton);
        assertEquals(1, count("cot_detalle where cantidad = 4.125 and precio = 31"));
    }

    /**
     * In a stored new quotation, an article unticked in the search leaves it, and no other quotation;
     * one sent again changes its line.
     */
    @Test
    public void addingArticlesAgainChangesTheLines() {
        HomeActivity home = login("vendedor", "1234");
        sync(home, R.id.bt_sincro_rut, R.id.bt_sincro_cli, R.id.bt_sincro_art);
        // The first quotation is stored with cement 1 and clavo 1; its id is kept to check later
        // that its lines are unchanged.
        CotizacionActivity first = cotizacion(home, "comercial", "cemento", "1", "clavo", "1");
        int id = idCotizacion(first);
        // the address picked stays picked after editing the client
        Spinner direcciones = first.findViewById(R.id.sp_direcciones_cl);
        // Address position 2 must survive a trip to the client edit screen and back.
        direcciones.setSelection(2);
        tap(first, R.id.bt_ct_editcli);
        back(next(first));
        assertEquals(2, direcciones.getSelectedItemPosition());
        tap(first, R.id.confirmarPedidoButton);
        CotizacionActivity cot = cotizacion(home, "tornillo", "cemento", "10", "clavo", "2");
        shadowOf(cot).clickMenuItem(R.id.menuAddArticulo);
        BuscarArticuloActivity arts = next(cot);
        // The article search opens with the current quotation's two lines already counted as
        // ticked.
        assertEquals("2", text(arts, R.id.tv_contadorseleccionados));
        // Tapping clavo again unticks it, so the quantities screen lists only CEMENTO.
        clickRow(buscarArticulo(arts, "clavo", "CLAVO"), 0);
        tap(arts, R.id.btEnviarSelecArt);
        SeleccionArticuloActivity sel = next(arts);
        ListView list = sel.findViewById(R.id.lv_artSelec);
        assertEquals(Arrays.asList("CEMENTO"), primeras(list));
        // Cement set to 3 replaces its line (3 × 28.50 = 85.50) and clavo leaves the quotation,
        // while the first quotation keeps both of its detail rows.
        quantity(list, 0, "3");
        tap(sel, R.id.btAgregarArts);
        ListView lineas = lineas(next(sel)).findViewById(R.id.detallePedidoListView);
        assertEquals(1, lineas.getAdapter().getCount());
        assertEquals(2, count("cot_detalle where idcotizacion = " + id));
        assertEquals(Arrays.asList("1 - CEMENTO PORTLAND TIPO I 42.5 KG", "3.00", "BOLSA", "S/. 28.50", "S/. 85.50"),
                fila(lineas, 0));
    }

    /** Home's "nueva cotización", the client that the text finds tapped: its quotation screen. */
    private CotizacionActivity nuevaCotizacion(Activity home, String cliente) {
        tap(home, R.id.mbt_nuevactz);
        BuscarClientesActivity buscar = next(home);
        ListView list = buscar.findViewById(R.id.resultadosClientesListView);
        search(buscar, R.id.search, cliente);
        // The search text must match exactly one client, so row 0 is that client; text matching
        // several would keep the wait from succeeding.
        waitFor(() -> clientes(list).size() == 1);
        clickRow(list, 0);
        return next(buscar);
    }

    /** Searches the articles for the text; returns the result list once it shows the one article of that first word. */
    private ListView buscarArticulo(BuscarArticuloActivity arts, String text, String primera) {
        ListView list = arts.findViewById(R.id.resultadosArticulosListView);
        search(arts, R.id.searchArticulos, text);
        // The result must be a single article whose description starts with the expected word plus
        // a space, so results left over from an earlier search don't satisfy the wait.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1
                && ((Articulo) list.getAdapter().getItem(0)).getDescripcion().startsWith(primera + " "));
        return list;
    }

    /** "Agregar artículo", the articles that the texts find ticked, "enviar": the quantities screen. */
    private SeleccionArticuloActivity seleccion(CotizacionActivity cot, String... articulos) {
        shadowOf(cot).clickMenuItem(R.id.menuAddArticulo);
        BuscarArticuloActivity arts = next(cot);
        for (String articulo : articulos) {
            // Each search text in upper case is the expected first word, e.g. "cemento" waits for
            // a "CEMENTO ..." result, whose row 0 is then ticked.
            clickRow(buscarArticulo(arts, articulo, articulo.toUpperCase()), 0);
        }
        tap(arts, R.id.btEnviarSelecArt);
        return next(arts);
    }

    /** A new quotation for the client, stored with the articles and quantities given in pairs. */
    private CotizacionActivity cotizacion(Activity home, String cliente, String... articulosYCantidades) {
        // Arguments alternate article and quantity, e.g. ("cemento", "10", "fierro", "5") gives
        // articles [cemento, fierro]; integer division drops an odd trailing value.
        String[] articulos = new String[articulosYCantidades.length / 2];
        for (int i = 0; i < articulos.length; i++) {
            articulos[i] = articulosYCantidades[2 * i];
        }
        SeleccionArticuloActivity sel = seleccion(nuevaCotizacion(home, cliente), articulos);
        ListView list = sel.findViewById(R.id.lv_artSelec);
        // The quantities screen may order rows differently from the arguments, so each quantity
        // goes to the row found by the article's first word.
        List<String> filas = primeras(list);
        for (int i = 0; i < articulos.length; i++) {
            quantity(list, filas.indexOf(articulos[i].toUpperCase()), articulosYCantidades[2 * i + 1]);
        }
        tap(sel, R.id.btAgregarArts);
        return lineas(next(sel));
    }

    /** The quotation screen once its lines are loaded. */
    private CotizacionActivity lineas(CotizacionActivity cot) {
        ListView lineas = cot.findViewById(R.id.detallePedidoListView);
        // The adapter is set once the lines finish loading, which is when callers start reading
        // rows.
        waitFor(() -> lineas.getAdapter() != null);
        return cot;
    }

    private int idCotizacion(Activity a) {
        // The in-progress quotation id is kept in these preferences; 0 is returned when the key is
        // absent.
        return a.getSharedPreferences("prefPedidoEnCurso", 0).getInt("idcotizacion", 0);
    }

    /** "Otro Precio" from the row's price button, the price typed and accepted. */
    private void otroPrecio(TextView precio, String valor) {
        precio.performClick();
        AlertDialog precios = ShadowAlertDialog.getLatestAlertDialog();
        // The last item of the price dialog is "Otro Precio", which opens a dialog whose view is
        // the EditText for the price.
        dialogItem(shadowOf(precios).getItems().length - 1);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(valor);
        accept();
    }

    /** Types in the action bar's search box (the SearchView carries its menu item's id) and submits. */
    private void search(Activity a, int item, String text) {
        ((SearchView) a.findViewById(item)).setQuery(text, true);
    }

    /** The texts of a quotation line: description, quantity, unit, unit price, amount. */
    private List<String> fila(ListView lineas, int position) {
        // The five texts are read in a fixed order, so tests compare whole lines as lists.
        View row = row(lineas, position);
        List<String> textos = new ArrayList<>();
        for (int id : new int[] {R.id.itemArticuloDescTextView, R.id.itemCantidadPedidaTextView,
                R.id.itemUnidadMedidaTextView, R.id.itemPrecioUnitarioTextView, R.id.itemImporteTextView}) {
            textos.add(text(row, id));
        }
        return textos;
    }

    /** The first word of each selected article's description, in the order shown. */
    private List<String> primeras(ListView list) {
        List<String> palabras = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only the first space-separated word is kept, e.g. "CEMENTO PORTLAND TIPO I 42.5 KG"
            // gives "CEMENTO".
            palabras.add(text(row(list, i), R.id.tx_sa_desc).split(" ")[0]);
        }
        return palabras;
    }

    private static List<String> clientes(ListView list) {
        List<String> nombres = new ArrayList<>();
        // A list with no adapter yet yields an empty list rather than failing, so waitFor can keep
        // polling it.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            nombres.add(((Cliente) list.getAdapter().getItem(i)).getNombres());
        }
        return nombres;
    }

    private void assertClientes(ListView list, String... nombres) {
        List<String> want = Arrays.asList(nombres);
        try {
            // If the wait times out, the same comparison is repeated with assertEquals, so the
            // failure reports the expected and actual names.
            waitFor(() -> want.equals(clientes(list)));
        } catch (AssertionError e) {
            assertEquals(want, clientes(list));
        }
    }
}
