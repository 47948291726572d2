/*
 * Robolectric tests that drive DBManager through its public calls and then read the SQLite file
 * back with raw SQL to check what each call left behind. JUnit builds a new test instance for each
 * method, so each test gets its own DBManager on the Robolectric application context. Shared
 * helpers write fixture rows, count rows, fetch a single value and list table names. The launch
 * test goes through MainActivity instead, showing that starting the app alone creates the schema
 * in "mydb". The version tests change the stored version, close, and reopen so the open has to
 * rebuild the tables.
 */
package id.valnetor.pekanbaru.app;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * One test for each job of the app: its start, MainActivity, and the local store DBManager.
 */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    /**
     * Kept in alphabetical order because tables() sorts by name, so one list comparison checks
     * both the names and that exactly five tables exist.
     */
    private static final List<String> TABLES = Arrays.asList(
            "aplikasi", "attendance", "attendanceHarian", "infoPegawai", "jadwalAttendanceHarian");

    private final Context context = RuntimeEnvironment.getApplication();
    private final DBManager store = new DBManager(context);

    @Test
    public void startCreatesTheFiveTablesInMydbUnderTheAppsPackage() {
        // setup() runs the Activity lifecycle through onCreate, which is where MainActivity calls
        // createDB.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("id.valnetor.pekanbaru.app", activity.getPackageName());
        // The file is opened read-only by its path, so this check does not go through DBManager at
        // all.
        assertEquals(TABLES, tables(SQLiteDatabase.openDatabase(
                activity.getDatabasePath("mydb").getPath(), null, SQLiteDatabase.OPEN_READONLY)));
    }

    @Test
    public void createDBRunsOnCreateOnANewDatabase() {
        store.createDB();

        assertEquals(TABLES, tables(store.getReadableDatabase()));
    }

    @Test
    public void openingALowerVersionRecreatesTheTablesEmpty() {
        // Downgrade case; the helper expects the same empty rebuild as the upgrade case below.
        assertReopenedEmptyAt(DBManager.DATABASE_VERSION - 1);
    }

    @Test
    public void openingAHigherVersionRecreatesTheTablesEmpty() {
        assertReopenedEmptyAt(DBManager.DATABASE_VERSION + 1);
    }

    @Test
    public void insertAplikasiKeepsOneRowWithIdOne() {
        // Concatenating with spaces turns the row into one comparable string; the expected values
        // show true stored as 1 and false as 0.
        String aplikasi = "select id||' '||domain||' '||domainBC||' '||maintenance from aplikasi";
        store.insertAplikasi("https://a", "https://bc", true);
        assertEquals("1 https://a https://bc 1", row(aplikasi));

        // A second call is expected to replace the row rather than add one, keeping the count at 1
        // and id at 1.
        store.insertAplikasi("https://b", "https://bc2", false);
        assertEquals(1, rows("aplikasi"));
        assertEquals("1 https://b https://bc2 0", row(aplikasi));
    }

    @Test
    public void insertInfoPegawaiUpdatesAKnownNipAndInsertsANewOne() {
        store.insertInfoPegawai("198001", "Andi", "5", 1, 2, "Dinas", 100, 0.5, 101.4, "pagi");
        // Same nip with every other column changed, so the expected string proves each column was
        // overwritten.
        store.insertInfoPegawai("198001", "Andi Saputra", "6", 3, 4, "Badan", 200, 0.6, 101.5, "malam");
        assertEquals(1, rows("infoPegawai"));
        assertEquals("Andi Saputra 6 3 4 Badan 200 0.6 101.5 malam", row("select nama||' '||hariKerja||' '||jadwal||' '||opd||' '||namaOpd||' '||radius||' '||lat||' '||lon||' '||shift from infoPegawai where nip=?", "198001"));

        pegawai("198002");
        assertEquals(2, rows("infoPegawai"));
    }

    @Test
    public void countPersonCountsTheEmployees() {
        pegawai("198001");
        pegawai("198002");

        assertEquals(2, store.countPerson());
    }

    @Test
    public void deletePersonRemovesOnlyThatNip() {
        pegawai("198001");
        pegawai("198002");

        // deletePerson is expected to return the count of removed rows: 1 for a match, 0 for an
        // unknown nip.
        assertEquals(Integer.valueOf(1), store.deletePerson("198001"));
        assertEquals("198002", row("select nip from infoPegawai"));
        assertEquals(Integer.valueOf(0), store.deletePerson("199999"));
        assertEquals(1, store.countPerson());
    }

    @Test
    public void clearDBRemovesEveryEmployee() {
        pegawai("198001");
        pegawai("198002");

        // clearDB is expected to return 0 even though two rows go, so its result is not a
        // deleted-row count.
        assertEquals(Integer.valueOf(0), store.clearDB());
        assertEquals(0, store.countPerson());
    }

    @Test
    public void insertjadwalAttendanceUpdatesAKnownHariAndInsertsANewOne() {
        store.insertjadwalAttendance("Senin", "07:30", "08:00", "16:00", "16:30");
        store.insertjadwalAttendance("Senin", "07:00", "07:30", "15:30", "16:00");
        assertEquals(1, rows("jadwalAttendanceHarian"));
        assertEquals("07:00 07:30 15:30 16:00", row("select m||' '||ms||' '||p||' '||ps from jadwalAttendanceHarian where hari=?", "Senin"));

        store.insertjadwalAttendance("Selasa", "07:30", "08:00", "16:00", "16:30");
        assertEquals(2, rows("jadwalAttendanceHarian"));
    }

    @Test
    public void clearDBJadwalRemovesEverySchedule() {
        store.insertjadwalAttendance("Senin", "07:30", "08:00", "16:00", "16:30");
        store.insertjadwalAttendance("Selasa", "07:30", "08:00", "16:00", "16:30");

        // As with clearDB, 0 is expected back while both schedules are removed.
        assertEquals(Integer.valueOf(0), store.clearDBJadwal());
        assertEquals(0, rows("jadwalAttendanceHarian"));
    }

    @Test
    public void insertAttendanceUpdatesAKnownIdButLeavesStatus() {
        kegiatan(7, "Apel", "BELUM");
        kegiatan(7, "Rapat", "BERHASIL");

        assertEquals(1, rows("attendance"));
        // The second insert for id 7 changed the activity name but the status stays "BELUM", so an
        // existing row's status is not overwritten.
        assertEquals("Rapat BELUM", row("select kegiatan||' '||status from attendance where idKegiatan=7"));
        kegiatan(8, "Apel", "BELUM");
        assertEquals(2, rows("attendance"));
    }

    @Test
    public void updateAttendanceRecordsBerhasilWithPositionAndOtherStatusAlone() {
        String attendance = "select status||' '||waktuBerhasil||' '||latBerhasil||' '||lonBerhasil from attendance";
        kegiatan(7, "Apel", "BELUM");

        // 0.5 and 101.25 are exact in binary floating point, so comparing their text form is
        // stable.
        store.updateAttendance(7, "BERHASIL", "07:45", 0.5f, 101.25f);
        assertEquals("BERHASIL 07:45 0.5 101.25", row(attendance));
        // A status other than "BERHASIL" changes only status; the time and position from the
        // previous call remain.
        store.updateAttendance(7, "GAGAL", "09:00", 1f, 2f);
        assertEquals("GAGAL 07:45 0.5 101.25", row(attendance));
        // An unknown id adds no row and changes the existing one not at all.
        store.updateAttendance(8, "BERHASIL", "07:50", 1f, 2f);
        assertEquals(1, rows("attendance"));
        assertEquals("GAGAL 07:45 0.5 101.25", row(attendance));
    }

    @Test
    public void deleteAttendanceRemovesOneIdOrEveryRowForZero() {
        kegiatan(7, "Apel", "BELUM");
        kegiatan(8, "Rapat", "BELUM");
        kegiatan(9, "Senam", "BELUM");

        assertEquals(Integer.valueOf(1), store.deleteAttendance("8"));
        assertEquals(2, rows("attendance"));
        // "0" deletes every row; it returns 2 because one of the three was already removed.
        assertEquals(Integer.valueOf(2), store.deleteAttendance("0"));
        assertEquals(0, rows("attendance"));
    }

    /** Leaves "mydb" at the given version with a row in it, then opens it as the app does. */
    private void assertReopenedEmptyAt(int version) {
        // A row is written first so the final zero count shows the reopen dropped the data.
        store.insertAplikasi("https://a", "https://bc", true);
        // setVersion stores the version in the file; closing makes the next DBManager open it
        // fresh and compare it with DATABASE_VERSION.
        store.getWritableDatabase().setVersion(version);
        store.close();

        DBManager reopened = new DBManager(context);
        reopened.createDB();
        assertEquals(TABLES, tables(reopened.getReadableDatabase()));
        // After the rebuild the file is expected back at DATABASE_VERSION.
        assertEquals(DBManager.DATABASE_VERSION, reopened.getReadableDatabase().getVersion());
        assertEquals(0, DatabaseUtils.queryNumEntries(reopened.getReadableDatabase(), "aplikasi"));
    }

    /**
     * Inserts an employee with fixed values so only the nip differs between rows.
     */
    private void pegawai(String nip) {
        store.insertInfoPegawai(nip, "Andi", "5", 1, 2, "Dinas", 100, 0.5, 101.4, "pagi");
    }

    private void kegiatan(int idKegiatan, String kegiatan, String status) {
        // Every fixture row shares the same place, times and position; only id, activity name and
        // status vary.
        store.insertAttendance(idKegiatan, kegiatan, "Kantor", "2026-12-16", "07:00", "07:30", "16:00", "16:30",
                0.5f, 101.25f, 100, "", status, null, null, null);
    }

    private String row(String sql, String... args) {
        // stringForQuery returns the first column of the first row, which is why each query builds
        // a single concatenated column.
        return DatabaseUtils.stringForQuery(store.getReadableDatabase(), sql, args);
    }

    private long rows(String table) {
        return DatabaseUtils.queryNumEntries(store.getReadableDatabase(), table);
    }

    private static List<String> tables(SQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        // android_metadata is left out because Android adds it to every database it opens; the
        // cursor is closed by try-with-resources.
        try (Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name<>'android_metadata' order by name", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }
}
