/*
 * Keeps the app's local SQLite tables under database version 1 and turns rows into JSON. onCreate
 * runs a subset of the DDL constants. Tablex_general, Tablexdep, Descarga and the added columns
 * come from updater, tablas2021 and the UpdateSQL methods, which callers must invoke because
 * onUpgrade does nothing. Reads turn each row into a JSONObject keyed by column name plus
 * "tipotimeline"; writes take ContentValues. Several methods close the shared handle after use,
 * and the next getWritableDatabase call reopens it. Table names and conditions are concatenated
 * into the SQL text.
 */
package com.be.mobile.lockton.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.be.mobile.lockton.JRH_Tools.Logan;
import com.be.mobile.lockton.enums.TypeLogan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataBase extends SQLiteOpenHelper {


	public static final String DATABASE_NAME = "locktonxv2.db";

	public DataBase(Context context) {
		super(context, DATABASE_NAME, null, 1);
	}

	/**
	 * Runs only when the database file is first created and makes eight tables; TABLE_GENERAL and
	 * TABLE_DEPENDIENTES are not among them.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_COBERTURAS);
		db.execSQL(TABLE_EMPLEADO);
		db.execSQL(TABLE_TA_EM);
		db.execSQL(TABLE_TA_EM_DATA);
		db.execSQL(TABLE_FORMATOS);
		db.execSQL(TABLE_POLIZAS);
		db.execSQL(TABLE_POLIZAS_USER);
		db.execSQL(TABLE_NOTAS_USER);
	}

	/**
	 * Plain "create table" fails if the table already exists, so this DDL can run only once. The
	 * IF NOT EXISTS variants are the ones tablas2021 can run repeatedly.
	 */
	public static final String TABLE_COBERTURAS = "create table  Table1x(" +
			"_id integer primary key autoincrement, " +
			"NombreProducto text," +
			"NombreProveedor text," +
			"SitioWeb text," +
			"TelEmergencia text," +
			"TelServicio text," +
			"Urlicono text,"+
			"DocumentoEspecificacion text,"+
			"gpOrden text"+
			");";

    public static final String TABLE_EMPLEADO = "CREATE TABLE IF NOT EXISTS Tablex (" +
		"_id integer primary key autoincrement, " +
		"IdEmpleado int," +
		"Nombre text," +
		"AvisoPrivacidad text," +
			"ImagenHome text" +
			");";

	public static final String TABLE_TA_EM = "create table  Table2x(" +
			"_id integer primary key autoincrement, " +
			"URLTarjetaEmergencia text," +
			"ColorEncabezado text" +
			" );";

	public static final String TABLE_TA_EM_DATA = "create table  Table3x(" +
			"_id integer primary key autoincrement, " +
			"NombreContacto text," +
			"Telefono text," +
			"Celular text," +
			"CorreoElectronico text," +
			"ColorRenglon text," +
			"Puesto text" +
			" );";


	public static final String TABLE_FORMATOS = "create table  Table4x(" +
			"_id integer primary key autoincrement, " +
			"NombreDocumento text," +
			"Link text" +
			");";

	public static final String TABLE_POLIZAS = "create table  Table5x(" +
			"_id integer primary key autoincrement, " +
			"NombreDocumento text," +
			"Link text" +
			");";

    public static final String TABLE_POLIZAS_USER = "CREATE TABLE IF NOT EXISTS  Table5xuser(" +
            "_id integer primary key autoincrement, " +
            "NombreDocumento text," +
            "iduser int," +
            "Link text" +
            ");";


    public static final String TABLE_NOTAS_USER = "create table  notas(" +
			"_id integer primary key autoincrement, " +
			"nota text," +
			"iduser int"+

			");";

	public static final String TABLE_GENERAL = "CREATE TABLE IF NOT EXISTS  Tablex_general (" +
			"_id integer primary key autoincrement, " +
			"colorFondo text," +
			"urlLogo text," +
			"urlAvisoPrivacidad text," +
			"urlTarjetaEmergencia text" +
			");";

	public static final String TABLE_DEPENDIENTES = "CREATE TABLE IF NOT EXISTS  Tablexdep (" +
			"_id integer primary key autoincrement, " +
			"emNumeroEmpleado text," +
			"idEmpleado int," +
			"idSolicitud int," +
			"grupo text," +
			"idPoliza text," +
			"poliza text," +
			"ot text," +
			"nombre text," +
			"apellido_Paterno text," +
			"apellido_Materno text," +
			"parentesco text," +
			"fechaNacimiento text," +
			"genero text," +
			"telefono text," +
			"correoElectronico text," +
			"esTitular text" +
			");";



	/**
	 * Left empty and the version stays 1, so schema changes rely on updater, tablas2021 and the
	 * ALTER methods below.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}



	/**
	 * For a Table4x row (_id 1, NombreDocumento "A", Link "x"), the result is
	 * {"tipotimeline":"Table4x","_id":"1","NombreDocumento":"A","Link":"x"}. Every value is read
	 * as a string, and a null column leaves its key out because org.json put removes a key given
	 * null. An empty table gives an empty array.
	 */
	public JSONArray GetData(String Table) {
		Loo = new Logan(TypeLogan.ERROR);
		String selectQuery = "select * from " + Table;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		int ColumnasCount = cursor.getColumnCount();
		JSONArray datos = new JSONArray();
		if (cursor.moveToFirst()) {
			while (cursor.isAfterLast() == false) {
				String Id = cursor.getString(0) + "---" + cursor.getString(1);
				JSONObject Engranaje = null;
				Engranaje = new JSONObject();
				try {
					Engranaje.put("tipotimeline", Table);
				} catch (Exception ex) {
				}
				for (int i = 0; i <= ColumnasCount - 1; i++) {
					try {
						Engranaje.put(cursor.getColumnName(i).toString(),
								cursor.getString(i));
					} catch (JSONException e) {
					}
				}
				datos.put(Engranaje);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return datos;
	}

	/**
	 * Same row-to-JSON conversion as GetData(String), with an extra "stitulo" key carrying the
	 * given value on every object.
	 */
	public JSONArray GetData(String Table,String stitulo) {
		Loo = new Logan(TypeLogan.ERROR);
		String selectQuery = "select * from " + Table;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		int ColumnasCount = cursor.getColumnCount();
		JSONArray datos = new JSONArray();
		if (cursor.moveToFirst()) {
			while (cursor.isAfterLast() == false) {
				String Id = cursor.getString(0) + "---" + cursor.getString(1);
				JSONObject Engranaje = null;
				Engranaje = new JSONObject();
				try {
					Engranaje.put("tipotimeline", Table);
					Engranaje.put("stitulo", stitulo);
				} catch (Exception ex) {
				}
				for (int i = 0; i <= ColumnasCount - 1; i++) {
					try {
						Engranaje.put(cursor.getColumnName(i).toString(),
								cursor.getString(i));
					} catch (JSONException e) {
					}
				}
				datos.put(Engranaje);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return datos;
	}

	/**
	 * condicion is raw SQL placed after "where". The result is the fourth column (index 3) of the
	 * last matching row, for example Link in Table5xuser, or "" when nothing matches.
	 */
	public String GetData0(String Table,String condicion) {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from " + Table+ " where "+condicion, null);
		int ColumnasCount = cursor.getColumnCount();
		JSONArray datos = new JSONArray();
		String dato="";
		if (cursor.moveToFirst()) {
			while (cursor.isAfterLast() == false) {
			dato=cursor.getString(3);
				cursor.moveToNext();
			}

		}
		cursor.close();
		return dato;
	}


	/**
	 * Same conversion as GetData(String), limited to rows matching the raw SQL condition.
	 */
	public JSONArray GetDatabyCondition(String Table,String condicion) {
		Loo = new Logan(TypeLogan.ERROR);
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from " + Table+ " where "+condicion, null);
		int ColumnasCount = cursor.getColumnCount();
		JSONArray datos = new JSONArray();
		if (cursor.moveToFirst()) {
			while (cursor.isAfterLast() == false) {
				String Id = cursor.getString(0) + "---" + cursor.getString(1);
				JSONObject Engranaje = null;
				Engranaje = new JSONObject();
				try {
					Engranaje.put("tipotimeline", Table);
				} catch (Exception ex) {
				}
				for (int i = 0; i <= ColumnasCount - 1; i++) {
					try {
						Engranaje.put(cursor.getColumnName(i).toString(),
								cursor.getString(i));
					} catch (JSONException e) {
					}
				}
				datos.put(Engranaje);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return datos;
	}

	// Inserts the values and returns the _id of the newest row in the table, or 0 when nothing was
	// inserted
	public int Add(String Table, ContentValues contentValues) {

		SQLiteDatabase db = this.getWritableDatabase();
		long fila = -1;
		if (contentValues != null) {
			try {
				{
					fila = db.insert(Table, null, contentValues);
					// Closing here is harmless for the read below because getWritableDatabase
					// reopens the handle.
					db.close();
				}
			} catch (Exception e) {
			}
		}
		int Id = 0;
		// Reads back the largest _id. With autoincrement this is the new row unless another insert
		// lands in between. A failed insert (-1, or a swallowed exception) keeps Id at 0.
		SQLiteDatabase dbread = this.getWritableDatabase();
		Cursor cursor = dbread
				.rawQuery(
						"SELECT _id from " + Table + " order by _id DESC limit 1",
						null);
		if (cursor != null) {
			if (cursor.moveToFirst() && fila != -1) {
				Id = cursor.getInt(0);
			}
			cursor.close();
		}
		dbread.close();
		return Id;
	}

	/**
	 * Insert with no result; failures are swallowed, and the handle is closed only when
	 * contentValues is non-null.
	 */
	public void Add0(String Table, ContentValues contentValues) {

		SQLiteDatabase db = this.getWritableDatabase();
		if (contentValues != null) {
			try {
				{
					db.insert(Table, null, contentValues);
					db.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The id is bound as a parameter; unlike erase, this leaves the database open.
	 */
	public void Remove(String Table, String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("Delete from " + Table + " where _id=?", new Object[] { id });
	}

	/**
	 * condicion is raw SQL, for example "iduser=5"; an empty condition leaves "where" with nothing
	 * after it, so the statement fails.
	 */
	public void erase(String Table, String condicion) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from " + Table + " where " + condicion);
		db.close();
	}

	public void UpdateData(String Table, int id, ContentValues contentValues) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.update(Table, contentValues, " _id = ?",
				new String[] { String.valueOf(id) });
		db.close();
	}

	/**
	 * condicion must be a column name: "iduser" with value "5" updates the rows where iduser =
	 * '5'.
	 */
	public void UpdateDataEspecial(String Table, String condicion,
			String condicionvalor, ContentValues contentValues) {
		SQLiteDatabase db = this.getWritableDatabase();

		db.update(Table, contentValues, condicion + "  = ?",
				new String[] { String.valueOf(condicionvalor) });

		db.close();
	}

/**
 * Needs Descarga, so updater must run first. A second call fails because the column exists, and
 * the error is only logged. getReadableDatabase normally returns the writable handle, so the ALTER
 * can run.
 */
public void UpdateSQL1()
{
	SQLiteDatabase newDB = this.getReadableDatabase();
	try {
		String altersql = "ALTER TABLE Descarga ADD COLUMN descarga INTEGER DEFAULT 0";
		newDB.execSQL(altersql);
	}
	catch (Exception e)
	{
		Log.e("fsql1",e.toString());
	}
}

	/**
	 * Adds the eliminar flag that eraseData uses to pick which Table5xuser rows to delete.
	 */
	public void UpdateSQL2()
	{
		SQLiteDatabase newDB = this.getReadableDatabase();
		try {
			String altersql = "ALTER TABLE Table5xuser ADD COLUMN eliminar INTEGER DEFAULT 0";
			newDB.execSQL(altersql);
		}
		catch (Exception e)
		{
			Log.e("fsql1",e.toString());
		}
	}

	/**
	 * Existing notas rows get a single space as fecha.
	 */
	public void UpdateSQL3()
	{
		SQLiteDatabase newDB = this.getReadableDatabase();
		try {
			String altersql = "ALTER TABLE notas ADD COLUMN fecha text DEFAULT ' '";
			newDB.execSQL(altersql);
		}
		catch (Exception e)
		{
			Log.e("fsql1",e.toString());
		}
	}

	/**
	 * Adds a text column to Table3x; repeat calls only log the duplicate-column error.
	 */
	public void UpdateWHATSAPP()
	{
		SQLiteDatabase newDB = this.getReadableDatabase();
		try {
			String altersql = "ALTER TABLE Table3x ADD COLUMN wapp text DEFAULT ''";
			newDB.execSQL(altersql);
		}
		catch (Exception e)
		{
			Log.e("fsql1",e.toString());
		}
	}

	/**
	 * Empties the listed tables. Table5xuser keeps rows whose eliminar is not 1, and notas is
	 * untouched. Descarga, Tablex_general, Tablexdep and the eliminar column must already exist,
	 * or delete throws.
	 */
	public void eraseData() {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("Tablex", null, null);
		db.delete("Table1x", null, null);
		db.delete("Table2x", null, null);
		db.delete("Table3x", null, null);
		db.delete("Table4x", null, null);
		db.delete("Table5x", null, null);
		db.delete("Table5xuser", "eliminar=?", new String[] { "1" });
		db.delete("Descarga", null, null);
		db.delete("Tablex_general", null, null);
		db.delete("Tablexdep", null, null);

	}

	/**
	 * Keeps the Descarga rows and resets the descarga column to 0 in every row.
	 */
	public void eraseDescarga() {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("descarga", "0");
		db.update("Descarga", contentValues, null, null);
		db.close();

	}

	/**
	 * Creates Descarga. Run it before tablas2021 or UpdateSQL1, which alter this table.
	 */
	public void updater() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(
				"CREATE TABLE IF NOT EXISTS Descarga(_id integer primary key autoincrement,archivo text,nameAndroid text,special int,tabla text,selectivo int,id int,dos text,tipo text);");

	}
	/**
	 * Each CREATE here uses IF NOT EXISTS, so repeat calls add nothing; the two ALTER steps log
	 * their errors instead of throwing.
	 */
	public void tablas2021()
	{
		SQLiteDatabase db= this.getReadableDatabase();
		db.execSQL(TABLE_GENERAL);
		db.execSQL(TABLE_DEPENDIENTES);
		db.execSQL(TABLE_EMPLEADO);
		db.execSQL(TABLE_POLIZAS_USER);
		UpdateSQL1();
		UpdateSQL2();
	}
	/**
	 * Runs any single statement given, for example one of the DDL constants above.
	 */
	public void executeTable(String table) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(table);
	}

	/**
	 * Replaced by a new instance at the start of each GetData and GetDatabyCondition call.
	 */
	public Logan Loo;
}
