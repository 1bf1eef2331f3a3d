/*
 * Exercises the static helpers of the loyalty program, card-issuance and transaction-count tables,
 * plus the last-transaction table, using the Robolectric application context. Each test opens a
 * table with new ...(app).open() before calling its static methods. Most lookups answer with
 * "|"-joined strings or cursors, and unknown keys give a marker string instead of null. The last
 * tests read back History options and App's file helpers: missing, empty, renamed and 3000-byte
 * files.
 */
package com.zalnetor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.database.LastTransactionUpdateTable;
import com.lantavel.loyaltyapp.loyalty_database.tables.Issuance;
import com.lantavel.loyaltyapp.loyalty_database.tables.ProgramDefination;
import com.lantavel.loyaltyapp.loyalty_database.tables.TransactionCount;
import com.lib.App;
import com.lib.History;
import com.lib.MediaPlayerManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The loyalty tables, the last-transaction table, and the stored options and files of com.lib. */
public class StoredDataTest extends AppTest {

    /**
     * Shared context for every table and helper in this class.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void loyaltyProgramCardAndTransactionCountReadBack() {
        new ProgramDefination(app).open();
        // The insert returns the row id, which checkUsername looks up. Its reply joins code, visit
        // count, value and name with "|", so the value 50f comes back as "50".
        long id = ProgramDefination.insertProgramDefination("P1", "Coffee", 3, 50f, "2026-01-01", "2026-12-31", "12");
        assertEquals("P1|3|50|Coffee", ProgramDefination.checkUsername(String.valueOf(id)));
        assertEquals("P1|Coffee", ProgramDefination.getProType("Coffee"));
        // Program details are found by the last insert argument, "12", the same key later used for
        // the transaction counts.
        Cursor program = ProgramDefination.getProgramDetail(null, "12");
        assertTrue(program.moveToFirst());
        assertEquals("2026-12-31", program.getString(program.getColumnIndex(ProgramDefination.KEY_TODATE)));
        program.close();

        new Issuance(app).open();
        // Issues a card under program P1; checkCard then answers with that program code.
        assertTrue(Issuance.insertIssuance("Asha Rao", "6070001234", "P1", 0, 0, "Y") > 0);
        assertEquals("P1", Issuance.checkCard("6070001234"));
        // One row is updated. Visits and value read back as "1|50", and getProType prefixes them
        // with the program code.
        assertEquals(1, Issuance.insertVisitValue(1, 50, "6070001234"));
        assertEquals("1|50", Issuance.getAllVisitValue("6070001234"));
        assertEquals("P1|1|50", Issuance.getProType("6070001234"));

        new TransactionCount(app).open();
        TransactionCount.insertProgramDefination(1, 0, "12");
        // After the insert, updating key "12" changes one row. Column 0 read as an int and column
        // 1 read as a string both give 1.
        assertEquals(1, TransactionCount.updateTransactionRecord(1, "12"));
        Cursor counts = TransactionCount.getParticular(null, "12");
        assertTrue(counts.moveToFirst());
        assertEquals(1, counts.getInt(0));
        assertEquals("1", counts.getString(1));
        counts.close();
    }

    @Test
    public void unknownProgramsAndCardsAreReportedNotChanged() {
        new ProgramDefination(app).open();
        // Unknown ids give the "NOT EXISTS" marker or an empty cursor, not null.
        assertEquals("NOT EXISTS", ProgramDefination.checkUsername("99"));
        assertEquals(0, ProgramDefination.checkProgramCode("99").getCount());
        new Issuance(app).open();
        assertEquals("NOT EXISTS", Issuance.checkCard("6070009999"));
        // Adding value to an unknown card updates 0 rows. An issuance with a null name is refused
        // with -1.
        assertEquals(0, Issuance.insertValue(10, "6070009999"));
        assertEquals(-1, Issuance.insertIssuance(null, "6070009999", "P1", 0, 0, "Y"));
        new TransactionCount(app).open();
        assertEquals(0, TransactionCount.updateCardRecord(2, "99"));
    }

    @Test
    public void lastTransactionRowIsFoundByItsTerminalAndUpdatedInPlace() {
        LastTransactionUpdateTable table = new LastTransactionUpdateTable(app).open();
        // This table's marker is "NOT EXIST", without the S used by the loyalty tables. Once the
        // row is inserted, the terminal ID itself is returned.
        assertEquals("NOT EXIST", LastTransactionUpdateTable.getSinlgeEntry("10000002"));
        table.insertEntry("10000002", "rrn", "email", "ph_num", "SALE", "10.00", "Test Merchant Two",
                "card_no", "auth_code", "card_name", "100000000000002", "Timeout");
        assertEquals("10000002", LastTransactionUpdateTable.getSinlgeEntry("10000002"));
        // Updating the same terminal replaces the status. The direct query proves there is still a
        // single row, now "Approved".
        table.updateEntry("10000002", "rrn", "email", "ph_num", "SALE", "10.00", "Test Merchant Two",
                "card_no", "auth_code", "card_name", "100000000000002", "Approved");
        Cursor rows = table.getDatabaseInstance().query("LAST_TRANSACTION", new String[] {"transaction_status"},
                null, null, null, null, null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("Approved", rows.getString(0));
        rows.close();
    }

    @Test
    public void historyOptionsAndAppFilesReadBackAsWritten() {
        // Show-exit reads true before anything has been written.
        assertTrue(History.getShowExit(app));
        History.setShowExit(app, false);
        History.setOption(app, 2, true);
        History.setConnectionType(app, History.WIFI);
        History.setIP(app, "127.0.0.1");
        History.setPort(app, "8080");
        assertFalse(History.getShowExit(app));
        assertTrue(History.getOption(app, 2, false));
        // Option 3 was never set, so the default passed in, false, comes back.
        assertFalse(History.getOption(app, 3, false));
        assertEquals(History.WIFI, History.getConnectionType(app));
        assertEquals("127.0.0.1", History.getIP(app));
        assertEquals("8080", History.getPort(app));

        // A missing file reads as null, not as an empty array.
        assertFalse(App.isFileExist(app, "keys.bin"));
        assertNull(App.readFile(app, "keys.bin"));
        assertTrue(App.writeFile(app, "keys.bin", new byte[] {1, 2, 3}));
        assertTrue(App.chageFileName(app, "keys.bin", "keys2.bin"));
        assertArrayEquals(new byte[] {1, 2, 3}, App.readFile(app, "keys2.bin"));
        // Empty and large files must also round-trip exactly. The large one ends in a 7, so a read
        // cut short by buffering would not match.
        assertTrue(App.writeFile(app, "empty.bin", new byte[0]));
        assertArrayEquals(new byte[0], App.readFile(app, "empty.bin"));
        byte[] large = new byte[3000];
        large[2999] = 7;
        assertTrue(App.writeFile(app, "large.bin", large));
        assertArrayEquals(large, App.readFile(app, "large.bin"));
    }

    @Test
    public void aSoundThatIsNotLoadedDoesNotPlay() {
        // No sound is loaded before index 0 is played; the test passes as long as nothing is
        // thrown.
        MediaPlayerManager.init(1);
        MediaPlayerManager.playMusic(0);
    }
}
