/*
 * Keeps the app's local SQLite data in five tables: app settings, per-activity attendance, daily
 * attendance, employee info and the daily schedule. Opening the database creates the version-3
 * schema, and any version change drops every table and recreates it empty. Most write methods
 * first query for a row with the given key, then insert a new row if none is found or update the
 * matching rows if one is. The checks and writes are separate statements, not one transaction.
 * Callers may call createDB once to force the file and tables to exist before any reads.
 */
package id.valnetor.pekanbaru.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBManager extends SQLiteOpenHelper {

    private final Context context;
    /**
     * Changing this number makes the next open run onUpgrade or onDowngrade, and both erase all
     * stored rows.
     */
    public static final int DATABASE_VERSION=3;

    public DBManager(Context context) {
        // The constructor only records the file name "mydb" and the version; the file is opened,
        // and onCreate or onUpgrade run, on the first getReadableDatabase or getWritableDatabase
        // call.
        super(context, "mydb", null, DATABASE_VERSION);
        this.context=context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // No table has a primary key or unique constraint, so rows are kept one per key only by
        // the lookups in the insert methods below.
        db.execSQL("create table aplikasi (id integer, domain text, domainBC text, maintenance boolean)");
        // The method here that adds rows to attendance, insertAttendance, keys them by idKegiatan;
        // the success columns (waktuBerhasil, latBerhasil, lonBerhasil) are filled by
        // updateAttendance.
        db.execSQL("create table attendance (idKegiatan integer, kegiatan text, lokasi text, tanggal text, waktuK text, waktuKS text, waktuA text, waktuAS text, lat float, lon float, distance integer, catatan text, status text, waktuBerhasil text, latBerhasil float, lonBerhasil float)");
        db.execSQL("create table attendanceHarian (tanggal text, waktu text, loc text, distance integer, status text)");
        db.execSQL("create table infoPegawai (nip text, nama text, hariKerja text, jadwal integer, opd integer, namaOpd text, radius integer, lat double, lon double, shift text)");
        // One row per weekday name in hari, kept unique by insertjadwalAttendance.
        db.execSQL("create table jadwalAttendanceHarian (hari text, m text, ms text, p text, ps text)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The schema is not migrated: every table is dropped, then onCreate rebuilds the current
        // layout, so cached data must be downloaded again.
        db.execSQL("DROP TABLE IF EXISTS aplikasi");
        db.execSQL("DROP TABLE IF EXISTS attendance");
        db.execSQL("DROP TABLE IF EXISTS attendanceHarian");
        db.execSQL("DROP TABLE IF EXISTS infoPegawai");
        db.execSQL("DROP TABLE IF EXISTS jadwalAttendanceHarian");
        onCreate(db);
    }

    @Override
    public void onDowngrade (SQLiteDatabase db, int oldVersion, int newVersion){
        db.execSQL("DROP TABLE IF EXISTS aplikasi");
        db.execSQL("DROP TABLE IF EXISTS attendance");
        db.execSQL("DROP TABLE IF EXISTS attendanceHarian");
        db.execSQL("DROP TABLE IF EXISTS infoPegawai");
        db.execSQL("DROP TABLE IF EXISTS jadwalAttendanceHarian");
        onCreate(db);
    }

    /**
     * Returns the number of rows removed, so 0 means no employee had that nip.
     */
    public Integer deletePerson(String nip ) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("infoPegawai",
                "nip = ? ",
                new String[] {nip});
    }

    /**
     * Removes every employee row but keeps the table. The return value is always 0 whatever was
     * deleted.
     */
    public Integer clearDB(){
        SQLiteDatabase sql = this.getWritableDatabase();
        sql.execSQL("delete from infoPegawai");

        return 0;
    }

    /**
     * Same as clearDB but for the schedule table, and it also always returns 0.
     */
    public Integer clearDBJadwal(){
        SQLiteDatabase sql = this.getWritableDatabase();
        sql.execSQL("delete from jadwalAttendanceHarian");

        return 0;
    }

    /**
     * Counts by loading the full result set into a cursor; the cursor is closed before returning.
     */
    public int countPerson()
    {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor res =  db.rawQuery( "select * from infoPegawai", null );
        int count=res.getCount();
        res.close();

        return count;
    }

    /**
     * Upsert keyed on hari: a new weekday is inserted, and an existing one has its four time
     * columns overwritten.
     */
    public void insertjadwalAttendance(String hari, String m, String ms, String p, String ps){

        SQLiteDatabase db1 = this.getReadableDatabase();

        Cursor res =  db1.rawQuery( "select * from jadwalAttendanceHarian where  hari=?", new String[] {String.valueOf(hari)} );
        // Closing the cursor in each branch before writing releases the query result in both
        // paths.
        if (res.getCount() <=0){
            res.close();
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            contentValues.put("hari", hari);
            contentValues.put("m", m);
            contentValues.put("ms", ms);
            contentValues.put("p", p);
            contentValues.put("ps", ps);

            db.insert("jadwalAttendanceHarian", null,contentValues);
        }
        else {
            res.close();
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            // hari is left out because it is the match key and stays as stored.
            contentValues. put("m", m);
            contentValues. put("ms", ms);
            contentValues. put("p", p);
            contentValues. put("ps", ps);

            db.update("jadwalAttendanceHarian", contentValues, "hari = ? ",
                    new String[] {hari});

        }
    }

    /**
     * Upsert keyed on nip; when rows match, every row with that nip is updated and nip itself is
     * not rewritten.
     */
    public void insertInfoPegawai(String nip, String nama, String hariKerja, Integer jadwal, Integer opd, String namaOpd, Integer radius, Double lat, Double lon, String shift){

        SQLiteDatabase db1 = this.getReadableDatabase();

        Cursor res =  db1.rawQuery( "select * from infoPegawai where  nip=?", new String[] {String.valueOf(nip)} );
        // On a first sync for this nip all ten columns are written, including nip itself.
        if (res.getCount() <=0){
            res.close();
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            contentValues.put("nip", nip);
            contentValues.put("nama", nama);
            contentValues.put("hariKerja", hariKerja);
            contentValues.put("jadwal", jadwal);
            contentValues.put("opd", opd);
            contentValues.put("namaOpd", namaOpd);
            contentValues.put("radius", radius);
            contentValues.put("lat", lat);
            contentValues.put("lon", lon);
            contentValues.put("shift", shift);

            db.insert("infoPegawai", null,contentValues);
        }
        else {
            res.close();
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            contentValues. put("nama", nama);
            contentValues. put("hariKerja", hariKerja);
            contentValues. put("jadwal", jadwal);
            contentValues. put("opd", opd);
            contentValues. put("namaOpd", namaOpd);
            contentValues. put("radius", radius);
            contentValues. put("lat", lat);
            contentValues. put("lon", lon);
            contentValues. put("shift", shift);

            db.update("infoPegawai", contentValues, "nip = ? ",
                    new String[] {nip});

        }
    }

    /**
     * Upsert keyed on idKegiatan. Inserts write all sixteen columns, but updates leave status
     * unchanged (see the update branch).
     */
    public void insertAttendance(Integer idKegiatan, String kegiatan, String lokasi, String tanggal, String waktuK, String waktuKS, String waktuA, String waktuAS, Float lat, Float lon, Integer distance, String catatan, String status, String waktuBerhasil, Float latBerhasil, Float lonBerhasil){

        SQLiteDatabase db1 = this.getReadableDatabase();

        // The id is built into the SQL text, while the update below passes it as a bound string;
        // both compare against the same integer column.
        Cursor res =  db1.rawQuery( "select * from attendance where  idKegiatan="+ idKegiatan +" ", null );
        if (res.getCount() <=0){
            res.close();
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            contentValues.put("idKegiatan", idKegiatan);
            contentValues.put("kegiatan", kegiatan);
            contentValues.put("lokasi", lokasi);
            contentValues.put("tanggal", tanggal);
            contentValues.put("waktuK", waktuK);
            contentValues.put("waktuKS", waktuKS);
            contentValues.put("waktuA", waktuA);
            contentValues.put("waktuAS", waktuAS);
            contentValues.put("lat", lat);
            contentValues.put("lon", lon);
            contentValues.put("distance", distance);
            contentValues.put("catatan", catatan);
            contentValues.put("status", status);
            contentValues.put("waktuBerhasil", waktuBerhasil);
            contentValues.put("latBerhasil", latBerhasil);
            contentValues.put("lonBerhasil", lonBerhasil);

            db.insert("attendance", null,contentValues);
        }
        else {

            res.close();

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            // status is not put here, so re-sending an activity keeps whatever status the row
            // already has, for example one set by updateAttendance.
            contentValues. put("kegiatan", kegiatan);
            contentValues. put("lokasi", lokasi);
            contentValues. put("tanggal", tanggal);
            contentValues. put("waktuK", waktuK);
            contentValues. put("waktuKS", waktuKS);
            contentValues. put("waktuA", waktuA);
            contentValues. put("waktuAS", waktuAS);
            contentValues. put("lat", lat);
            contentValues. put("lon", lon);
            contentValues. put("distance", distance);
            contentValues. put("catatan", catatan);
            contentValues. put("waktuBerhasil", waktuBerhasil);
            contentValues. put("latBerhasil", latBerhasil);
            contentValues. put("lonBerhasil", lonBerhasil);
            db.update("attendance", contentValues, "idKegiatan = ? ",
                    new String[] {String.valueOf(idKegiatan)});

        }
    }

    /**
     * Does nothing when no attendance row has this idKegiatan. status must be non-null because it
     * is compared with equals.
     */
    public void updateAttendance(Integer idKegiatan, String status, String waktuBerhasil, Float latBerhasil, Float lonBerhasil){

        SQLiteDatabase db1 = this.getReadableDatabase();

        Cursor res =  db1.rawQuery( "select * from attendance where  idKegiatan="+ idKegiatan +" ", null );
        if (res.getCount() >0){
            res.close();

            // Only the exact text "BERHASIL" also records the success time and coordinates. Any
            // other status writes just the status column, so earlier success fields stay as they
            // were.
            if(status.equals("BERHASIL")) {

                SQLiteDatabase db = this.getWritableDatabase();

                ContentValues contentValues = new ContentValues();

                contentValues. put("status", status);
                contentValues. put("waktuBerhasil", waktuBerhasil);
                contentValues. put("latBerhasil", latBerhasil);
                contentValues. put("lonBerhasil", lonBerhasil);
                db.update("attendance", contentValues, "idKegiatan = ? ",
                        new String[] {String.valueOf(idKegiatan)});

            }else{
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues contentValues = new ContentValues();

                contentValues. put("status", status);
                db.update("attendance", contentValues, "idKegiatan = ? ",
                        new String[] {String.valueOf(idKegiatan)});
            }

        }
        else {
            res.close();
        }
    }

    /**
     * Keeps a single settings row with id 1. When the table is empty, a row with id 1 is inserted.
     * When it has rows, only the row with id 1 is updated. For example, a first call with
     * maintenance true inserts (1, domain, domainBC, true), and later calls overwrite those three
     * values.
     */
    public void insertAplikasi(String domain, String domainBC, boolean maintenance){
        SQLiteDatabase db1 = this.getReadableDatabase();

        Cursor res =  db1.rawQuery( "select * from aplikasi ", null );
        if (res.getCount() <=0){
            res.close();
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            contentValues.put("id", 1);
            contentValues.put("domain", domain);
            contentValues.put("domainBC", domainBC);
            contentValues.put("maintenance", maintenance);

            db.insert("aplikasi", null,contentValues);
        }
        else {
            res.close();

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            contentValues.put("domain", domain);
            contentValues.put("domainBC", domainBC);
            contentValues.put("maintenance", maintenance);
            db.update("aplikasi", contentValues, "id = ? ",
                    new String[] {String.valueOf(1)});

        }
    }

    /**
     * The id arrives as text. "0" is used as the signal to empty the whole table, and any other
     * value deletes only the matching rows. Both paths return the number of rows removed.
     */
    public Integer deleteAttendance(String idKegiatan) {
        SQLiteDatabase db = this.getWritableDatabase();

        if(idKegiatan.equals("0")) {
            return db.delete("attendance", null, null);
        }
        else{
            return db.delete("attendance",
                    "idKegiatan = ? ",
                    new String[]{idKegiatan});
        }
    }

    /**
     * Opening the database here triggers onCreate, onUpgrade or onDowngrade as needed, so the
     * tables exist before other methods run. The returned handle is not kept.
     */
    public void createDB(){
        this.getReadableDatabase();

    }


}
