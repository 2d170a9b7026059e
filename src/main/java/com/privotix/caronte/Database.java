/*
 * Loads the table layout from the raw JSON resource db and keeps it in a static singleton that
 * answers schema questions. getInstance reads the whole resource into one string. Each entry of
 * its "database" array becomes a Table, and each declared attribute becomes a Column. Every table
 * gets an id, two timestamp columns and a trailing json column around its declared attributes.
 * Callers build the SQLite tables from getCreateStatements and use getColumnOriginalType to decide
 * how a downloaded value is converted. Column maps each declared type to one of the four SQLite
 * storage type names.
 */
package com.privotix.caronte;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Database {

    /**
     * Stays null until a load succeeds, and is shared by every caller of getInstance.
     */
    private static Database instance = null;

    private List<Table> tables;

    /**
     * On any error the failure is logged and null is returned. Because instance is then still
     * null, the next call tries to load again.
     */
    public static Database getInstance(Context context) {
        if (instance == null) {
            try {
                instance = newInstance(context);
            } catch (Exception e) {
                Log.e(Database.class.getSimpleName(), "Error reading database specification", e);
            }
        }
        return instance;
    }

    /**
     * Expects {"database": [{"identity": name, "attributes": {column: type, ...}}, ...]}. A
     * missing key or a wrong JSON type throws JSONException, which getInstance catches.
     */
    private static Database newInstance(Context context) throws IOException, JSONException {
        StringBuilder database = new StringBuilder();
        InputStream inputStream = context.getResources().openRawResource(R.raw.db);
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            String line = null;
            // Lines are joined with no separator. JSON only allows line breaks as whitespace
            // between tokens, so dropping them does not change what is parsed.
            while ((line = reader.readLine()) != null) {
                database.append(line);
            }
        } finally {
            // Closing the reader in finally also closes the resource stream when readLine throws.
            reader.close();
        }
        JSONArray tables = new JSONObject(database.toString()).getJSONArray("database");
        int length = tables.length();
        List<Table> list = new ArrayList<Table>(length);
        for (int i = 0; i < length; i++) {
            list.add(Table.newInstance(tables.getJSONObject(i)));
        }
        return new Database(list);
    }

    private Database(List<Table> tables) {
        this.tables = tables;
    }

    /**
     * Statements come out in the same order as the tables in the resource, so they match
     * getTableNames index by index.
     */
    public String[] getCreateStatements() {
        String[] statements = new String[tables.size()];
        for (int i = 0; i < statements.length; i++) {
            statements[i] = tables.get(i).getCreateStatement();
        }
        return statements;
    }

    public String[] getTableNames() {
        String[] names = new String[tables.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = tables.get(i).getName();
        }
        return names;
    }

    /**
     * Returns the SQLite type after alias mapping, or null when the table or column is not
     * declared. The scan is linear over tables and their columns.
     */
    public String getColumnType(String table, String column) {
        for (Table t : tables) {
            if (t.getName().equals(table)) {
                for (Column c : t.getColumns()) {
                    if (c.getName().equals(column)) {
                        return c.getType();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Does the same lookup as getColumnType but returns the type as written in the resource, e.g.
     * "datetime" rather than "integer". Null means the column is unknown.
     */
    public String getColumnOriginalType(String table, String column) {
        for (Table t : tables) {
            if (t.getName().equals(table)) {
                for (Column c : t.getColumns()) {
                    if (c.getName().equals(column)) {
                        return c.getOriginalType();
                    }
                }
            }
        }
        return null;
    }

    private static class Table {

        /**
         * Column order is fixed: id, the created and updated timestamps, the attributes in the
         * order keys() yields them, and json last. getCreateStatement relies on json being last
         * and on the list never being empty.
         */
        public static Table newInstance(JSONObject table) throws JSONException {
            String name = table.getString("identity");
            List<Column> columns = new ArrayList<Column>();
            columns.add(new Column(Constants.ID, OriginalType.STRING));
            columns.add(new Column(Constants.CREATED_AT, OriginalType.DATETIME));
            columns.add(new Column(Constants.UPDATED_AT, OriginalType.DATETIME));
            JSONObject attributes = table.getJSONObject("attributes");
            Iterator<?> it = attributes.keys();
            while (it.hasNext()) {
                String key = it.next().toString();
                columns.add(new Column(key, attributes.getString(key)));
            }
            columns.add(new Column(Constants.JSON, OriginalType.JSON));
            return new Table(name, columns);
        }

        private String name;
        private List<Column> columns;

        private Table(String name, List<Column> columns) {
            this.name = name;
            this.columns = columns;
        }

        public String getName() {
            return name;
        }

        public List<Column> getColumns() {
            return columns;
        }

        /**
         * For identity users with attributes {"age": "integer"} this yields create table users
         * (_id integer primary key, ID text, CREATED_AT integer, UPDATED_AT integer, age integer,
         * JSON text); with the upper-case names replaced by the matching Constants values.
         */
        public String getCreateStatement() {
            StringBuilder statement = new StringBuilder();
            statement.append("create table ").append(name).append(" (");
            // _id is an extra integer key placed ahead of the listed columns, so the server's own
            // id column is stored as plain text beside it.
            statement.append("_id").append(" ").append(Type.INTEGER).append(" primary key, ");
            // Every column but the last is followed by a comma, and the last one closes the list.
            // Table.newInstance always adds at least four columns, so length is at least 3 and
            // columns.get(length) exists.
            int length = columns.size() - 1;
            for (int i = 0; i < length; i++) {
                Column c = columns.get(i);
                statement.append(c.getName()).append(" ").append(c.getType()).append(", ");
            }
            Column c = columns.get(length);
            statement.append(c.getName()).append(" ").append(c.getType()).append(");");
            return statement.toString();
        }
    }

    private static class Column {

        /**
         * Maps declared types to SQLite storage names. Date, time, datetime and boolean become
         * integer, while string, text, array and json become text.
         */
        private static final Map<String, String> TYPE_ALIASES = new HashMap<String, String>();
        static {
            TYPE_ALIASES.put(OriginalType.STRING, Type.TEXT);
            TYPE_ALIASES.put(OriginalType.TEXT, Type.TEXT);
            TYPE_ALIASES.put(OriginalType.INTEGER, Type.INTEGER);
            TYPE_ALIASES.put(OriginalType.FLOAT, Type.REAL);
            TYPE_ALIASES.put(OriginalType.DATE, Type.INTEGER);
            TYPE_ALIASES.put(OriginalType.TIME, Type.INTEGER);
            TYPE_ALIASES.put(OriginalType.DATETIME, Type.INTEGER);
            TYPE_ALIASES.put(OriginalType.BOOLEAN, Type.INTEGER);
            TYPE_ALIASES.put(OriginalType.BINARY, Type.BLOB);
            TYPE_ALIASES.put(OriginalType.ARRAY, Type.TEXT);
            TYPE_ALIASES.put(OriginalType.JSON, Type.TEXT);
        }

        private String name;
        private String type;

        public Column(String name, String type) {
            this.name = name;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            // A type not in the map, such as "varchar", is passed through unchanged into the
            // create statement.
            return TYPE_ALIASES.containsKey(type) ? TYPE_ALIASES.get(type) : type;
        }

        public String getOriginalType() {
            return type;
        }
    }

    public static interface Type {
        String TEXT = "text";
        String INTEGER = "integer";
        String REAL = "real";
        String BLOB = "blob";
    }

    public static interface OriginalType {
        String STRING = "string";
        String TEXT = "text";
        String INTEGER = "integer";
        String FLOAT = "float";
        String DATE = "date";
        String TIME = "time";
        String DATETIME = "datetime";
        String BOOLEAN = "boolean";
        String BINARY = "binary";
        String ARRAY = "array";
        String JSON = "json";
    }
}
