/*
 * Checks the first screen and the server setting: a fresh launch shows the login form, and
 * configure(...) makes util's URL_WS point at the local server's port. An empty address is
 * refused, and the URL keeps its default.
 */
package com.norvovio.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norvovio.util.util;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestBase {

    @Test
    public void appStartsOnTheLoginForm() {
        Activity login = launch();
        assertTrue(login instanceof LoginActivity);
        assertTrue(login.findViewById(R.id.txusuario).isShown());
        assertTrue(login.findViewById(R.id.txpass).isShown());
        assertTrue(login.findViewById(R.id.btlogin).isShown());
        assertTrue(login.findViewById(R.id.bt_config_open).isShown());
    }

    @Test
    public void savedServerSettingIsWhereTheAppConnects() {
        configure(launch());
        // URL_WS is read from a util newly built on the app context, so it reflects what the
        // setting saved.
        assertEquals("http://127.0.0.1:" + port + "/ghws_v33/rest/", new util(app()).URL_WS);
    }

    @Test
    public void emptySettingIsRefused() {
        Activity login = launch();
        tap(login, R.id.bt_config_open);
        Activity config = next(login);
        // Clearing the address and saving must keep the config screen open and leave the default
        // address untouched.
        type(config, R.id.txDirIP, "");
        tap(config, R.id.bt_save_conf);
        assertEquals("Debe completar todos los campos", ShadowToast.getTextOfLatestToast());
        assertFalse(config.isFinishing());
        assertEquals("http://www.tienda.example:8080/ghws_v33/rest/", new util(app()).URL_WS);
    }
}
