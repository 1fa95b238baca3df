/*
 * Exercises the deposit flow as the seller after syncing clients and cash boxes: checking and
 * saving a new deposit, then listing, viewing, editing, deleting and sending saved deposits, and
 * refusing a repeated operation number. The form is filled through pickClient, which swaps the
 * form for the new one that the client search starts, and through pickCaja, which picks a bank
 * account on the spinner and fills its fields. Results are checked on screen, by toast and in the
 * rows DepositoCTR returns.
 */
package com.norvovio.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvovio.bean.Deposito;
import com.norvovio.localstorage.DepositoCTR;
import com.norvovio.util.DatePickerFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class DepositJobsTest extends AppTestBase {

    @Test
    public void newDepositIsCheckedSavedAndTheFormCleared() {
        Activity home = syncedHome();
        tap(home, R.id.mbt_nuevodpst);
        Activity form = next(home);

        // An empty save reports the client and the bank by toast and the operation number and
        // amount as field errors, but on this first attempt it reports no missing date.
        tap(form, R.id.bt_dp_guardar);
        assertTrue(ShadowToast.showedToast("Seleccione el cliente."));
        assertTrue(ShadowToast.showedToast("Seleccione entidad bancaria."));
        assertFalse(ShadowToast.showedToast("Seleccione fecha del deposito."));
        assertEquals("Ingrese número de la operación.", error(form, R.id.et_dp_nrooperacion));
        assertEquals("Ingrese monto de la operación.", error(form, R.id.et_dp_monto));
        // A lone dot and a zero are both refused as amounts, with the same error.
        keys(form, R.id.et_dp_monto, ".");
        tap(form, R.id.bt_dp_guardar);
        assertEquals("Ingrese monto válido.", error(form, R.id.et_dp_monto));
        keys(form, R.id.et_dp_monto, "0");
        tap(form, R.id.bt_dp_guardar);
        assertEquals("Ingrese monto válido.", error(form, R.id.et_dp_monto));

        // pickClient returns a new form, so form must be reassigned or later lookups would hit the
        // finished one.
        form = pickClient(form, "TORNILLO");
        assertEquals("20603456786", text(form, R.id.tv_dp_ndoc));
        assertEquals("[2] FERRETERIA EL TORNILLO E.I.R.L.", text(form, R.id.tv_dp_infocli));

        // Account position 2 fills the bank, account, interbank and agent code fields from the
        // synced cash box.
        pickCaja(form, 2);
        assertEquals("BBVA CTA CTE SOLES", text(form, R.id.et_dp_entbancaria));
        assertEquals("0011-0123-0100045678", text(form, R.id.et_dp_ctarec));
        assertEquals("01112300010004567812", text(form, R.id.et_dp_cci));
        assertEquals("778899", text(form, R.id.et_dp_codagente));

        // Tapping the date field shows a DatePickerFragment tagged datePicker; the picker's month
        // is zero-based, so month 2 and day 5 come back as 05/03 in day/month/year order.
        tap(form, R.id.et_dp_fechaope);
        assertTrue(form.getFragmentManager().findFragmentByTag("datePicker") instanceof DatePickerFragment);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2025, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("05/03/2025", text(form, R.id.et_dp_fechaope));

        // Typed key by key, 12345678901.999 keeps only 10 integer digits and 2 decimals, giving
        // 1234567890.99.
        keys(form, R.id.et_dp_monto, "12345678901.999");
        assertEquals("1234567890.99", text(form, R.id.et_dp_monto));
        keys(form, R.id.et_dp_monto, "250.5");
        // Moving focus into the field and then out of it formats 250.5 as 250.50.
        form.findViewById(R.id.et_dp_monto).requestFocus();
        form.findViewById(R.id.et_dp_observa).requestFocus();
        assertEquals("250.50", text(form, R.id.et_dp_monto));
        type(form, R.id.et_dp_nrooperacion, "OP-1001");
        type(form, R.id.et_dp_observa, "abono");
        tap(form, R.id.bt_dp_guardar);

        assertEquals("Depósito registrado correctamente.", ShadowToast.getTextOfLatestToast());
        // The form stays open after a new deposit; the stored row keeps client id 2 and amount
        // 250.5, and the client, date, operation, amount and bank spinner are reset.
        assertFalse(form.isFinishing());
        ArrayList<Deposito> saved = DepositoCTR.getAllDepositos(app());
        assertEquals(1, saved.size());
        Deposito d = saved.get(0);
        assertEquals(2, d.getIdCliente());
        assertEquals("05/03/2025", d.getFecha());
        assertEquals("BBVA CTA CTE SOLES", d.getEntidadBancaria());
        assertEquals("OP-1001", d.getNroOperacion());
        assertEquals(250.5, d.getMontoDeposito(), 0);
        assertEquals("abono", d.getObservacion());
        assertEquals("[Datos del Cliente]", text(form, R.id.tv_dp_infocli));
        assertEquals("", text(form, R.id.et_dp_fechaope));
        assertEquals("", text(form, R.id.et_dp_nrooperacion));
        assertEquals("", text(form, R.id.et_dp_monto));
        assertEquals(0, ((Spinner) form.findViewById(R.id.sp_dp_banco)).getSelectedItemPosition());

        // Toasts are reset so this check sees only the new save: with the form cleared, an empty
        // date is now reported.
        ShadowToast.reset();
        tap(form, R.id.bt_dp_guardar);
        assertTrue(ShadowToast.showedToast("Seleccione fecha del deposito."));

        // the next deposit, typed without picking a client, is not stored for the previous one
        pickCaja(form, 2);
        // The date is typed straight into the field here; the client cleared by the last save is
        // what blocks this save, so 1 deposit stays stored.
        type(form, R.id.et_dp_fechaope, "06/03/2025");
        type(form, R.id.et_dp_nrooperacion, "OP-1002");
        keys(form, R.id.et_dp_monto, "80");
        ShadowToast.reset();
        tap(form, R.id.bt_dp_guardar);
        assertTrue(ShadowToast.showedToast("Seleccione el cliente."));
        assertEquals(1, DepositoCTR.getAllDepositos(app()).size());
    }

    @Test
    public void depositListShowsEditsAndDeletes() {
        Activity screen = depositList("OP-1001", "100");
        ListView list = screen.findViewById(R.id.lvDepositos);
        View row = row(list, 0);
        assertEquals("FERRETERIA EL TORNILLO E.I.R.L.", text(row, R.id.tv_it_nombres));
        assertEquals("20603456786", text(row, R.id.tv_it_nrodoc));
        // Rows show the name, the document and the amount with two decimals, 100 as 100.00.
        assertEquals("100.00", text(row, R.id.tv_it_monto));

        // Tapping a row and the Ver context item both open the same details dialog, where the
        // amount carries the S/. prefix.
        clickRow(list, 0);
        View data = shownDeposit();
        assertEquals("FERRETERIA EL TORNILLO E.I.R.L.", text(data, R.id.tv_dd_cliente));
        assertEquals("BBVA CTA CTE SOLES", text(data, R.id.tv_dd_banco));
        assertEquals("0011-0123-0100045678", text(data, R.id.tv_dd_ctarec));
        assertEquals("01112300010004567812", text(data, R.id.tv_dd_cci));
        assertEquals("778899", text(data, R.id.tv_dd_codagente));
        assertEquals("OP-1001", text(data, R.id.tv_dd_nroope));
        assertEquals("S/.100.00", text(data, R.id.tv_dd_monto));
        contextItem(list, 0, "Ver");
        assertEquals("OP-1001", text(shownDeposit(), R.id.tv_dd_nroope));

        // Editar opens the form filled in, with the account spinner back at position 2; saving an
        // edit finishes the form, unlike a new deposit, and the list shows 150.00 once it is back
        // in front.
        contextItem(list, 0, "Editar");
        Activity edit = next(screen);
        assertEquals("[2] FERRETERIA EL TORNILLO E.I.R.L.", text(edit, R.id.tv_dp_infocli));
        assertEquals("OP-1001", text(edit, R.id.et_dp_nrooperacion));
        assertEquals("100.00", text(edit, R.id.et_dp_monto));
        assertEquals(2, ((Spinner) edit.findViewById(R.id.sp_dp_banco)).getSelectedItemPosition());
        keys(edit, R.id.et_dp_monto, "150");
        tap(edit, R.id.bt_dp_guardar);
        assertEquals("Se guardaron los cambios del depósito.", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        back(edit);
        assertEquals("150.00", text(row(list, 0), R.id.tv_it_monto));

        // Eliminar asks for confirmation; after accepting, the list is empty and its empty message
        // is shown.
        contextItem(list, 0, "Eliminar");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Desea eliminar permanentemente el depósito?", shadowOf(confirm).getMessage().toString());
        accept();
        assertEquals("El depósito se eliminó correctamente.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(screen.findViewById(R.id.tv_ld_msje).isShown());
    }

    @Test
    public void sendPostsTheDepositWithItsClientAndDropsItLocally() {
        ListView list = depositList("OP-2002", "80").findViewById(R.id.lvDepositos);
        // The reset makes waitToast wait for the toast of this send, not the one with the same
        // text left by saving the deposit.
        ShadowToast.reset();
        row(list, 0).findViewById(R.id.bt_it_enviar).performClick();
        waitToast("Depósito registrado correctamente.");
        // A successful send removes the deposit from the list and from storage.
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(DepositoCTR.getAllDepositos(app()).isEmpty());
    }

    @Test
    public void anOperationNumberAlreadyRegisteredIsRefused() {
        Activity home = syncedHome();
        saveDeposit(home, "OP-1001", "100");
        tap(home, R.id.mbt_nuevodpst);
        Activity form = pickClient(next(home), "TORNILLO");
        pickCaja(form, 1);
        type(form, R.id.et_dp_nrooperacion, "OP-1001");
        keys(form, R.id.et_dp_monto, "20");
        tap(form, R.id.bt_dp_guardar);
        // An operation number already stored makes the save fail; the form keeps the number and
        // storage still holds 1 deposit.
        assertEquals("Error al guardar depósito", ShadowToast.getTextOfLatestToast());
        assertEquals("OP-1001", text(form, R.id.et_dp_nrooperacion));
        assertEquals(1, DepositoCTR.getAllDepositos(app()).size());
    }

    @Test
    public void aDepositThatCannotBeSentStaysInTheList() {
        ListView list = depositList("OP-2002", "80").findViewById(R.id.lvDepositos);
        // Offline, the send stops at once with a toast; with the connection back but the server
        // stopped, it fails with a connection error, and the deposit stays in the list and in
        // storage.
        online(false);
        row(list, 0).findViewById(R.id.bt_it_enviar).performClick();
        assertEquals("No tiene acceso a internet para realizar la operación", ShadowToast.getTextOfLatestToast());

        online(true);
        server.stop(0);
        row(list, 0).findViewById(R.id.bt_it_enviar).performClick();
        waitToast("Error de conexion.");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, DepositoCTR.getAllDepositos(app()).size());
    }

    /** Logs in as the seller and syncs clients and cash boxes through the sync screen. */
    private Activity syncedHome() {
        Activity home = login("vendedor", "1234");
        sync(home, R.id.bt_sincro_cli, R.id.bt_sincro_caja);
        return home;
    }

    /** Home's deposit list, with one deposit saved through the form. */
    private Activity depositList(String operacion, String monto) {
        Activity home = syncedHome();
        saveDeposit(home, operacion, monto);
        tap(home, R.id.mbt_listadpst);
        // next(home) is the list screen opened from Home, already holding the saved deposit.
        return next(home);
    }

    /** Opens the client search from the deposit form, finds one client and taps it. */
    private Activity pickClient(Activity form, String search) {
        tap(form, R.id.bt_dp_buscliente);
        // The form finishes as soon as the search opens, and the search receives accion 3; tapping
        // the first match starts a fresh deposit form, which is returned.
        assertTrue(form.isFinishing());
        Activity finder = next(form);
        assertEquals(3, finder.getIntent().getIntExtra("accion", -1));
        type(finder, R.id.txSearch_cl, search);
        ListView list = finder.findViewById(R.id.lvClientes);
        clickRow(list, 0);
        return next(finder);
    }

    /** Registers a deposit for client 2 on the second bank account through the form, dated today. */
    private void saveDeposit(Activity home, String operacion, String monto) {
        tap(home, R.id.mbt_nuevodpst);
        Activity form = pickClient(next(home), "TORNILLO");
        pickCaja(form, 2);
        type(form, R.id.et_dp_nrooperacion, operacion);
        keys(form, R.id.et_dp_monto, monto);
        tap(form, R.id.bt_dp_guardar);
        assertEquals("Depósito registrado correctamente.", ShadowToast.getTextOfLatestToast());
        back(form);
    }

    /** Long-presses a row and picks the context menu item with that title. */
    private void contextItem(ListView list, int position, String title) {
        longPress(list, position);
        ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Menu titles are CharSequence, so each is turned into a String before being compared,
            // and dialogItem is called on the matching index.
            if (title.equals(((MenuItem) items.getItem(i)).getTitle().toString())) {
                dialogItem(i);
            }
        }
    }

    /** The deposit data shown in the latest dialog. */
    private View shownDeposit() {
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Datos del Depósito", shadowOf(info).getTitle().toString());
        // The details are the first item of the dialog's list; its view is built from the adapter
        // so its text fields can be read.
        return info.getListView().getAdapter().getView(0, null, info.getListView());
    }

    /**
     * Selects a bank account by spinner position; idle lets the selection listener run so the
     * account fields are filled before they are read.
     */
    private void pickCaja(Activity form, int position) {
        ((Spinner) form.findViewById(R.id.sp_dp_banco)).setSelection(position);
        idle();
    }

    /** Types key by key, so the field's input filters judge each key. */
    private void keys(Activity a, int id, String text) {
        EditText field = a.findViewById(id);
        // Clearing first makes each call replace the amount instead of adding to it, and appending
        // one character at a time lets the filters refuse single keys, as with 12345678901.999.
        field.getText().clear();
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    /**
     * Returns the field's error as a String, or null when there is none, so it can be compared
     * with assertEquals.
     */
    private String error(Activity a, int id) {
        CharSequence e = ((TextView) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }
}
