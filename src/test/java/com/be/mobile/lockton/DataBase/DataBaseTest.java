/*
 * Checks, inside a Robolectric application context, that eraseData empties a synced table while a
 * row in the per-user policy table survives with its fields intact.
 */
package com.be.mobile.lockton.DataBase;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataBaseTest {

    /** A resync (eraseData) empties the synced tables but keeps the personal policies the user added. */
    @Test
    public void eraseDataKeepsPersonalPolicies() throws Exception {
        DataBase db = new DataBase(RuntimeEnvironment.getApplication());
        // updater and tablas2021 are called in this order before any Add, as the database setup
        // the test needs before writing rows.
        db.updater();
        db.tablas2021();
        ContentValues synced = new ContentValues();
        synced.put("NombreDocumento", "Póliza GMM");
        db.Add("Table5x", synced);
        ContentValues mine = new ContentValues();
        mine.put("NombreDocumento", "Auto");
        mine.put("iduser", 7);
        int id = db.Add("Table5xuser", mine);
        // The returned id 1 shows the personal row is the first row of its table in this fresh
        // database.
        assertEquals(1, id);

        db.eraseData();

        assertEquals(0, db.GetData("Table5x").length());
        JSONArray kept = db.GetDatabyCondition("Table5xuser", "iduser=7");
        assertEquals(1, kept.length());
        assertEquals("Auto", kept.getJSONObject(0).getString("NombreDocumento"));
        // The test never puts tipotimeline, so the value read back comes from the read path naming
        // the row's table.
        assertEquals("Table5xuser", kept.getJSONObject(0).getString("tipotimeline"));
    }
}
