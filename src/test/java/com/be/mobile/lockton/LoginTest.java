package com.be.mobile.lockton;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.be.mobile.lockton.DataBase.DataBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void server() {
        Screens.server();
    }

    /** L3: log in, every module of the sync stored, terms, accept the privacy notice, home. */
    @Test
    public void logsInThroughPrivacyToHome() {
        LocktonActivity home = Screens.home("ACME", "ana-ruiz", "Clave123");
        assertEquals("Ana Ruiz Paz", ((TextView) home.findViewById(R.id.LV_WELCOMENAME)).getText().toString());
        assertEquals(2, new DataBase(home).GetData("Table3x").length());
    }
}
