/*
 * Tests the administrator's employee screens: the employees list, an employee's access screen with
 * its access switch and permission switches, and how saving changes the stored authorizations.
 * employees logs in as admin and waits until the list and the authorization and permission rows
 * are loaded. open taps a row and returns the access screen it starts. count is given a table and
 * condition, so each save is also confirmed against stored rows.
 */
package com.norvovio.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;

import com.norvovio.bean.Usuario;
import com.norvovio.localstorage.controller_db;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Issue 10: employees' access and permissions, as an administrator. */
public class EmployeesJobsTest extends AppTestBase {

    @Test
    public void employeesList() {
        Activity employees = employees();
        ListView lv = employees.findViewById(R.id.lv_emplo);
        // The list holds 4 employees; the status icon shows for the admin in row 0 and is gone for
        // the blocked user in row 2, whose permission 1 is stored with estado 0 while user 2 holds
        // it with estado 1.
        assertEquals(4, lv.getAdapter().getCount());
        View admin = row(lv, 0);
        assertEquals("ANA MARIA QUISPE ROJAS", text(admin, R.id.it_lb_em_nomb));
        assertEquals("admin", text(admin, R.id.it_lb_em_alias));
        assertEquals(View.VISIBLE, admin.findViewById(R.id.it_iv_em_stat).getVisibility());
        assertEquals("bloqueado", text(row(lv, 2), R.id.it_lb_em_alias));
        assertEquals(View.GONE, row(lv, 2).findViewById(R.id.it_iv_em_stat).getVisibility());
        assertEquals(1, count("autorizacion where idusuario = 2 and idpermiso = 1 and estado = 1"));
        assertEquals(1, count("autorizacion where idusuario = 3 and idpermiso = 1 and estado = 0"));
    }

    @Test
    public void accessAndPermissions() {
        Activity home = login("vendedor", "1234");
        // The seller's user is kept before logging out, so that seller's session can be rebuilt on
        // this device later.
        Usuario seller = controller_db.getUserCurrent(app());
        homeOption(home, R.id.it_mh_salir);

        Activity employees = employees();
        ListView lv = employees.findViewById(R.id.lv_emplo);
        Activity access = open(lv, 1);
        assertEquals("MENDOZA PAREDES CARLOS", text(access, R.id.tx_us_nomb));
        assertEquals("Acceso Autorizado", text(access, R.id.tx_us_stsac));
        assertTrue(((Switch) access.findViewById(R.id.sw_us_newests)).isChecked());
        ListView permisos = access.findViewById(R.id.lv_us_permisos);
        View permiso = row(permisos, 0);
        assertEquals("VER PRECIO DE COMPRA", text(permiso, R.id.sw_pm_autorizar));
        assertTrue(((Switch) permiso.findViewById(R.id.sw_pm_autorizar)).isChecked());
        // Tapping the first permission row turns its switch off, and saving finishes the access
        // screen.
        clickRow(permisos, 0);
        tap(access, R.id.bt_us_save);
        waitToast("Autorizaciones registradas correctamente.");
        assertTrue(access.isFinishing());

        // The adapter is compared by reference: a new one proves the list reloaded on return, and
        // the count proves the permission was stored with estado 0.
        ListAdapter before = lv.getAdapter();
        back(access);
        waitFor(() -> lv.getAdapter() != before
                && count("autorizacion where idusuario = 2 and idpermiso = 1 and estado = 0") == 1);
        access = open(lv, 1);
        permisos = access.findViewById(R.id.lv_us_permisos);
        assertFalse(((Switch) row(permisos, 0).findViewById(R.id.sw_pm_autorizar)).isChecked());
        // Turning the access switch off and saving denies the seller access.
        tap(access, R.id.sw_us_newests);
        tap(access, R.id.bt_us_save);
        waitToast("Acceso de vendedor denegado.");
        assertTrue(access.isFinishing());

        // The seller's device still holds the session it had before.
        controller_db.cleanInfo(app());
        // Clearing stored info and inserting a session and the kept user put the device back in
        // the seller's logged-in state; on launch, Home reports the denied access, moves to
        // LoginActivity and ends the session.
        controller_db.insertSesion(app());
        controller_db.insertUsuario(app(), seller);
        Activity sellersHome = next(launch());
        waitFor(() -> ShadowToast.showedToast("Su acceso ha sido denegado. Comuníquese con el administrador."));
        assertTrue(next(sellersHome) instanceof LoginActivity);
        assertFalse(controller_db.isSesionStart(app()));
    }

    @Test
    public void grantingAccessSendsStateAndPermissions() {
        Activity employees = employees();
        ListView lv = employees.findViewById(R.id.lv_emplo);
        Activity access = open(lv, 2);
        assertEquals("Acceso Denegado", text(access, R.id.tx_us_stsac));
        // Turning access on for the blocked user and granting its first permission must show both
        // toasts, in whichever order they come; on return row 2's status icon is visible.
        tap(access, R.id.sw_us_newests);
        ListView permisos = access.findViewById(R.id.lv_us_permisos);
        clickRow(permisos, 0);
        tap(access, R.id.bt_us_save);
        waitFor(() -> ShadowToast.showedToast("Acceso de bloqueado autorizado.")
                && ShadowToast.showedToast("Autorizaciones registradas correctamente."));
        assertTrue(access.isFinishing());

        ListAdapter before = lv.getAdapter();
        back(access);
        waitFor(() -> lv.getAdapter() != before
                && count("autorizacion where idusuario = 3 and idpermiso = 1 and estado = 1") == 1);
        assertEquals(View.VISIBLE, row(lv, 2).findViewById(R.id.it_iv_em_stat).getVisibility());
    }

    /** Logs in as the administrator and opens the employees list once it and the authorizations are loaded. */
    private Activity employees() {
        Activity home = login("admin", "1234");
        tap(home, R.id.mbt_gestuser);
        Activity employees = next(home);
        ListView lv = employees.findViewById(R.id.lv_emplo);
        // 3 authorization rows and 1 permission row must be stored before the list is used.
        waitFor(() -> lv.getAdapter() != null && count("autorizacion") == 3 && count("permiso") == 1);
        return employees;
    }

    /** Taps an employee of the list and opens the access screen. */
    private Activity open(ListView lv, int position) {
        clickRow(lv, position);
        // The access screen is started from the list's activity, taken from the ListView's
        // context.
        return next((Activity) lv.getContext());
    }
}
