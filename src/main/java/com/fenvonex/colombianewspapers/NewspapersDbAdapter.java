/*
 * Keeps a SQLite table of Colombian newspaper sites and serves it both as a ContentProvider and as
 * an adapter that callers open directly. The nested helper creates the table, seeds it from a
 * built-in list, and on upgrade rebuilds the app-supplied rows while keeping each row's counter,
 * order, favorite and deleted values. The newspaper_order column is kept as a sequence 1..N;
 * inserts, moves, deletes and imports shift neighbouring orders so rows do not collide. The shared
 * database field is set by open() or by the provider's insert, query and update, and the adapter
 * methods read it, so one of those must run first. Imports turn text lines into ContentValues and
 * send them back through the content resolver to insert and update, which pick the operation from
 * an "action" value.
 */
package com.fenvonex.colombianewspapers;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class NewspapersDbAdapter extends ContentProvider {
	
	/**
	 * Creates and migrates the newspapers table; its order helpers take the database as a
	 * parameter so both the provider and the adapter can use them.
	 */
	private static class NewspaperDbHelper extends SQLiteOpenHelper {
		
		/**
		 * Seed rows, one array per newspaper: key, display name, default URL, web URL and type
		 * ("news", "tech" or "sport"). Every row is inserted with added-by "app", and on upgrade
		 * these rows replace the previous app rows.
		 */
		public final String[][] NEWSPAPERS_DATA = {
			{"90minutos", "90 Minutos", "https://90minutos.co", "https://90minutos.co", "news"},
			{"aloco", "Alo", "https://www.alo.co", "https://www.alo.co", "news"},
			{"bluradio", "Blu Radio", "https://www.bluradio.com", "https://www.bluradio.com", "news"},
			{"cambio", "Cambio", "https://cambiocolombia.com", "https://cambiocolombia.com", "news"},
			{"canalrcn", "Canal Rcn", "https://www.canalrcn.com", "https://www.canalrcn.com", "news"},
			{"caracoltv", "Caracoltv", "https://www.caracoltv.com", "https://www.caracoltv.com", "news"},
			{"choco7dias", "Choc\u00f3 7 D\u00edas", "https://www.choco7dias.com", "https://www.choco7dias.com", "news"},
			{"citypaper", "City Paper", "https://thecitypaperbogota.com", "https://thecitypaperbogota.com", "news"},
			{"cnet", "CNET", "https://www.cnet.com/es/", "https://www.cnet.com/es/", "tech"},
			{"colombiacheck", "Colombia Check", "https://colombiacheck.com", "https://colombiacheck.com", "news"},
			{"colombiareports", "Colombia Reports", "https://colombiareports.com", "https://colombiareports.com", "news"},
			{"colombiacom", "Colombia.com", "https://www.colombia.com/", "https://www.colombia.com/", "news"},
			{"cromos", "Cromos", "https://www.elespectador.com/cromos/", "https://www.elespectador.com/cromos/", "news"},
			{"diarioadn", "Diario ADN", "https://diarioadn.co", "https://diarioadn.co", "news"},
			{"diariodelcauca", "Diario del Cauca", "https://diariodelcauca.com.co", "https://diariodelcauca.com.co", "news"},
			{"diariodelhuila", "Diario del Huila", "https://diariodelhuila.com", "https://diariodelhuila.com", "news"},
			{"diariodelnorte", "Diario del Norte", "https://www.diariodelnorte.net", "https://www.diariodelnorte.net", "news"},
			{"diariodelsur", "Diario del Sur", "https://www.diariodelsur.com.co", "https://www.diariodelsur.com.co", "news"},
			{"diariodeportes", "Diario Deportes", "https://www.diariodeportes.com.co", "https://www.diariodeportes.com.co", "sport"},
			{"occidente", "Diario Occidente", "https://occidente.co", "https://occidente.co", "news"},
			{"dinero", "Dinero", "https://www.semana.com/economia/", "https://www.semana.com/economia/", "news"},
			{"elcolombiano", "El Colombiano", "https://m.elcolombiano.com", "https://www.elcolombiano.com", "news"},
            {"eldeportivo", "El Deportivo", "https://eldeportivo.com.co", "https://eldeportivo.com.co", "news"},
			{"eldiario", "El Diario de Ot\u00fan", "https://www.eldiario.com.co", "https://www.eldiario.com.co", "news"},
			{"elespectador", "El Espectador", "https://www.elespectador.com", "https://www.elespectador.com", "news"},
			{"elfrente", "El Frente", "https://elfrente.com.co", "https://elfrente.com.co", "news"},
			{"elheraldo", "El Heraldo", "https://www.elheraldo.co", "https://www.elheraldo.co", "news"},
			{"elinformador", "El Informador", "https://www.elinformador.com.co", "https://www.elinformador.com.co", "news"},
			{"elmeridiano", "El Meridiano de C\u00f3rdoba", "https://elmeridiano.co", "https://elmeridiano.co", "news"},
			{"elmundo", "El Mundo", "https://www.elmundo.com", "https://www.elmundo.com", "news"},
			{"elnuevodia", "El Nuevo D\u00eda", "https://www.elnuevodia.com.co", "https://www.elnuevodia.com.co", "news"},
			{"elnuevosiglo", "El Nuevo Siglo", "https://www.elnuevosiglo.com.co", "https://www.elnuevosiglo.com.co", "news"},
			{"elpais", "El Pais", "https://www.elpais.com.co", "https://www.elpais.com.co", "news"},
			{"elpilon", "El P\u00edlon", "https://elpilon.com.co", "https://elpilon.com.co", "news"},
            {"eltiempo", "El Tiempo", "https://www.eltiempo.com/", "https://www.eltiempo.com/", "news"},
			{"eluniversalcolombia", "El Universal Colombia", "https://www.eluniversal.com.co", "https://www.eluniversal.com.co", "news"},
			{"engadget", "Engadget", "https://www.engadget.com", "https://www.engadget.com", "tech"},
			{"enter", "Enter", "https://www.enter.co", "https://www.enter.co", "tech"},
			{"extraco", "Extra", "https://www.extra.com.co", "https://www.extra.com.co", "news"},
			{"finanzaspersonales", "Finanzas Personales", "https://www.semana.com/finanzas/", "https://www.semana.com/finanzas/", "news"},
			{"futbolete", "Futbolete", "https://futbolete.com", "https://futbolete.com", "sport"},
			{"futbolred", "Futbolred", "https://www.futbolred.com", "https://www.futbolred.com", "sport"},
			{"gizmodo", "Gizmodo", "https://es.gizmodo.com", "https://es.gizmodo.com", "tech"},
			{"golcaracoltv", "Gol Caracol", "https://gol.caracoltv.com", "https://gol.caracoltv.com", "sport"},
			{"googlenewscolombia", "Google News Colombia", "https://news.google.com.co", "https://news.google.com.co", "news"},
			{"hoydiariodelmagdalena", "HOY Diario del Magdalena", "https://www.hoydiariodelmagdalena.com.co", "https://www.hoydiariodelmagdalena.com.co", "news"},
			{"ifmnoticias", "IFM Minutos", "https://ifmnoticias.com", "https://ifmnoticias.com", "news"},
			{"kienyke", "Kienyke", "https://www.kienyke.com", "https://www.kienyke.com", "news"},
			{"cronicadelquindio", "La Cr\u00f3nica del Quind\u00edo", "https://www.cronicadelquindio.com", "https://www.cronicadelquindio.com", "news"},
			{"lalibertad", "La Libertad", "https://diariolalibertad.com", "https://diariolalibertad.com", "news"},
			{"lanacion", "La Naci\u00f3n", "https://www.lanacion.com.co", "https://www.lanacion.com.co", "news"},
			{"laopinion", "La Opini\u00f3n", "https://www.laopinion.com.co", "https://www.laopinion.com.co", "news"},
			{"lapatria", "La Patria", "https://www.lapatria.com", "https://www.lapatria.com", "news"},
			{"larep\u00fablica", "La Rep\u00fablica", "https://www.larepublica.co", "https://www.larepublica.co", "news"},
			{"lasillavacia", "La Silla Vacia", "https://www.lasillavacia.com", "https://www.lasillavacia.com", "news"},
			{"las2orillas", "Las2orillas", "https://www.las2orillas.co", "https://www.las2orillas.co", "news"},
			{"minuto30", "Minuto30", "https://www.minuto30.com", "https://www.minuto30.com", "news"},
			{"noticiasrcn", "Noticias RCN", "https://www.noticiasrcn.com", "https://www.noticiasrcn.com", "news"},
			{"opanoticias", "Opanoticias", "https://opanoticias.com", "https://opanoticias.com", "sport"},
			{"portafolio", "Portafolio", "https://www.portafolio.co", "https://www.portafolio.co", "news"},
			{"publimetro", "Publimetro", "https://www.publimetro.co", "https://www.publimetro.co", "news"},
			{"pulzo", "Pulzo", "https://www.pulzo.com", "https://www.pulzo.com", "news"},
			{"razonpublica", "Raz\u00f3n P\u00fablica", "https://razonpublica.com", "https://razonpublica.com", "news"},
			{"rcnradio", "RCN Radio", "https://www.rcnradio.com", "https://www.rcnradio.com", "news"},
			{"semana", "Semana", "https://www.semana.com", "https://www.semana.com", "news"},
			{"bogotapost", "The Bogota Post", "https://thebogotapost.com", "https://thebogotapost.com", "news"},
			{"tutiempo", "Tutiempo", "https://www.tutiempo.net", "https://www.tutiempo.net", "news"},
			{"vanguardia", "Vanguardia", "https://www.vanguardia.com", "https://www.vanguardia.com", "news"},
			{"wradio", "W Radio", "https://www.wradio.com.co", "https://www.wradio.com.co", "news"},
			{"yahoocolombianoticias", "Yahoo Colombia Noticias", "https://espanol.yahoo.com/", "https://espanol.yahoo.com/", "news"},
			{"zonacero", "Zona Cero", "https://zonacero.com", "https://zonacero.com", "news"}
		};
		
		/**
		 * SQLiteOpenHelper opens DB_FILE lazily. It calls onCreate when the file has no schema and
		 * onUpgrade when the stored version is below DB_VERSION.
		 */
		NewspaperDbHelper(Context context)
		{
			super(context, DB_FILE, null, DB_VERSION);
		}
		
		/**
		 * Insert a single newspaper row. Used by both onCreate and onUpgrade bulk insert.
		 */
		public static long insertNewspaper(SQLiteDatabase db, String newspaperKey,
				String name, String defaultUrl, String webUrl, String type,
				String addedby, int counter, int order, int isFavorite, int isDeleted)
		{
			newspaperKey = escapeKey(newspaperKey);
			ContentValues initialValues = new ContentValues();
			initialValues.put(NEWSPAPER_PRIMARY_KEY, newspaperKey);
			initialValues.put(NEWSPAPER_KEY_NAME, name);
			initialValues.put(NEWSPAPER_KEY_URL, defaultUrl);
			initialValues.put(NEWSPAPER_KEY_WEB_URL, webUrl);
			initialValues.put(NEWSPAPER_KEY_TYPE, type);
			initialValues.put(NEWSPAPER_KEY_ADDED_BY, addedby);
			initialValues.put(NEWSPAPER_KEY_COUNTER, counter);
			initialValues.put(NEWSPAPER_KEY_ORDER, order);
			initialValues.put(NEWSPAPER_KEY_IS_FAVORITE, isFavorite);
			initialValues.put(NEWSPAPER_KEY_IS_DELETED, isDeleted);
			// Returns the new row id, or -1 if the insert fails. insertDefaultNewspapers ignores
			// this value.
			return db.insert(DATABASE_TABLE, null, initialValues);
		}
		
		/**
		 * Get a newspaper's order by key.
		 */
		private int getOrderByKey(SQLiteDatabase db, String newspaperKey)
		{
			// longForQuery returns the first column of the first result row and throws
			// SQLiteDoneException when no row has this key.
			long newspaper_order = DatabaseUtils.longForQuery(db, "SELECT "+NEWSPAPER_KEY_ORDER+" FROM "+DATABASE_TABLE+" WHERE "+NEWSPAPER_PRIMARY_KEY+" = ?", new String[] { newspaperKey });
			return NewspapersDbAdapter.toIntExact(newspaper_order);
		}
		
		public static String escapeKey(String newspaperKey)
		{
			return newspaperKey.replace("'", "'");
		}
		
		/**
		 * Bulk insert all default newspapers. If a preservation map is provided,
		 * preserved newspapers retain their counter, order, favorite and deleted state.
		 */
		public void insertDefaultNewspapers(SQLiteDatabase db,
				Map counters, Map orders, Map deleteds, Map favorites)
		{
			try {
				int counter = 0;
				int is_favorite = 0;
				int is_deleted = 0;
				// Rows with no preserved state get order 9999, which sorts them after every
				// preserved row. The normalize step that follows then renumbers them.
				int order = 9999;
				
				for (int i = 0; i < NEWSPAPERS_DATA.length; i++) {
					String key = NEWSPAPERS_DATA[i][0];
					String name = NEWSPAPERS_DATA[i][1];
					String defaultUrl = NEWSPAPERS_DATA[i][2];
					String webUrl = NEWSPAPERS_DATA[i][3];
					String type = NEWSPAPERS_DATA[i][4];
					
					// Apply preserved data for favorites and deleted newspapers
					if (counters != null && counters.get(key) != null) {
						counter = (Integer) counters.get(key);
						order = (Integer) orders.get(key);
						is_favorite = (Integer) favorites.get(key);
						is_deleted = (Integer) deleteds.get(key);
					} else {
						order = 9999;
						counter = 0;
						is_favorite = 0;
						is_deleted = 0;
					}
					
					Log.d(TAG, "bulkInsert: "+key+"|"+name+"|"+defaultUrl+"|"+webUrl+"|"+type+"|app"+"|"+counter+"|"+is_favorite+"|"+is_deleted);
					
					// The sondakika newspaper is skipped on Android 4.2.1
					if(Build.VERSION.RELEASE.equals("4.2.1")) {
						if(!key.equals("sondakika"))
							insertNewspaper(db, key, name, defaultUrl, webUrl, type, NEWSPAPER_ADDED_BY_APP, counter, order, is_favorite, is_deleted);
					}
					else {
						insertNewspaper(db, key, name, defaultUrl, webUrl, type, NEWSPAPER_ADDED_BY_APP, counter, order, is_favorite, is_deleted);
					}
				}
			}
			catch (Exception ex) {
				Log.e(TAG, "Error during bulk insert", ex);
			}
		}
		
		/**
		 * Normalize newspaper_order values so they are sequential (1, 2, 3, ...)
		 * ordered by name.
		 */
		public void normalizeOrderByName(SQLiteDatabase db)
		{
			// Column 1 of this projection is newspaper_key, which is the value read back below.
			// The rows come sorted by name without regard to case.
			Cursor nc = db.query(DATABASE_TABLE, new String[] {NEWSPAPER_ALL_COLUMNS_KEY[0], NEWSPAPER_PRIMARY_KEY, NEWSPAPER_KEY_ORDER}, null, null, null, null, NEWSPAPER_ORDER_BY_NAME);
			if(nc.moveToFirst()){
				int new_order = 1;
				do{
					// Rows are renumbered one at a time by key. For names "b", "A", "c" the orders
					// become A=1, b=2, c=3.
					db.execSQL("UPDATE "+DATABASE_TABLE+" SET "+NEWSPAPER_KEY_ORDER+"="+new_order+" WHERE "+NEWSPAPER_PRIMARY_KEY+"=? ", new Object[] { nc.getString(1) });
					new_order++;
				}
				while(nc.moveToNext());
			}
			nc.close();
		}
		
		/**
		 * Normalize newspaper_order values so they are sequential (1, 2, 3, ...)
		 * ordered by order then name.
		 */
		public void normalizeOrderByOrder(SQLiteDatabase db)
		{
			// Sorting by the old order and then by name keeps the relative position of existing
			// rows and places ties alphabetically. For example, preserved orders 1, 2 plus two new
			// rows at 9999 named "Z" and "B" become 1, 2, B=3, Z=4.
			Cursor nc = db.query(DATABASE_TABLE, new String[] {NEWSPAPER_ALL_COLUMNS_KEY[0], NEWSPAPER_PRIMARY_KEY, NEWSPAPER_KEY_ORDER}, null, null, null, null, NEWSPAPER_KEY_ORDER+", "+NEWSPAPER_ORDER_BY_NAME);
			if(nc.moveToFirst()){
				int new_order = 1;
				do{
					db.execSQL("UPDATE "+DATABASE_TABLE+" SET "+NEWSPAPER_KEY_ORDER+"="+new_order+" WHERE "+NEWSPAPER_PRIMARY_KEY+"=? ", new Object[] { nc.getString(1) });
					new_order++;
				}
				while(nc.moveToNext());
			}
			nc.close();
		}
		
		/*
		 * Shift the order of all newspapers above the given order up by one.
		 */
		public void shiftOrdersAbove(SQLiteDatabase db, int order)
		{
			// Opens a gap at order+1. With order 0 every numbered row moves up, which frees slot 1
			// for a row written next.
			db.execSQL("UPDATE "+DATABASE_TABLE+" SET "+NEWSPAPER_KEY_ORDER+"="+NEWSPAPER_KEY_ORDER+"+1 WHERE "+NEWSPAPER_KEY_ORDER+">"+order);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			Log.d(TAG, "onCreate: "+DATABASE_CREATE+", version:"+db.getVersion());
			// Table creation, seeding and numbering must run in this order, because
			// normalizeOrderByName numbers the rows that already exist.
			db.execSQL(DATABASE_CREATE);
			insertDefaultNewspapers(db, null, null, null, null);
			normalizeOrderByName(db);
		}
		
		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			Log.d(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			
			// The version checks are cumulative: a database at version 7 runs every block below in
			// sequence, so older schemas first gain the columns that the preservation query reads.
			if(oldVersion <= 7) {
				db.execSQL("ALTER TABLE "+DATABASE_TABLE+" ADD "+NEWSPAPER_KEY_IS_FAVORITE+" integer");
				db.execSQL("ALTER TABLE "+DATABASE_TABLE+" ADD "+NEWSPAPER_KEY_WEB_URL+" text");
				db.execSQL("ALTER TABLE "+DATABASE_TABLE+" ADD "+NEWSPAPER_KEY_IS_DELETED+" integer");
				
				db.execSQL("UPDATE "+DATABASE_TABLE+" SET "+NEWSPAPER_KEY_WEB_URL+" = "+NEWSPAPER_KEY_URL);
				// Existing rows get their URL copied into the new web URL column. User-added rows
				// become favorites and not deleted.
				db.execSQL("UPDATE "+DATABASE_TABLE+" SET "+NEWSPAPER_KEY_IS_FAVORITE+"=1, "+NEWSPAPER_KEY_IS_DELETED+"=0 WHERE "+NEWSPAPER_KEY_ADDED_BY+"='"+NEWSPAPER_ADDED_BY_USER+"'");
			}
			
			if(oldVersion <= 8){
				db.execSQL("ALTER TABLE "+DATABASE_TABLE+" ADD "+NEWSPAPER_KEY_ORDER+" integer");
			}
			
			if(oldVersion <= 9) {
				// Replace ' characters in newspaper keys and names with `
				db.execSQL("UPDATE "+DATABASE_TABLE+" SET "+NEWSPAPER_PRIMARY_KEY+" = REPLACE(" +
						NEWSPAPER_PRIMARY_KEY+",\"'\",'`')");
				db.execSQL("UPDATE "+DATABASE_TABLE+" SET "+NEWSPAPER_KEY_NAME+" = REPLACE(" +
						NEWSPAPER_KEY_NAME+",\"'\",'`')");
			}
			
			// Save data for newspaper order, favorites and deleted newspapers before clearing them
			Map counters = new HashMap();
			Map orders = new HashMap();
			Map deleted = new HashMap();
			Map favorites = new HashMap();
			
			// Only rows added by the app are read. Indexes follow this projection: 1 key, 5
			// favorite, 7 counter, 8 deleted, 9 order.
			Cursor cursor = db.query(DATABASE_TABLE, new String[] { NEWSPAPER_ALL_COLUMNS_KEY[0],
							NEWSPAPER_PRIMARY_KEY, NEWSPAPER_KEY_NAME,
							NEWSPAPER_KEY_URL, NEWSPAPER_KEY_TYPE,
							NEWSPAPER_KEY_IS_FAVORITE, NEWSPAPER_KEY_ADDED_BY,
							NEWSPAPER_KEY_COUNTER, NEWSPAPER_KEY_IS_DELETED,
							NEWSPAPER_KEY_ORDER }, NEWSPAPER_KEY_ADDED_BY+"='"+NEWSPAPER_ADDED_BY_APP+"'",
					null, null, null, null);
			if(cursor.moveToFirst()){
				do {
					String primaryKey = cursor.getString(1); // NEWSPAPER_PRIMARY_KEY
					int counter = cursor.getInt(7); // NEWSPAPER_KEY_COUNTER
					int order = cursor.getInt(9); // NEWSPAPER_KEY_ORDER
					int deletedValue = cursor.getInt(8); // NEWSPAPER_KEY_IS_DELETED
					int favoriteValue = cursor.getInt(5); // NEWSPAPER_KEY_IS_FAVORITE
					
					// Favorite values saved by versions up to 19 are not preserved
					if (oldVersion <= 19)
						favoriteValue = 0;
					
					counters.put(primaryKey, counter);
					orders.put(primaryKey, order);
					deleted.put(primaryKey, deletedValue);
					favorites.put(primaryKey, favoriteValue);
				} while(cursor.moveToNext());
			}
			cursor.close();
			
			// App rows are deleted and rebuilt from NEWSPAPERS_DATA, so an app key missing from
			// that list disappears. User rows are left alone, and the final renumbering covers all
			// rows, user rows included.
			db.execSQL("DELETE FROM "+DATABASE_TABLE+" WHERE "+NEWSPAPER_KEY_ADDED_BY+"='"+NEWSPAPER_ADDED_BY_APP+"'");
			insertDefaultNewspapers(db, counters, orders, deleted, favorites);
			normalizeOrderByOrder(db);
		}
		
		/*
		 * Shift the order of all newspapers after the given newspaper down by one.
		 */
		public void decrementOrderAfter(SQLiteDatabase db, String newspaperKey)
		{
			// The newspaper's current order is looked up first, so the row must still exist when
			// this runs. Callers decrement before deleting or flagging it.
			db.execSQL("UPDATE "+DATABASE_TABLE+" SET "+NEWSPAPER_KEY_ORDER+"="+NEWSPAPER_KEY_ORDER+"-1 WHERE "+NEWSPAPER_KEY_ORDER+">"+getOrderByKey(db, newspaperKey));
		}
	}
	
	private static final String TAG = "NewspapersDbAdapter";
	
	/**
	 * Table and column names, shared by the schema, the helper and every query below.
	 */
	private static final String DATABASE_TABLE = "newspapers";
	private static final String NEWSPAPER_PRIMARY_KEY = "newspaper_key";
	private static final String NEWSPAPER_KEY_NAME = "newspaper_name";
	private static final String NEWSPAPER_KEY_URL = "newspaper_url";
	private static final String NEWSPAPER_KEY_WEB_URL = "newspaper_web_url";
	private static final String NEWSPAPER_KEY_COUNTER = "counter";
	private static final String NEWSPAPER_KEY_TYPE = "newspaper_type";
	private static final String NEWSPAPER_KEY_IS_DELETED = "newspaper_is_deleted";
	private static final String NEWSPAPER_KEY_IS_FAVORITE = "newspaper_is_favorite";
	private static final String NEWSPAPER_KEY_ADDED_BY = "newspaper_addedby";
	private static final String NEWSPAPER_KEY_ORDER = "newspaper_order";
	
	/**
	 * Values of newspaper_addedby. Deletes and upgrades act differently depending on whether a row
	 * is "app" or "user".
	 */
	private static final String NEWSPAPER_ADDED_BY_APP = "app";
	private static final String NEWSPAPER_ADDED_BY_USER = "user";
	public static final String NEWSPAPER_TYPE_ALL = "all";
	public static final String NEWSPAPER_TYPE_FAVORITES = "favorites";
	
	/**
	 * newspaper_key has no unique constraint. Lookups by key therefore depend on keys staying
	 * distinct.
	 */
	private static final String DATABASE_CREATE = 
		"create table " + DATABASE_TABLE + " (_id integer primary key autoincrement, "+
			NEWSPAPER_PRIMARY_KEY + " text not null, "+
			NEWSPAPER_KEY_NAME + " text not null, "+
			NEWSPAPER_KEY_URL + " text not null, "+
			NEWSPAPER_KEY_WEB_URL + " text not null, "+
			NEWSPAPER_KEY_TYPE + " text not null, "+
			NEWSPAPER_KEY_IS_FAVORITE + " integer, "+
			NEWSPAPER_KEY_IS_DELETED + " integer, "+
			NEWSPAPER_KEY_ORDER + " integer, "+
			NEWSPAPER_KEY_ADDED_BY + " text not null, "+
			NEWSPAPER_KEY_COUNTER + " INTEGER);";
	
	/**
	 * Sort clauses passed as orderBy. Usage order puts the highest counter first and breaks ties
	 * by name.
	 */
	public static final String NEWSPAPER_ORDER_BY_NAME = "newspaper_name COLLATE NOCASE";
	public static final String NEWSPAPER_ORDER_BY_COUNTER = NEWSPAPER_KEY_COUNTER + " DESC, " + NEWSPAPER_KEY_NAME;
	public static final String NEWSPAPER_ORDER_BY_ORDER = NEWSPAPER_KEY_ORDER + " COLLATE NOCASE";
	
	/**
	 * Projection for the list cursors; it leaves out the deleted and added-by columns. The helper
	 * uses index 0 ("_id") as the first column of its own projections.
	 */
	public static final String[] NEWSPAPER_ALL_COLUMNS_KEY = new String[] {
			"_id",
			NEWSPAPER_PRIMARY_KEY,
			NEWSPAPER_KEY_NAME,
			NEWSPAPER_KEY_URL,
			NEWSPAPER_KEY_WEB_URL,
			NEWSPAPER_KEY_TYPE,
			NEWSPAPER_KEY_COUNTER,
			NEWSPAPER_KEY_IS_FAVORITE,
			NEWSPAPER_KEY_ORDER
	};
	
	/**
	 * The "?" placeholders take "1", so these select rows whose deleted flag is not 1; the
	 * favorites selection also requires favorite = 1.
	 */
	private static final String NEWSPAPER_GET_LISTALL_SELECTION = NEWSPAPER_KEY_IS_DELETED + "!=?";
	private static final String NEWSPAPER_GET_LISTALL_TYPE_SELECTION = NEWSPAPER_KEY_IS_DELETED + "!=? AND "+ NEWSPAPER_KEY_TYPE+"=?";
	private static final String NEWSPAPER_GET_FAVORITES_SELECTION = NEWSPAPER_KEY_IS_FAVORITE + "=? AND "+ NEWSPAPER_KEY_IS_DELETED+"!=?";

	/**
	 * Created in the provider's onCreate, or again in open() for a directly constructed adapter.
	 */
	private NewspaperDbHelper dbHelper;
	public static final String AUTHORITY = "com.fenvonex.colombianewspapers.NewspaperProvider";
	public static final String DB_FILE = "newspapersdata.db";
	/**
	 * Raising this number makes SQLiteOpenHelper run onUpgrade on the next open. That call
	 * rebuilds the app rows from NEWSPAPERS_DATA.
	 */
	public static final int DB_VERSION = 71;
	
	public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY);
	public static final Uri DB_URI = Uri.withAppendedPath(CONTENT_URI, DB_FILE);
	
	/**
	 * Codes registered with URI_MATCHER.
	 */
	private static final int ALL_NEWSPAPERS = 1;
	private static final int ROW = 2;
	
	/*
	 * Returns the MIME type of a content URI. 
	 * Return null if it does not have a MIME type.
	 * */
	public String getType(Uri uri) {
		return null;
	}
	
	/*
	 * Inserts a new row into the underlying data table,
	 * and returns the given content URI.
	 * */
	public Uri insert(Uri uri, ContentValues values) {
		// Also stores the writable database in the shared field, so later adapter calls in this
		// process can use it.
		database = dbHelper.getWritableDatabase();
		int newspaper_order = 0;
		dbHelper.shiftOrdersAbove(database, newspaper_order);	// This is being used for inserting the newspaper always with order 1,
														// which means inserted news will always be at top
		
		long id = database.insert(DATABASE_TABLE, null, values);
		// SQLite returns -1 when the insert fails. Any positive id counts as success, and
		// observers of uri are notified.
		if (id > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
			return uri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}
	
	public boolean onCreate() {
		// Only builds the helper; the database file is opened on the first insert, query or
		// update.
		dbHelper = new NewspaperDbHelper(getContext());
		return true;
	}
	
	/*
	 * Moves the newspaper at order "from" to order "to".
	 * Returns false if any of the order updates changed no rows.
	 */
	public boolean changeOrder(Context context, int from, int to)
	{
		// Reads the shared database field, which open() or a provider call must have set. Each
		// step below must change at least one row; otherwise the method returns false at once and
		// keeps the steps already applied.
		int lastOrder = getMaxOrder();
		if(from > to){
			// Moving up, e.g. from 5 to 2. Orders >= 2 gain one, so the moved row sits at 6. That
			// row is set to 2, and orders >= 6 drop back by one, leaving the old 2, 3, 4 at 3, 4,
			// 5.
			if (database.compileStatement("UPDATE "+DATABASE_TABLE+" SET "+NEWSPAPER_KEY_ORDER+"=("+NEWSPAPER_KEY_ORDER+"+1) WHERE "+NEWSPAPER_KEY_ORDER+">="+to).executeUpdateDelete() < 1)
				return false;

			// after execute, we must check total rows updated
			if (database.compileStatement("UPDATE "+DATABASE_TABLE+" SET "+NEWSPAPER_KEY_ORDER+"="+to+" WHERE "+NEWSPAPER_KEY_ORDER+"="+(from+1)+" ").executeUpdateDelete() < 1)
				return false;
				   	
			if (database.compileStatement("UPDATE "+DATABASE_TABLE+" SET "+NEWSPAPER_KEY_ORDER+"="+NEWSPAPER_KEY_ORDER+"-1 WHERE "+NEWSPAPER_KEY_ORDER+">="+(from+1)).executeUpdateDelete() < 1)
				return false;
		}
		else {
			// Moving to the last slot, e.g. from 2 to 5 of 5. The row goes to 6, then orders >= 2
			// drop by one: 3, 4, 5, 6 become 2, 3, 4, 5.
			if (lastOrder == to){
				if (database.compileStatement("UPDATE "+DATABASE_TABLE+" SET "+NEWSPAPER_KEY_ORDER+"="+(to+1) +" WHERE "+NEWSPAPER_KEY_ORDER+"="+from).executeUpdateDelete() < 1)
					return false;
					   	
				if (database.compileStatement("UPDATE "+DATABASE_TABLE+" SET "+NEWSPAPER_KEY_ORDER+"="+NEWSPAPER_KEY_ORDER+"-1 WHERE "+NEWSPAPER_KEY_ORDER+">="+from+" ").executeUpdateDelete() < 1)
					return false;
			}
			else {
				// Moving down inside the list, e.g. from 2 to 4 of 5. Orders above 4 gain one (5
				// becomes 6), the row goes to 5, and orders >= 2 drop by one, placing it at 4.
				if (database.compileStatement("UPDATE "+DATABASE_TABLE+" SET "+NEWSPAPER_KEY_ORDER+"="+NEWSPAPER_KEY_ORDER+"+1 WHERE "+NEWSPAPER_KEY_ORDER+">"+to).executeUpdateDelete() < 1)
					return false;
					   
				if (database.compileStatement("UPDATE "+DATABASE_TABLE+" SET "+NEWSPAPER_KEY_ORDER+"="+(to+1)+" WHERE "+NEWSPAPER_KEY_ORDER+"="+from+" ").executeUpdateDelete() < 1)
					return false;

				if (database.compileStatement("UPDATE "+DATABASE_TABLE+" SET "+NEWSPAPER_KEY_ORDER+"="+NEWSPAPER_KEY_ORDER+"-1 WHERE "+NEWSPAPER_KEY_ORDER+">="+from).executeUpdateDelete() < 1)
					return false;
			}
		}
		// Observers of DB_URI are notified only after all steps succeed, and only when a context
		// is given.
		if(context != null){
			context.getContentResolver().notifyChange(DB_URI, null);
		}
		return true;
	}
	
	public int getTotalCounter () {
		// Sums counters over all rows, deleted ones included. The long result is cast to int.
		return (int) database.compileStatement("select sum("+NEWSPAPER_KEY_COUNTER+") from "+DATABASE_TABLE).simpleQueryForLong();
	}
	
	// direction : 1=up, 2=down
	public void moveNewspaper (String primaryKey, int order, int direction) {
		// order must be the row's current order. Moving up needs order > 1, and moving down needs
		// order below the current maximum; other cases change nothing.
		int maxOrder = getMaxOrder();
		String new_primary_key = escapeKey(primaryKey);
		if (direction == 1 && order > 1){
			// The neighbour is updated by its order before this row is updated by key. In the
			// reverse order both rows would share the target order and the neighbour update would
			// move both.
			database.execSQL("UPDATE "+DATABASE_TABLE+" SET "+NEWSPAPER_KEY_ORDER+"="+order+" WHERE "+NEWSPAPER_KEY_ORDER+"="+(order-1)+" ");
			database.execSQL("UPDATE "+DATABASE_TABLE+" SET "+NEWSPAPER_KEY_ORDER+"="+(order-1)+" WHERE "+NEWSPAPER_PRIMARY_KEY+"=? ", new Object[] { new_primary_key });
		}
		else if (direction == 2 && order < maxOrder){
			database.execSQL("UPDATE "+DATABASE_TABLE+" SET "+NEWSPAPER_KEY_ORDER+"="+order+" WHERE "+NEWSPAPER_KEY_ORDER+"="+(order+1)+" ");
			database.execSQL("UPDATE "+DATABASE_TABLE+" SET "+NEWSPAPER_KEY_ORDER+"="+(order+1)+" WHERE "+NEWSPAPER_PRIMARY_KEY+"=? ", new Object[] { new_primary_key });
		}
	}
	
	public void deleteNewspaper(String primaryKey) {
		primaryKey = escapeKey(primaryKey);
		// Delete if user added
		if (isUserAdded(primaryKey)) {
			compactOrderAfter(primaryKey);
			database.delete(DATABASE_TABLE, NEWSPAPER_PRIMARY_KEY + "=? ", new String[] { primaryKey });
		}
		else {
			// If app added; don't delete, just indicate it is deleted in the database
			database.execSQL("UPDATE "+DATABASE_TABLE+" SET "+NEWSPAPER_KEY_IS_DELETED+"=1 WHERE "+NEWSPAPER_PRIMARY_KEY+"=? ", new Object[] { primaryKey });
			
			compactOrderAfter(primaryKey);
		}
	}
	
	public int delete (Uri uri, String primaryKey, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		// The selection parameter is taken as the newspaper key itself, not a WHERE clause, and
		// selectionArgs is not read.
		primaryKey = escapeKey(primaryKey);
		String where = NEWSPAPER_PRIMARY_KEY + "=?";
		String[] whereArgs = new String[] { primaryKey };
		// Runs before the delete, because decrementOrderAfter looks up this row's order.
		dbHelper.decrementOrderAfter(db, primaryKey);
		if (isUserAdded(primaryKey)) {
			db.delete(DATABASE_TABLE, where, whereArgs);
		} else {
			db.execSQL("UPDATE "+DATABASE_TABLE+" SET "+NEWSPAPER_KEY_IS_DELETED+"=1 WHERE "+where, whereArgs);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		// Returns 1 whether or not a row matched.
		return 1;
	}
	
	/**
	 * Shared handle for the adapter methods. open() sets it, and the provider's insert, query and
	 * update replace it.
	 */
	private SQLiteDatabase database;
	private Context context;
	
	/*
	 * Open the local SQLite database
	 */
	public NewspapersDbAdapter open() {
		// Direct adapter use: requires the Context-taking constructor, since the helper is built
		// from that context.
		dbHelper = new NewspaperDbHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}
	
	private int getMaxOrder ()
	{
    	// Maximum order over every row, deleted ones included.
    	long newspaper_order = database.compileStatement("SELECT max("+NEWSPAPER_KEY_ORDER+") FROM "+DATABASE_TABLE).simpleQueryForLong();
    	return toIntExact(newspaper_order);
    }

	
	public static int toIntExact(long value) {
	    int result = (int)value;
	    // Casting keeps only the low 32 bits. For example 2147483648 becomes -2147483648, which
	    // differs from the input, so the method throws.
	    if (result != value) {
	        throw new IllegalArgumentException(value+" cannot be cast to int without changing its value.");
	    }
	    return result;
	}
	
	public String escapeKey(String newspaperKey)
	{
		return newspaperKey.replace("'", "'");
	}
	
	public void compactOrderAfter(String primaryKey)
	{
		// Resort order numbers of newspapers
		// Get last order
		int maximumOrder = getMaxOrder();
		String query_order = "SELECT "+NEWSPAPER_KEY_ORDER+" FROM "+DATABASE_TABLE+" WHERE "+NEWSPAPER_PRIMARY_KEY+"=?";
		long last_order = DatabaseUtils.longForQuery(database, query_order, new String[] { primaryKey });
		
		// Update order numbers, subtract one after it
		if(last_order < maximumOrder)
			database.execSQL("UPDATE "+DATABASE_TABLE+" SET "+NEWSPAPER_KEY_ORDER+"="+NEWSPAPER_KEY_ORDER+"-1 WHERE "+NEWSPAPER_KEY_ORDER+">"+last_order+" ");
	}

	/**
	 * True if any row has this key, whatever its deleted or added-by state.
	 */
	public boolean exists (String key)
	{
		String[] columns = new String[] { NEWSPAPER_PRIMARY_KEY, NEWSPAPER_KEY_NAME };
		String selection = NEWSPAPER_PRIMARY_KEY + "=?";
		String[] selectionArgs = new String[] { key };
		Cursor dbCursor = database.query(DATABASE_TABLE, columns, selection, selectionArgs, null, null, null);
		if (dbCursor.getCount() > 0) {
			dbCursor.close();
			return true;
		}
		dbCursor.close();
		return false;
	}
	
	/**
	 * True only when a row with this key has its deleted flag set to 1.
	 */
	public boolean isDeleted (String key)
	{
		String[] columns = new String[] { NEWSPAPER_PRIMARY_KEY, NEWSPAPER_KEY_NAME };
		String selection = NEWSPAPER_PRIMARY_KEY + "=? AND " + NEWSPAPER_KEY_IS_DELETED + "=?" ;
		String[] selectionArgs = new String[] { key, "1" };
		Cursor dbCursor = database.query(DATABASE_TABLE, columns, selection, selectionArgs, null, null, null);
		if (dbCursor.getCount() > 0) {
			dbCursor.close();
			return true;
		}
		dbCursor.close();
		return false;
	}
	
	/**
	 * A default newspaper is any existing row not added by the user; this includes ones flagged
	 * deleted.
	 */
	public boolean isDefaultNewspaper(String key)
	{
		return exists(key) && !isUserAdded(key);
	}
	
	public boolean isActiveNewspaper(String key)
	{
		return exists(key) && !isDeleted(key);
	}
	
	/**
	 * Returns false both when the key has no row and when the row was added by the app.
	 */
	public boolean isUserAdded(String primaryKey)
	{
		String addedby = null;
		String[] columns = new String[] { NEWSPAPER_PRIMARY_KEY, NEWSPAPER_KEY_ADDED_BY };
		String selection = NEWSPAPER_PRIMARY_KEY + "=?" ;
		String[] selectionArgs = new String[] { primaryKey };
		Cursor dbCursor = database.query(DATABASE_TABLE, columns, selection, selectionArgs, null, null, null);
		if (dbCursor.moveToFirst()) {
			int nc = dbCursor.getColumnIndex(NEWSPAPER_KEY_ADDED_BY);
			if (nc != -1)
				addedby = dbCursor.getString(nc);
			dbCursor.close();
			return NEWSPAPER_ADDED_BY_USER.equals(addedby);
		}
		dbCursor.close();
		return false;
	}
	
	/**
	 * Reads the shared setting Newspaper.sortOrder: "az" sorts by name, "usage" by counter, and
	 * any other value by stored order. Any type other than "all" or "favorites" is treated as a
	 * newspaper type column value.
	 */
	public Cursor fetchAllNewspapersWithType(String type) {
		Log.d("GAZETELER_DEBUG", "fetchAllNewspapersWithType: "+type);
		
		// Sort preference is common for all Newspaper types 
		if (type.equals(NEWSPAPER_TYPE_ALL)) {
			if (Newspaper.sortOrder.equals("az"))
				return fetchAllNewspapersByName();
			else if (Newspaper.sortOrder.equals("usage"))
				return fetchAllNewspapersByCounter();
			else
				return fetchAllNewspapersByOrder();
		}
		else if (type.equals(NEWSPAPER_TYPE_FAVORITES)) {
			if (Newspaper.sortOrder.equals("az"))
				return fetchFavoriteNewspapersByName();
			else if (Newspaper.sortOrder.equals("usage"))
				return fetchFavoriteNewspapersByCounter();
			else
				return fetchFavoriteNewspapersByOrder();
		}
		
		else {
			// For a specific type, the deleted filter and the type both bind to placeholders.
			String sort_order = "";
			if (Newspaper.sortOrder.equals("az"))
				sort_order = NEWSPAPER_ORDER_BY_NAME;
			else if (Newspaper.sortOrder.equals("usage"))
				sort_order = NEWSPAPER_ORDER_BY_COUNTER+" COLLATE NOCASE";
			else
				sort_order = NEWSPAPER_KEY_ORDER+", "+NEWSPAPER_ORDER_BY_NAME;	// Name breaks ties between equal orders
			return database.query(DATABASE_TABLE, NEWSPAPER_ALL_COLUMNS_KEY, NEWSPAPER_GET_LISTALL_TYPE_SELECTION, new String[] {"1", type}, null, null, sort_order);
		}
	}
	
	/**
	 * These list cursors leave out deleted rows. The caller owns the returned cursor and must
	 * close it.
	 */
	public Cursor fetchAllNewspapersByCounter() {
		return database.query(DATABASE_TABLE, NEWSPAPER_ALL_COLUMNS_KEY, NEWSPAPER_GET_LISTALL_SELECTION, new String[] {"1"}, null, null, NEWSPAPER_ORDER_BY_COUNTER);
	}
	
	public Cursor fetchAllNewspapersByName() {
		return database.query(DATABASE_TABLE, NEWSPAPER_ALL_COLUMNS_KEY, NEWSPAPER_GET_LISTALL_SELECTION, new String[] {"1"}, null, null, NEWSPAPER_ORDER_BY_NAME);
	}

	public Cursor fetchAllNewspapersByOrder() {
		return database.query(DATABASE_TABLE, NEWSPAPER_ALL_COLUMNS_KEY, NEWSPAPER_GET_LISTALL_SELECTION, new String[] {"1"}, null, null, NEWSPAPER_ORDER_BY_ORDER);
	}
	
	/**
	 * Counts favorites without checking the deleted flag, unlike the favorite fetches below.
	 */
	public boolean hasFavoriteNewspapers () {
		String[] columns = new String[] { NEWSPAPER_PRIMARY_KEY };
		String selection = NEWSPAPER_KEY_IS_FAVORITE + " = 1";
		Cursor c =  database.query(DATABASE_TABLE, columns, selection, null, null, null, null);
		if (c.getCount() >= 1) {
			c.close();
			return true;
		}
		c.close();
		return false;
	}
	
	/**
	 * Favorite cursors bind "1" twice: favorite must equal 1 and deleted must not equal 1.
	 */
	public Cursor fetchFavoriteNewspapersByCounter() {
		return database.query(DATABASE_TABLE, NEWSPAPER_ALL_COLUMNS_KEY, NEWSPAPER_GET_FAVORITES_SELECTION, new String[] {"1", "1"}, null, null, NEWSPAPER_ORDER_BY_COUNTER);
	}
	
	public Cursor fetchFavoriteNewspapersByName() {
		return database.query(DATABASE_TABLE, NEWSPAPER_ALL_COLUMNS_KEY, NEWSPAPER_GET_FAVORITES_SELECTION, new String[] {"1", "1"}, null, null, NEWSPAPER_ORDER_BY_NAME);
	}
	
	public Cursor fetchFavoriteNewspapersByOrder() {
		return database.query(DATABASE_TABLE, NEWSPAPER_ALL_COLUMNS_KEY, NEWSPAPER_GET_FAVORITES_SELECTION, new String[] {"1", "1"}, null, null, NEWSPAPER_ORDER_BY_ORDER);
	}
	
	/*
	 * Imports "name=value,name=value" lines; returns the imported newspaper names.
	 */
	public final String importNewspapers (Activity activity, ArrayList txtImportFiles)
	{
		// The name list collects names from lines that create a newspaper or restore a deleted
		// one; where and whereArgs carry the key of the line being handled into its update call.
		StringBuilder nameStringBuilder = new StringBuilder();
		String newspaperName = "";
		String where = "";
		String[] whereArgs = null;

		Integer defaultValueOfZero = 0;
		
		for(int i = 0; i < txtImportFiles.size(); i++){
			ContentValues importedValues = new ContentValues();
			// Each element is one line of comma-separated name=value tokens. A value that contains
			// a comma is therefore cut at it.
			String importedValuePairs = (String) txtImportFiles.get(i);
			StringTokenizer st = new StringTokenizer(importedValuePairs, ",");
			StringBuilder valueKeysBuilder = new StringBuilder();
			StringBuilder valueValuesBuilder = new StringBuilder();
			boolean exists = false;
			boolean deleted = false;
			while (st.hasMoreTokens()) {
				String nameValuePair = st.nextToken();
				// The split limit of 2 keeps later "=" inside the value. Every token must contain
				// "=" so that val[1] exists.
				String[] val = nameValuePair.split("=", 2);
				
				String name = val[0];
				String value = val[1];
				
				importedValues.put(name, value);
				// exists and deleted are only set once the newspaper_key token is read. Tokens
				// that come before it are handled as if the newspaper were new.
				if(name.equals(NEWSPAPER_PRIMARY_KEY)){
					exists = exists(value);
					deleted = isDeleted(value);
					where = name + "=?";
					whereArgs = new String[] { value };
				}
				
				// The condition is true unless the row exists and is active. Only names from new
				// or deleted newspapers are therefore added to the returned list.
				if(!(!deleted & exists)) {
					valueKeysBuilder.append(name);
					valueKeysBuilder.append(",");
					
					valueValuesBuilder.append("'");
					valueValuesBuilder.append(value);
					valueValuesBuilder.append("',");
					
					if(name.equals(NEWSPAPER_KEY_NAME)) {
						newspaperName = value;
						nameStringBuilder.append(newspaperName);
						nameStringBuilder.append(", ");
					}
				}
			}
			// An active existing row is overwritten with the imported columns through update
			// action 3 and keeps its order.
			if(!deleted & exists){
				importedValues.put(NEWSPAPER_KEY_IS_DELETED, defaultValueOfZero);
				importedValues.put("action", 3);
				activity.getContentResolver().update(NewspapersDbAdapter.DB_URI, importedValues, where, whereArgs);
			}
			else if(exists & deleted){
				importedValues.put(NEWSPAPER_KEY_IS_DELETED, defaultValueOfZero);
				importedValues.put(NEWSPAPER_KEY_ORDER, 1);
				importedValues.put("action", 4);
				activity.getContentResolver().update(NewspapersDbAdapter.DB_URI, 
						importedValues, where, whereArgs);
			}
			else {
				valueKeysBuilder.append(NEWSPAPER_KEY_ADDED_BY);
				valueKeysBuilder.append(",");
				valueKeysBuilder.append(NEWSPAPER_KEY_IS_FAVORITE);
				valueKeysBuilder.append(",");
				valueKeysBuilder.append(NEWSPAPER_KEY_IS_DELETED);

				valueValuesBuilder.append("'");
				valueValuesBuilder.append(NEWSPAPER_ADDED_BY_USER);
				valueValuesBuilder.append("'");
				valueValuesBuilder.append(",");
				valueValuesBuilder.append("1");
				valueValuesBuilder.append(",");
				valueValuesBuilder.append("0");
				
				// A new line becomes a user-added favorite with counter 0. The provider's insert
				// shifts existing orders so this row's order 1 stays unique.
				importedValues.put(NEWSPAPER_KEY_ADDED_BY, NEWSPAPER_ADDED_BY_USER);
				importedValues.put(NEWSPAPER_KEY_COUNTER, defaultValueOfZero);
				importedValues.put(NEWSPAPER_KEY_IS_FAVORITE, 1);
				importedValues.put(NEWSPAPER_KEY_IS_DELETED, defaultValueOfZero);
				importedValues.put(NEWSPAPER_KEY_ORDER, 1);
				activity.getContentResolver().insert(NewspapersDbAdapter.DB_URI, importedValues);
			}
		}
		// The names join as "A, B, ". Trimming gives "A, B," and removing the trailing comma
		// returns "A, B"; with no names the result is "".
		StringBuilder sb1 = new StringBuilder(nameStringBuilder.toString().trim());
		String action= "";
		action = sb1.toString().endsWith(",") ? sb1.substring(0, sb1.length()-1):sb1.toString();
		return new StringBuilder(action).toString();
	}
	
	public final void setFavorite (String primaryKey, boolean favorite)
	{
		primaryKey = escapeKey(primaryKey);
		// Stores the boolean as 1 or 0, which the favorite selections compare against "1".
		database.execSQL("UPDATE "+DATABASE_TABLE+" SET "+NEWSPAPER_KEY_IS_FAVORITE+"="+(favorite ? 1 : 0)+" WHERE "+NEWSPAPER_PRIMARY_KEY+"=? ", new Object[] { primaryKey });
	}
	
	public final void incrementCounter (String primaryKey)
	{
		primaryKey = escapeKey(primaryKey);
		// Adds one in SQL, so the current value never passes through Java. The usage sort reads
		// this counter.
		database.execSQL("UPDATE "+DATABASE_TABLE+" SET "+NEWSPAPER_KEY_COUNTER+"="+NEWSPAPER_KEY_COUNTER+"+1 WHERE "+NEWSPAPER_PRIMARY_KEY+"=? ", new Object[] { primaryKey });
	}
	
	/**
	 * Used when the platform creates the provider; onCreate then builds the helper.
	 */
	public NewspapersDbAdapter (){}
	
	/**
	 * Used for direct adapter use; open() builds the helper from this context.
	 */
	public NewspapersDbAdapter(Context context) {
		this.context = context;
	}
	
	private static final UriMatcher URI_MATCHER;
	
	static
	{
		// Every pattern is the same database path.
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(AUTHORITY, DB_FILE, ALL_NEWSPAPERS);
		URI_MATCHER.addURI(AUTHORITY, DB_FILE, ROW);
		URI_MATCHER.addURI(AUTHORITY, DB_FILE, 3);
	}
	
	/*
	 * Queries the underlying data source, 
	 * and returns a Cursor over the result set
	 * */
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Projection, selection and sort order go to the table unchanged. The notification URI
		// lets notifyChange calls on uri refresh this cursor.
		database = dbHelper.getReadableDatabase();
		Cursor cursor = database.query(DATABASE_TABLE, projection, selection, selectionArgs, null, null, sortOrder); 
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		
		return cursor;
	}
	
	// action : 1=move up, 2=move down, 3=update, 4=update after shifting orders
	public int update (Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		// Every update call must include an Integer "action"; actions 1 and 2 also need an Integer
		// order.
		int operNumber = (Integer) values.get("action");
		if (operNumber == 1) {
			int newspaperOrder = (Integer) values.get(NEWSPAPER_KEY_ORDER);
			// The string stored under "_id" is passed to moveNewspaper, which matches it against
			// newspaper_key.
			String newspaperKey = (String) values.get("_id");
			moveNewspaper(newspaperKey, newspaperOrder, 1);
		}
		else if (operNumber == 2) {
			int newspaperOrder = (Integer) values.get(NEWSPAPER_KEY_ORDER);
			String newspaperKey = (String) values.get("_id");
			moveNewspaper(newspaperKey, newspaperOrder, 2);
		}
		else if (operNumber == 3) {
			database = dbHelper.getReadableDatabase();
			// "action" is removed so it is not written as a column. The remaining values and
			// selection go to SQLite unchanged.
			values.remove("action");
			database.update(DATABASE_TABLE, values, selection, selectionArgs);
		}
		else if(operNumber == 4){
			database = dbHelper.getReadableDatabase();
			values.remove("action");
			// Shifts every order up first, so a row written with order 1 (as the import's restore
			// does) sits alone at the top.
			dbHelper.shiftOrdersAbove(database, 0);
			database.update(DATABASE_TABLE, values, selection, selectionArgs);
		}
		
		// Notify observers of the given URI
		getContext().getContentResolver().notifyChange(uri, null);
		// Returns 1 for any action, including unknown codes, after observers are notified.
		return 1;
	}
}
