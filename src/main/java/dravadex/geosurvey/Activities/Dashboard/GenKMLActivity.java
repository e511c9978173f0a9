/*
 * Writes the signed-in user's stored geo locations to a KML file on external storage when the
 * button is pressed. GenKMLLocal reads the user id from preferences and makes a time-stamped name
 * in a Survey_KMLFiles folder. It then builds a DOM with one Placemark per location row and writes
 * that DOM to the file and to standard output. It returns the file name, or an empty string when
 * the folder is missing or the general catch is reached.
 */
package dravadex.geosurvey.Activities.Dashboard;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.AllDB;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GenKMLActivity extends AppCompatActivity {
    /**
     * Rebuilt on each call to GenKMLLocal; holds the last generated name, or "" after a failure.
     */
    String kmlFile = "";
    Integer lUID = 0;
    Button btnkml;
    /**
     * Folder under the external storage root, created on each call if it is missing.
     */
    File KMLFolder;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gen_kml);
        btnkml=(Button)findViewById(R.id.btnkml);
        Genkml();

    }

    public void Genkml() {
        btnkml=(Button)findViewById(R.id.btnkml);
        btnkml.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This toast shows only when GenKMLLocal returns a name, that is when a file was
                // written.
                if (!GenKMLLocal().equals(""))
                    Toast.makeText(GenKMLActivity.this,"kmlf",Toast.LENGTH_SHORT).show();
            }
        });
    }
    public String GenKMLLocal() {
        // Re-read on every call, so a change in preferences is picked up; it is 0 when not stored.
        lUID = getIntSP("SP_UID");


        AllDB db = new AllDB(GenKMLActivity.this);

        // The pattern has one-second resolution: a run at 9:30:05 gives a name ending in
        // "_093005.kml". Two runs in the same second write the same file, and the second replaces
        // the first.
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String format = s.format(new Date());
        kmlFile = "Survey" + format + ".kml";
        try {
            KMLFolder = new File(Environment.getExternalStorageDirectory(), "Survey_KMLFiles");
            // mkdirs returns false both when creation fails and when the folder already exists, so
            // its result is ignored and exists() below decides.
            KMLFolder.mkdirs();
        }catch(RuntimeException r){
            r.printStackTrace();
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        if (KMLFolder.exists()) {
            try {
                DocumentBuilderFactory dbFactory
                        = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder =
                        dbFactory.newDocumentBuilder();
                Document doc = dBuilder.newDocument();

                // root element
                Element rootElement =
                        doc.createElement("kml");

                // The default namespace and the gx, kml and atom prefixes are set as plain
                // attributes on the root; the KML 2.2 URI appears twice, as the default and as the
                // kml prefix.
                Attr xmlns = doc.createAttribute("xmlns");
                xmlns.setValue("http://www.opengis.net/kml/2.2");
                Attr gx = doc.createAttribute("xmlns:gx");
                gx.setValue("http://www.google.com/kml/ext/2.2");
                Attr kml = doc.createAttribute("xmlns:kml");
                kml.setValue("http://www.opengis.net/kml/2.2");
                Attr atom = doc.createAttribute("xmlns:atom");
                atom.setValue("http://www.w3.org/2005/Atom");

                rootElement.setAttributeNode(xmlns);
                rootElement.setAttributeNode(gx);
                rootElement.setAttributeNode(kml);
                rootElement.setAttributeNode(atom);

                doc.appendChild(rootElement);
                // All Placemarks go under this single Document element.
                Element rt =
                        doc.createElement("Document");


                rootElement.appendChild(rt);

                // Columns used: 2 latitude, 3 longitude, 5 name, 6 description. A null cursor
                // skips both the placemarks and the file write, yet the name is still returned.
                Cursor cursor = db.getStudentGeoLocations(lUID);
                if (cursor != null) {
                    // An empty cursor still writes a file, holding only the kml root and an empty
                    // Document.
                    if (cursor.getCount() != 0) {
                        //Get the data
                        if (cursor.moveToFirst()) {
                            do {
                                try {

                                    // child element
                                    String Latitude = cursor.getString(2);
                                    String Longitude = cursor.getString(3);
                                    String name = cursor.getString(5);
                                    String description = cursor.getString(6);
                                    // KML lists longitude before latitude: latitude "12.9" and
                                    // longitude "77.5" give "77.5,12.9".
                                    String coordinates = Longitude + "," + Latitude;

                                    Element document = doc.createElement("Placemark");
                                    rt.appendChild(document);

                                    Element namel = doc.createElement("name");
                                    namel.appendChild(doc.createTextNode(name));
                                    document.appendChild(namel);

                                    Element descriptionl = doc.createElement("description");
                                    descriptionl.appendChild(doc.createTextNode(description));
                                    document.appendChild(descriptionl);

                                    Element place = doc.createElement("Point");
                                    document.appendChild(place);

                                    Element cord = doc.createElement("coordinates");
                                    cord.appendChild(doc.createTextNode(coordinates));
                                    place.appendChild(cord);

                                } catch (Exception e) {
                                    // A bad row shows its message, and the loop goes on with the
                                    // next row.
                                    Toast.makeText(GenKMLActivity.this, e.getMessage().toString(), Toast.LENGTH_LONG).show();
                                }
                            } while (cursor.moveToNext());
                        }

                    }
                    // Closed before serialising, once all rows have been copied into the DOM.
                    cursor.close();
                    TransformerFactory transformerFactory =
                            TransformerFactory.newInstance();
                    Transformer transformer =
                            transformerFactory.newTransformer();
                    DOMSource source = new DOMSource(doc);

                    // The same DOM is written twice, first to the file and then to standard
                    // output.
                    transformer.transform(source, new StreamResult(new File(KMLFolder, kmlFile)));
                    transformer.transform(source, new StreamResult(System.out));

                }

            }catch (IllegalArgumentException i) {
                // This catch and the four after it only log and leave kmlFile set, so the caller
                // still gets a name.
                i.printStackTrace();
            }catch (IllegalStateException ise) {
                ise.printStackTrace();
            }catch (NullPointerException n) {
                n.printStackTrace();
            }catch (RuntimeException r){
                r.printStackTrace();
            }catch (OutOfMemoryError r){
                r.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
                // Only this last catch clears the name and warns the user.
                kmlFile = "";
                Toast.makeText(GenKMLActivity.this, "Unable to write KML file", Toast.LENGTH_SHORT).show();
            }
    }
        else {
            kmlFile = "";
            Toast.makeText(GenKMLActivity.this, "Directory is not available", Toast.LENGTH_SHORT).show();
        }
        // An empty name is returned when the folder is missing or the file could not be written.
        return kmlFile;
    }

    //get the User Id from SharedPreferences
    public int getIntSP(String key) {
        // Returns 0 when "SP_UID", or any other key asked for, is missing.
        SharedPreferences settings = getSharedPreferences("AppSettings", MODE_PRIVATE);
        return settings.getInt(key, 0);
    }
}
