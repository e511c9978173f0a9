/*
 * Builds an in-memory DOM of the whole database with the JDK XML APIs, then serialises it with an
 * identity Transformer into a timestamped file. exportData queries the table list, walks every
 * user table row by row, and reports either the file path or the failure message through a Toast.
 * When the context is an Activity, it also hides that activity's progressBar1 view, whatever the
 * outcome.
 */
package dravadex.geosurvey.Activities.Dashboard;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import dravadex.geosurvey.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes every table of the app's database to one XML file under Survey_Export on external
 * storage: a table element per table, a row element per row, one attribute per column.
 */
public class DatabaseAssistant {
    /**
     * Used for the Toast and, when it is an Activity, for finding the progress view.
     */
    private final Context context;
    /**
     * Open database handed in by the caller; this class only reads from it and never closes it.
     */
    private final SQLiteDatabase db;

    public DatabaseAssistant(Context context, SQLiteDatabase db) {
        this.context = context;
        this.db = db;
    }

    public void exportData() {
        String message;
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("database");
            // Only the last path segment is kept, so a path ending in /databases/survey.db gives
            // name="survey.db".
            root.setAttribute("name", new File(db.getPath()).getName());
            doc.appendChild(root);
            // android_metadata and sqlite_sequence are bookkeeping tables and are skipped;
            // ordering by name writes the table elements alphabetically.
            Cursor tables = db.rawQuery("select name from sqlite_master where type = 'table' and name not in ('android_metadata', 'sqlite_sequence') order by name", null);
            while (tables.moveToNext()) {
                String table = tables.getString(0);
                Element tableElement = doc.createElement("table");
                tableElement.setAttribute("name", table);
                root.appendChild(tableElement);
                // The double quotes let table names that are SQL keywords or contain spaces still
                // parse.
                Cursor rows = db.rawQuery("select * from \"" + table + "\"", null);
                while (rows.moveToNext()) {
                    Element row = doc.createElement("row");
                    for (int i = 0; i < rows.getColumnCount(); i++) {
                        // Each column becomes an attribute named after it, so column names must be
                        // legal XML names or setAttribute throws and the whole export ends in the
                        // catch. NULL and empty text both come out as "".
                        row.setAttribute(rows.getColumnName(i), rows.isNull(i) ? "" : rows.getString(i));
                    }
                    tableElement.appendChild(row);
                }
                // Each row cursor is closed before the next table is queried.
                rows.close();
            }
            tables.close();

            File folder = new File(Environment.getExternalStorageDirectory(), "Survey_Export");
            folder.mkdirs();
            // The yyyyMMddHHmmss pattern gives 14 digits down to the second, so two exports within
            // one second get the same name and the later one overwrites the earlier.
            File file = new File(folder, "Survey" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".xml");
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Only indentation is set; the declaration and encoding follow the Transformer
            // defaults.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(doc), new StreamResult(file));
            message = "Data exported to " + file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // getMessage() can be null, which shows as "Export failed: null".
            message = "Export failed: " + e.getMessage();
        }
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        // This runs after the Toast on success and on failure alike; a non-Activity context gets
        // only the Toast.
        if (context instanceof Activity) {
            View progress = ((Activity) context).findViewById(R.id.progressBar1);
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
        }
    }
}
