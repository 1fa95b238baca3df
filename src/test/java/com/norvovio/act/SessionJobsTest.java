/*
 * Drives the login screen, the Home menu and the SQL console through the AppTestBase helpers,
 * talking to the local web service at `port`. Each test starts from launch() or login(...), then
 * types into and taps views. It then asserts on the latest toast, on the next activity, on the
 * stored session or on row counts in the local database. The sql helper seeds and inspects tables
 * through the app's own console and requires an "OK" toast each time. Tests that insert rows
 * therefore rely on the console being visible for the admin user.
 */
package com.norvovio.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvovio.localstorage.controller_db;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Issue 4: server setting, login, home, logout, export and import, SQL console. */
public class SessionJobsTest extends AppTestBase {

    @Test
    public void nextLoginGoesToTheSavedAddress() throws Exception {
        // Binding to port 0 takes a free ephemeral port, and closing the socket at the end of the
        // try leaves nothing listening there, so a login aimed at it cannot connect.
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // The saved address points at the closed port, so even the valid credentials typed below
        // end in the connection error toast rather than a wrong-password one.
        Activity login = configure(launch(), closed);
        type(login, R.id.txusuario, "admin");
        type(login, R.id.txpass, "1234");
        tap(login, R.id.btlogin);
        waitToast("Error al iniciar sesión");

        // Saving again without a port points the app back at the test server; the username and
        // password typed above are still in their fields, so tapping login alone must now reach
        // Home.
        configure(login);
        tap(login, R.id.btlogin);
        assertTrue(next(login) instanceof HomeActivity);
    }

    @Test
    public void logIn() {
        Activity login = configure(launch());
        // With both fields empty the form refuses on its own, before any request is made.
        tap(login, R.id.btlogin);
        assertEquals("Ingrese datos de sesión", ShadowToast.getTextOfLatestToast());
        type(login, R.id.txusuario, "admin");
        type(login, R.id.txpass, "0000");
        tap(login, R.id.btlogin);
        // A wrong password keeps the login screen open and stores no session.
        waitToast("Usuario o clave incorrectos.");
        assertFalse(login.isFinishing());
        assertFalse(controller_db.isSesionStart(app()));

        type(login, R.id.txpass, "1234");
        tap(login, R.id.btlogin);
        Activity home = next(login);
        assertTrue(home instanceof HomeActivity);
        assertTrue(controller_db.isSesionStart(app()));
        assertEquals("admin", controller_db.getUserCurrent(app()).getAlias());
        // The permission row may be written after Home appears, so the check polls until row 1
        // exists instead of asserting once.
        waitFor(() -> count("permiso where idpermiso = 1 and descripcion = 'VER PRECIO DE COMPRA'") == 1);
        // Home shows the alias in upper case, so "admin" becomes "ADMIN", next to the user's full
        // name.
        assertEquals("ADMIN", text(home, R.id.tx_user));
        assertEquals("ANA MARIA QUISPE", text(home, R.id.tx_usernom));
        assertEquals("v3.2.8", text(home, R.id.lb_versname));
        // The user-management button is visible for admin; the seller test below expects it GONE.
        assertEquals(View.VISIBLE, home.findViewById(R.id.mbt_gestuser).getVisibility());

        // With a session already stored, launching again finishes the login screen at once and
        // forwards to Home.
        Activity again = launch();
        assertTrue(again.isFinishing());
        assertTrue(next(again) instanceof HomeActivity);
    }

    @Test
    public void sellersHomeChecksStatusAndAuthorizations() throws Exception {
        // A seller sees neither user management nor the SQL console, and the authorization row for
        // user 2 and permission 1 is stored with estado 1.
        Activity home = login("vendedor", "1234");
        assertEquals(View.GONE, home.findViewById(R.id.mbt_gestuser).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.txt_query).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.bt_execute).getVisibility());
        waitFor(() -> count("autorizacion where idusuario = 2 and idpermiso = 1 and estado = 1") == 1);

        // After the change on the server, reopening the app lands on Home because the session is
        // stored; Home must then show the denied toast, go back to Login and clear both the
        // session flag and the current user.
        denyAccessOfSeller();
        Activity reopened = next(launch());
        waitFor(() -> ShadowToast.showedToast("Su acceso ha sido denegado. Comuníquese con el administrador."));
        assertTrue(next(reopened) instanceof LoginActivity);
        assertFalse(controller_db.isSesionStart(app()));
        assertNull(controller_db.getUserCurrent(app()));
    }

    @Test
    public void logOut() {
        Activity home = login("admin", "1234");
        // The exit item finishes Home, opens Login and clears the stored session and user.
        homeOption(home, R.id.it_mh_salir);
        assertTrue(home.isFinishing());
        assertTrue(next(home) instanceof LoginActivity);
        assertFalse(controller_db.isSesionStart(app()));
        assertNull(controller_db.getUserCurrent(app()));
    }

    @Test
    public void exportAndImportQuotations() throws Exception {
        Activity home = login("admin", "1234");
        // On empty tables both export and import report that there is no data.
        homeOption(home, R.id.it_mh_exportar);
        assertEquals("No se encontraron datos para exportar.", ShadowToast.getTextOfLatestToast());
        homeOption(home, R.id.it_mh_importar);
        assertEquals("No se encontraron datos para importar.", ShadowToast.getTextOfLatestToast());

        // The seeded quotation is the first row, so it gets id 1, and the detail row below refers
        // to it through idcotizacion = 1.
        sql(home, "insert into cotizacion (idcliente, nombres, fechaemision, idempleado, sincronizado, condicion, "
                + "comprobante, comp_porcentaje, observacion, idcondicion, tipo) "
                + "values (5, 'CLIENTE UNO', '2024-05-02', 1, 0, 'CONTADO', 1, 0, 'nota', 1, 0)");
        sql(home, "insert into cot_detalle (idcotizacion, idarticulo, idunidad, costo, precio, cantidad, confirmado, "
                + "idpresentacion) values (1, 10, 1, 2.5, 3.5, 4, 0, 7)");
        homeOption(home, R.id.it_mh_exportar);
        assertEquals("Exportación exitosa", ShadowToast.getTextOfLatestToast());
        // Export writes semicolon-separated files into gh_backup under the app's external files
        // directory; the detail line carries the inserted values, with the quantity 4 printed as
        // 4.0.
        File dir = new File(app().getExternalFilesDir(null), "gh_backup");
        File header = new File(dir, "datacotiz.txt");
        File lines = new File(dir, "datadetcotiz.txt");
        assertTrue(new String(Files.readAllBytes(header.toPath()), StandardCharsets.UTF_8).startsWith("1;5;CLIENTE UNO;2024-05-02;"));
        assertTrue(new String(Files.readAllBytes(lines.toPath()), StandardCharsets.UTF_8).startsWith("1;1;10;1;2.5;3.5;4.0;0;7"));

        // Emptying both tables lets the import be checked by counts: exactly one quotation and one
        // joined detail row must come back, and a successful import deletes both files.
        sql(home, "delete from cotizacion");
        sql(home, "delete from cot_detalle");
        homeOption(home, R.id.it_mh_importar);
        assertEquals("Importación exitosa (1 cotizaciones).\nSe eliminó el archivo importado.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("cotizacion where idcliente = 5 and nombres = 'CLIENTE UNO' and observacion = 'nota'"));
        // The join proves that the imported detail points at the re-created quotation, whatever id
        // that quotation now has.
        assertEquals(1, count("cot_detalle d join cotizacion c on c.idcotizacion = d.idcotizacion "
                + "where d.idarticulo = 10 and d.precio = 3.5 and d.cantidad = 4 and d.idpresentacion = 7"));
        assertFalse(header.exists());
        assertFalse(lines.exists());
    }

    /** An import whose rows the database does not keep says so and keeps the backup files. */
    @Test
    public void importThatIsNotSavedSaysSo() throws Exception {
        Activity home = login("admin", "1234");
        sql(home, "insert into cotizacion (idcliente, nombres, fechaemision, idempleado, sincronizado, condicion, "
                + "comprobante, comp_porcentaje, observacion, idcondicion, tipo) "
                + "values (5, 'CLIENTE UNO', '2024-05-02', 1, 0, 'CONTADO', 1, 0, 'nota', 1, 0)");
        sql(home, "insert into cot_detalle (idcotizacion, idarticulo, idunidad, costo, precio, cantidad, confirmado, "
                + "idpresentacion) values (1, 10, 1, 2.5, 3.5, 4, 0, 7)");
        homeOption(home, R.id.it_mh_exportar);
        File dir = new File(app().getExternalFilesDir(null), "gh_backup");

        // a line skipped by the database is not saved
        sql(home, "create trigger sin_detalle before insert on cot_detalle begin select raise(ignore); end");
        homeOption(home, R.id.it_mh_importar);
        assertEquals("Error al importar.", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(dir, "datacotiz.txt").exists());
        assertTrue(new File(dir, "datadetcotiz.txt").exists());

        // a line refused by the database stops the import
        sql(home, "drop trigger sin_detalle");
        // The first trigger is dropped because SQLite refuses a second trigger with the same name;
        // raise(abort, ...) makes the insert fail with an error, and the import must again fail
        // and leave the files in place.
        sql(home, "create trigger sin_detalle before insert on cot_detalle begin select raise(abort, 'sin espacio'); end");
        homeOption(home, R.id.it_mh_importar);
        assertEquals("Error al importar.", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(dir, "datacotiz.txt").exists());
        assertTrue(new File(dir, "datadetcotiz.txt").exists());
    }

    @Test
    public void sqlConsoleRunsWhatIsTyped() {
        Activity home = login("admin", "1234");
        // Inserting route 7 through the console and then counting it proves that the typed
        // statement reached the local database.
        sql(home, "insert into ruta values (7, 'NORTE', 1, null)");
        assertEquals(1, count("ruta where idruta = 7 and nombre = 'NORTE'"));

        // Input made only of spaces is ignored: tapping execute shows no toast, so the toast count
        // must stay the same.
        int toasts = ShadowToast.shownToastCount();
        type(home, R.id.txt_query, "  ");
        tap(home, R.id.bt_execute);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /** Types a statement into Home's SQL console and runs it. */
    private void sql(Activity home, String statement) {
        // Every statement, including deletes and DDL, must answer with an "OK" toast, so a
        // statement that fails here fails the calling test.
        type(home, R.id.txt_query, statement);
        tap(home, R.id.bt_execute);
        assertEquals("OK", ShadowToast.getTextOfLatestToast());
    }

    /** The administrator denies the seller's access from another device. */
    private void denyAccessOfSeller() throws Exception {
        // Logs in as admin through the REST API to get a token, then posts upaccess with estado 0
        // for employee 2, apart from the session the app holds.
        String token = post("usuario/login", "{\"alias\":\"admin\",\"clave\":\"1234\"}").get("token").getAsString();
        post("usuario/upaccess", "{\"token\":\"" + token + "\",\"idempleado\":2,\"estado\":0}");
    }

    private JsonObject post(String op, String json) throws Exception {
        // setDoOutput makes HttpURLConnection send a POST carrying the JSON body, and the response
        // is parsed as one JSON object; an error status makes getInputStream throw, which fails
        // the test.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/ghws_v33/rest/" + op).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }
}
