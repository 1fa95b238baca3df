/*
 * Exercises each button of the sync screen as the seller. A tap requests data from the local
 * server, stores it, and shows a total and a sync date beside the button. The home field keeps the
 * first login so that a test can reopen the sync screen, or reach the client form, from that same
 * Home activity. Work that finishes after the total appears, such as addresses, purchase history
 * and ubigeo, is awaited with waitFor or waitToast on its own toast or rows.
 */
package com.norvovio.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvovio.localstorage.ClienteCTR;
import com.norvovio.localstorage.HistorialCTR;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.WebServiceStandIn;

public class SyncJobsTest extends AppTestBase {

    /**
     * Text shown in place of a date until a section has synced.
     */
    private static final String NO_SYNC = "No sincronizado";

    private Activity home;

    /** Logs in and opens the sync screen from home. */
    private Activity syncro() {
        // JUnit creates a new instance for each test, so home starts null and the login happens
        // once per test.
        if (home == null) {
            home = login("vendedor", "1234");
        }
        return syncScreen(home);
    }

    /** Syncs with a button of the sync screen (waiting for all it requests) and checks the total shown beside it. */
    private void syncTotal(Activity a, int button, int total, String expected) {
        syncTap(a, button);
        assertEquals(expected, text(a, total));
    }

    @Test
    public void clientsAreReplacedWithTheServersAndTheirAddressesStored() {
        Activity s = syncro();
        assertEquals("0", text(s, R.id.tx_total_cl));
        assertEquals(NO_SYNC, text(s, R.id.tx_fhsincro_cl));
        // Seven clients come from the server data; client 1 has two addresses and client 4 has
        // one, and these may be stored after the total shows, hence the poll.
        syncTotal(s, R.id.bt_sincro_cli, R.id.tx_total_cl, "7");
        assertNotEquals(NO_SYNC, text(s, R.id.tx_fhsincro_cl));
        waitFor(() -> ClienteCTR.getAdressByClient(app(), 1).size() == 2);
        assertEquals(1, ClienteCTR.getAdressByClient(app(), 4).size());
        // a second sync replaces the clients rather than adding them again
        syncTap(s, R.id.bt_sincro_cli);
        assertEquals("7", text(s, R.id.tx_total_cl));
        assertEquals(7, ClienteCTR.getCountClient(app()));
    }

    @Test
    public void cashBoxesAreStored() {
        Activity s = syncro();
        syncTotal(s, R.id.bt_sincro_caja, R.id.tx_total_caja, "2");
        assertNotEquals(NO_SYNC, text(s, R.id.tx_fhsincro_caja));
    }

    @Test
    public void articlesAreReplacedAndPurchaseHistoryStored() {
        Activity s = syncro();
        // Purchase history is stored after the article sync and announced by its own toast;
        // article 1 has two history rows.
        syncTotal(s, R.id.bt_sincro_art, R.id.tx_total_art, "5");
        assertNotEquals(NO_SYNC, text(s, R.id.tx_fhsincro_art));
        waitFor(() -> ShadowToast.showedToast("Historial de compra almacenado correctamente"));
        assertEquals(2, HistorialCTR.getHistorialCompraByArticulo(app(), 1).size());
    }

    @Test
    public void routesAndUbigeoAreStoredAndDistrictsOfferedInTheClientForm() {
        Activity s = syncro();
        syncTotal(s, R.id.bt_sincro_rut, R.id.tx_total_rut, "3");
        assertNotEquals(NO_SYNC, text(s, R.id.tx_fhsincro_rut));
        // The route sync also brings the ubigeo list; after that, the new-client form's district
        // field offers 7 entries, with "LIMA - LIMA - ATE" at position 1.
        waitFor(() -> ShadowToast.showedToast("Ubigeos agregados localmente."));
        back(s);
        tap(home, R.id.mbt_nuevocl);
        Activity form = next(home);
        ListAdapter districts = ((AutoCompleteTextView) form.findViewById(R.id.ac_cl_ubigeo)).getAdapter();
        assertEquals(7, districts.getCount());
        assertEquals("LIMA - LIMA - ATE", districts.getItem(1).toString());
    }

    @Test
    public void priceHistoryOfRouteOneIsStored() {
        Activity s = syncro();
        // Route one's price history has 5 rows, and that total is shown in tvInfoTel3.
        syncTotal(s, R.id.bt_sincro_his, R.id.tvInfoTel3, "5");
        assertNotEquals(NO_SYNC, text(s, R.id.tx_fh_sincro_hist));
    }

    @Test
    public void aRefusedSessionShowsTheErrorAndKeepsTheStoredData() {
        Activity s = syncro();
        syncTotal(s, R.id.bt_sincro_cli, R.id.tx_total_cl, "7");
        waitFor(() -> ClienteCTR.getAdressByClient(app(), 1).size() == 2);
        syncTotal(s, R.id.bt_sincro_his, R.id.tvInfoTel3, "5");
        // a restarted server knows no earlier session
        server.stop(0);
        server = WebServiceStandIn.start(port, "stubs/data.json");
        String refused = "Sesión no válida. Inicie sesión nuevamente.";
        tap(s, R.id.bt_sincro_cli);
        // Each button puts its own prefix before the refusal text; the routes message has no
        // newline before it, and the ubigeo error comes without the refusal text.
        waitToast("Error al sincronizar los clientes.\n" + refused);
        tap(s, R.id.bt_sincro_caja);
        waitToast("Error al obtener las cajas.\n" + refused);
        tap(s, R.id.bt_sincro_art);
        waitFor(() -> ShadowToast.showedToast("Error al sincronizar los artículos.\n" + refused)
                && ShadowToast.showedToast("Error al sincronizar historial de compra.\n" + refused));
        tap(s, R.id.bt_sincro_rut);
        waitFor(() -> ShadowToast.showedToast("Error al sincronizar las rutas." + refused)
                && ShadowToast.showedToast("Error al obtener el ubigeo."));
        tap(s, R.id.bt_sincro_his);
        waitToast(refused);
        // After all the refusals, the totals and stored rows are still those of the earlier syncs,
        // so a refused sync deletes nothing.
        assertEquals("7", text(s, R.id.tx_total_cl));
        assertEquals("5", text(s, R.id.tvInfoTel3));
        assertEquals(7, ClienteCTR.getCountClient(app()));
        assertEquals(5, HistorialCTR.getCountHistorial(app()));
        assertEquals(2, ClienteCTR.getAdressByClient(app(), 1).size());
    }

    @Test
    public void perRouteHistoryScreenFetchesEachRoutesHistory() {
        Activity s = syncro();
        // The route sync comes first so that the per-route screen has three routes to list.
        syncTotal(s, R.id.bt_sincro_rut, R.id.tx_total_rut, "3");
        syncTotal(s, R.id.bt_sincro_cli, R.id.tx_total_cl, "7");
        tap(s, R.id.bt_sincro_histruta);
        Activity h = next(s);
        ListView list = h.findViewById(R.id.lv_histo);
        // Runs pending work so that the list's rows exist before they are counted.
        idle();
        assertEquals(3, list.getChildCount());
        TextView total = list.getChildAt(1).findViewById(R.id.tx_it_tothist);
        TextView date = list.getChildAt(1).findViewById(R.id.tvInfoStatus);
        assertEquals("RUTA 2 - ATE", text(list.getChildAt(1), R.id.tx_it_numruta).trim());
        assertEquals("0", total.getText().toString());
        assertEquals("No Sincronizado", date.getText().toString());
        // Syncing route 2 alone stores its single history row and replaces the not-synced text
        // with a date.
        list.getChildAt(1).findViewById(R.id.bt_ith_syncro).performClick();
        waitFor(() -> "1".equals(total.getText().toString()));
        assertNotEquals("No Sincronizado", date.getText().toString());
        assertEquals("Historial almacenado correctamente", ShadowToast.getTextOfLatestToast());

        // another route's history leaves route 2's in place
        View first = list.getChildAt(0);
        first.findViewById(R.id.bt_ith_syncro).performClick();
        waitFor(() -> "5".equals(text(first, R.id.tx_it_tothist)));
        back(h);
        tap(s, R.id.bt_sincro_histruta);
        ListView again = next(s).findViewById(R.id.lv_histo);
        idle();
        assertEquals("1", text(again.getChildAt(1), R.id.tx_it_tothist));
    }

    @Test
    public void aClientNotYetSentSurvivesAClientSync() {
        Activity s = syncro();
        syncTotal(s, R.id.bt_sincro_rut, R.id.tx_total_rut, "3");
        back(s);
        tap(home, R.id.mbt_nuevocl);
        Activity form = next(home);
        type(form, R.id.txRuc, "20102030401");
        type(form, R.id.txNomb, "CONSTRUCTORA PACHACAMAC S.A.C.");
        ((Spinner) form.findViewById(R.id.spRutaSele)).setSelection(1);
        tap(form, R.id.btGuard_cli);
        assertEquals("Cliente registrado correctamente.", ShadowToast.getTextOfLatestToast());
        back(form);
        s = syncro();
        // The sync screen counts the unsent client, so the total is 1 before and 8 after: the
        // server's 7 plus the local one, which is still counted for sending.
        assertEquals("1", text(s, R.id.tx_total_cl));
        syncTotal(s, R.id.bt_sincro_cli, R.id.tx_total_cl, "8");
        assertEquals(1, ClienteCTR.getCountClientForSyncro(app()));
    }

    @Test
    public void withoutNetworkOrServerNothingIsStored() {
        Activity s = syncro();
        // With the network reported off, the tap stops at once with a toast; with the network on
        // but the server stopped, the request fails with the (SR) message. In neither case do the
        // total or the date change.
        online(false);
        tap(s, R.id.bt_sincro_cli);
        assertEquals("No existe una conexión a internet", ShadowToast.getTextOfLatestToast());
        online(true);
        server.stop(0);
        tap(s, R.id.bt_sincro_cli);
        waitToast("Error al sincronizar los clientes (SR).");
        assertEquals("0", text(s, R.id.tx_total_cl));
        assertEquals(NO_SYNC, text(s, R.id.tx_fhsincro_cl));
    }
}
