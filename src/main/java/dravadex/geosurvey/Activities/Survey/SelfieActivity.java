/*
 * Shows the current respondent's stored photo and lets the surveyor take a new one with the camera
 * app. The camera writes it to a timestamped file in a "GeoSurvey_Images" folder on external
 * storage. The photo's path and the device's location are then recorded against the respondent.
 * Finishing is allowed only when the answered-question count matches the total. pictureImagePath
 * is shared state: Showselfie fills it from the database, the camera button overwrites it with the
 * new file path, onSaveInstanceState keeps it across recreation, and onActivityResult decodes and
 * stores it. GetLocation sets latitude, longitude and sblocAddress, which are read when a photo
 * result arrives.
 */
package dravadex.geosurvey.Activities.Survey;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.AllDB;
import dravadex.geosurvey.comman.GPSTracker;
import dravadex.geosurvey.comman.Navigate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SelfieActivity extends AppCompatActivity {

    /**
     * Request code passed to startActivityForResult and checked in onActivityResult.
     */
    private static final int CAMERA_REQUEST = 123;
    ImageView mImageView;
    Button btnfinish,btnback;
    /**
     * QuesCnt is the total from db.QuesCount, which GotoFinishSurvey compares with the number of
     * saved answers.
     */
    Integer lUID,RespondentId,QueSetId=0, QuesCnt = 0,SurveyMedId = 1;
    String mPicId,StudentName,ResName,QSetName = "";
    TextView tvStudName,textRespondent,tvQSet,tvlat,tvlong;
    Uri outputFileUri;
    private String pictureImagePath = "";

    String imageFileName;
    private File imagesFolder;
    GPSTracker gps;
    double latitude = 0,longitude = 0;
    /**
     * sblocAddress stays null until a reverse-geocoding call succeeds; onActivityResult treats
     * null as "no location" and skips the location row.
     */
    StringBuilder sblocAddress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_selfie);
        // GetLocation runs here and again inside Takeselfie, so the fields hold the later of the
        // two readings.
        GetLocation();

        SurveyMedId = getSurveyMedium("SurveyMedium");
        // QueSetId is 0 when the "QueSetId" extra is missing.
        QueSetId = getIntent().getIntExtra("QueSetId",0);

        AllDB db = new AllDB(SelfieActivity.this);
        if (SurveyMedId == 0)
            QSetName = db.GetQsetNameDev(QueSetId);
        else
            QSetName = db.GetQsetName(QueSetId);

        lUID = getIntSP("SP_UID");

        mImageView = (ImageView)findViewById(R.id.imgselfie);
        btnfinish = (Button)findViewById(R.id.btnfinish);

        StudentName = db.getStudentName(lUID);
        tvStudName = (TextView)findViewById(R.id.tvStudName);
        tvStudName.setText("Surveyor : " + StudentName);

        SharedPreferences sp=getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        ResName = sp.getString("ResName", "");

        textRespondent = (TextView)findViewById(R.id.textRespondent);
        // ResName is "" when the respondent screen has not saved a name to "MyPref".
        textRespondent.setText(ResName.toUpperCase());

        tvlat = (TextView)findViewById(R.id.tvlat);
        tvlong = (TextView)findViewById(R.id.tvlong);

        tvQSet = (TextView) findViewById(R.id.tvQSet);
        tvQSet.setText(QSetName);

        // Current respondent id saved in preferences
        RespondentId = getIntRespondentId("ShRespondentId");

        QuesCnt = db.QuesCount();

        // Showselfie sets pictureImagePath from the database before the saved state is read, so a
        // restored path replaces the stored one.
        Takeselfie();
        Showselfie(RespondentId);
        // A screen rebuilt while the camera app was open keeps the path the photo goes to.
        if (savedInstanceState != null)
            pictureImagePath = savedInstanceState.getString("pictureImagePath", pictureImagePath);
        GotoFinishSurvey();
        goback();
    }

    public void Takeselfie()
    {
        GetLocation();
        Button Btnselfie = (Button)findViewById(R.id.btnSelfie);
        Btnselfie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // The permission request does not wait for an answer; the same click goes on to build
            // the file and start the camera.
            if (ContextCompat.checkSelfPermission(SelfieActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(SelfieActivity.this, new String[]{
                        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
                },0);
            }
            try
            {
                // mkdirs returns false for a folder that already exists, so the exists check is
                // what decides whether to proceed.
                imagesFolder = new File(Environment.getExternalStorageDirectory(), "GeoSurvey_Images");
                imagesFolder.mkdirs();

                if (imagesFolder.exists())
                {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    mPicId = simpleDateFormat.format(new Date());

                    // The file name is the respondent id followed by the yyyyMMdd_HHmmss stamp,
                    // such as "4201" plus the stamp plus ".jpg".
                    imageFileName = RespondentId + mPicId + ".jpg";

                    pictureImagePath = imagesFolder.getAbsolutePath() + "/" + imageFileName;

                    File file = new File(pictureImagePath);
                    outputFileUri = Uri.fromFile(file);

                    // Default VM policy so the file:// URI can be passed to the camera app
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());

                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // With EXTRA_OUTPUT the camera app writes the full image to this file, which
                    // is why onActivityResult reads the file and ignores the returned Intent.
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

                    startActivityForResult(cameraIntent, CAMERA_REQUEST);
                }
                else
                {
                    Toast.makeText(SelfieActivity.this,"Directory is not available",Toast.LENGTH_SHORT).show();
                }

            }
            catch (RuntimeException re)
            {
                // Any failure while preparing the capture is shown only as a toast with the
                // exception's message.
                Toast.makeText(SelfieActivity.this,re.getMessage(),Toast.LENGTH_SHORT).show();
            }
            catch (Exception e)
            {
               Toast.makeText(SelfieActivity.this,e.getMessage(),Toast.LENGTH_SHORT).show();
            }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Keeps the target path so a recreated activity can still find the photo the camera app
        // wrote.
        outState.putString("pictureImagePath", pictureImagePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Show the captured photo and store its path and location
        AllDB db;

        // A successful capture decodes the file, rotates it and shows it. A failed decode leaves
        // bitmap null: rotateselfie catches the resulting exception and returns null, and the
        // toast below is shown.
        if(requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK)
        {
            try
            {
                File imgFile = new File(pictureImagePath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                FileInputStream imgStream = new FileInputStream(imgFile);
                Bitmap bitmap = BitmapFactory.decodeStream(imgStream, null, options);
                imgStream.close();
                bitmap = rotateselfie(bitmap,pictureImagePath);
                mImageView.setImageBitmap(bitmap);
                if(bitmap == null)
                {
                    Toast.makeText(SelfieActivity.this,"Unable to attach Image,You can skip capturing photo and continue to finish survey.",Toast.LENGTH_SHORT).show();
                }
            }
            catch (FileNotFoundException fe)
            {
                Toast.makeText(SelfieActivity.this,fe.getMessage(),Toast.LENGTH_SHORT).show();
            }
            catch(IOException ie)
            {
                Toast.makeText(SelfieActivity.this,ie.getMessage(),Toast.LENGTH_SHORT).show();
            }
            catch (OutOfMemoryError ome)
            {
                Toast.makeText(SelfieActivity.this,ome.getMessage(),Toast.LENGTH_SHORT).show();
            }
            catch (Exception e)
            {
                Toast.makeText(SelfieActivity.this,e.getMessage(),Toast.LENGTH_SHORT).show();
            }

            // The path is saved after the try block, so it is recorded even when decoding failed.
            db= new AllDB(SelfieActivity.this);
            db.UpdateRespondentselfie(RespondentId, pictureImagePath);
            // Record the location where the selfie was taken
            if(sblocAddress == null)
            {
                Toast.makeText(SelfieActivity.this,"Enable GPS location",Toast.LENGTH_SHORT).show();
            }
            else
            {
                // The location row uses the latitude and longitude from the last GetLocation call,
                // not a new reading.
                db.InsertGeoLocations(lUID,RespondentId,1,latitude, longitude,sblocAddress.toString());
            }
        }
        else
        {
            // This branch covers a cancelled or failed capture and any other request code. It only
            // tries to show the file at pictureImagePath; if no file exists there, the
            // FileNotFoundException message is toasted, and nothing is written to the database.
            Toast.makeText(SelfieActivity.this,"Request Code is " +requestCode+" and result Code is = "+resultCode+
                    " Unable to capture photo,You can skip capturing photo and continue to finish survey.",Toast.LENGTH_LONG).show();
            try
            {
                File imgFile = new File(pictureImagePath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                FileInputStream imgStream = new FileInputStream(imgFile);
                Bitmap bitmap = BitmapFactory.decodeStream(imgStream, null, options);
                imgStream.close();
                bitmap = rotateselfie(bitmap,pictureImagePath);
                mImageView.setImageBitmap(bitmap);

                if(bitmap == null)
                {
                    Toast.makeText(SelfieActivity.this,"Unable to attach photo,You can skip capturing photo and continue to finish survey.",Toast.LENGTH_LONG).show();
                }
            }
            catch (FileNotFoundException fe)
            {
                Toast.makeText(SelfieActivity.this,fe.getMessage(),Toast.LENGTH_SHORT).show();
            }
            catch (OutOfMemoryError ome)
            {
                ome.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // Both branches refresh the labels; the values are 0 if no location was ever read.
        tvlat.setText("Latitude : " + latitude);
        tvlong.setText("Longitude : " + longitude);
    }

    /**
     * Loads the stored photo path for the respondent and shows the image. decodeFile gives null
     * for a missing file, and rotateselfie then returns null, leaving the view empty.
     */
    public void Showselfie(Integer respondentId)
    {
        try
        {
            AllDB db = new AllDB(SelfieActivity.this);
            pictureImagePath = db.getRespondentSelfoePath(respondentId);
            Bitmap bitmap = BitmapFactory.decodeFile(pictureImagePath);
            bitmap = rotateselfie(bitmap,pictureImagePath);
            mImageView.setImageBitmap(bitmap);
            // The labels show the current reading, not the location saved with the photo, and only
            // when a path is stored.
            if((pictureImagePath!= null) && ((!pictureImagePath.isEmpty())))
            {
                tvlat.setText("Latitude : " + latitude);
                tvlong.setText("Longitude : " + longitude);
            }

        }
        catch (Exception e)
        {
            Toast.makeText(SelfieActivity.this,e.getMessage(),Toast.LENGTH_SHORT).show();
        }
        catch (OutOfMemoryError ome)
        {
            Toast.makeText(SelfieActivity.this,ome.getMessage(),Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns 0 when no surveyor UID has been saved.
     */
    public int getIntSP(String field)
    {
        SharedPreferences prefs = getSharedPreferences("AppSettings", MODE_PRIVATE);
        return (prefs.getInt(field, 0));
    }

    public int getIntRespondentId(String field)
    {
        SharedPreferences prefs = getSharedPreferences("AppSettings", MODE_PRIVATE);
        return (prefs.getInt(field, 0));
    }

    /**
     * Navigate may return null, in which case the button does nothing.
     */
    public void goback()
    {
        btnback = (Button)findViewById(R.id.btnback);
        btnback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Navigate to the previous question screen
                Intent prevScreen = new Navigate().toPrevIntent(SelfieActivity.this,
                        SelfieActivity.this, QueSetId, 0);
                if (prevScreen != null) {
                    startActivity(prevScreen);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            }


        });
    }

    /**
     * Sums the normal and table answer counts for the respondent. For example, with 20 questions,
     * 15 + 5 opens FinishQuesActivity with the question set, name, id and resStatus 2. Any other
     * sum lists the unanswered question numbers in a toast instead.
     */
    public void GotoFinishSurvey()
    {

        btnfinish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AllDB db = new AllDB(SelfieActivity.this);
                Integer QueCnt = db.GetsubmitedResqueCount(RespondentId);
                Integer TableQueCnt = db.GetTablesubmitedResqueCount(RespondentId);

                QueCnt = QueCnt + TableQueCnt;

                // equals compares the Integer values; == would compare object references, which
                // can differ for equal values outside the small cached range.
                if (QueCnt.equals(QuesCnt)) {
                    Intent Finsih = new Intent(SelfieActivity.this, FinishQuesActivity.class);
                    Finsih.putExtra("QueSetId", QueSetId);
                    Finsih.putExtra("intResName", ResName);
                    Finsih.putExtra("RespondentId", RespondentId);
                    Finsih.putExtra("resStatus", 2);
                    startActivity(Finsih);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                } else {
                    // Collect the numbers of the unanswered questions
                    Cursor cursor = db.ChkincpmpleteQueNos(RespondentId);
                    // cn becomes a comma list of the returned numbers, such as rows 3, 5 and 9
                    // giving "3,5,9".
                    String cn = "";

                    if (cursor != null) {

                        if (cursor.moveToFirst()) {
                            do {
                                Integer QueNo = cursor.getInt(0);
                                if (cn =="")
                                {
                                    cn = "" + QueNo;
                                }
                                else
                                {
                                    cn = cn + "," + QueNo;
                                }
                            }
                            while (cursor.moveToNext());
                        }
                        cursor.close();
                    }
                    // With no table answers the message always names question 7, followed by the
                    // other unanswered numbers if there are any.
                    if (TableQueCnt == 0) {
                        if (!cn.equalsIgnoreCase("")) {
                            Toast.makeText(SelfieActivity.this, "Incomplete Response - Please Answer Que No 7," + cn, Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(SelfieActivity.this, "Incomplete Response - Please Answer Que No. 7 Information about the family Members.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {

                        Toast.makeText(SelfieActivity.this, "Incomplete Response - Please Answer Que No " + cn, Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

    }

    /**
     * Reads the EXIF orientation from the file and rotates by 90, 180 or 270 degrees. For example,
     * ORIENTATION_ROTATE_90 on a 4000x3000 image gives a 3000x4000 bitmap. Other orientations
     * still pass through createBitmap with an identity matrix. On any exception or out-of-memory
     * error, the input bitmap is returned unchanged.
     */
    public Bitmap rotateselfie(Bitmap bitmap,String pictureImagePath)
    {
        try {
            ExifInterface ei = new ExifInterface(pictureImagePath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.d("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (OutOfMemoryError omo)
        {
            omo.printStackTrace();
        }
        return  bitmap;
    }

    /**
     * SurveyMedium defaults to 1; only 0 selects GetQsetNameDev in onCreate.
     */
    public int getSurveyMedium(String field)
    {
        SharedPreferences prefs = getSharedPreferences("AppSettings", MODE_PRIVATE);
        return (prefs.getInt(field, 1 ));
    }

    /**
     * When a location is available, reverse-geocodes one result into newline-separated address
     * lines, locality, postal code and country. An IOException leaves sblocAddress as it was,
     * possibly null. Without a location, the settings alert is shown and latitude and longitude
     * keep their old values.
     */
    public void GetLocation()
    {
        gps = new GPSTracker(SelfieActivity.this);

        if(gps.canGetLocation()){

            latitude = gps.getLatitude();
            longitude = gps.getLongitude();
            Geocoder geocoder;
            List<Address> addresses;
            geocoder = new Geocoder(this, Locale.getDefault());
            try {
                addresses = geocoder.getFromLocation(latitude, longitude, 1); // 1 = maximum number of results
                sblocAddress = new StringBuilder();
                if (addresses.size() > 0)
                {
                    Address address = addresses.get(0);

                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
                        sblocAddress.append(address.getAddressLine(i)).append("\n");

                    sblocAddress.append(address.getLocality()).append("\n");
                    sblocAddress.append(address.getPostalCode()).append("\n");
                    sblocAddress.append(address.getCountryName());
                }
                else
                {
                    // An empty result still leaves a non-null builder, so a later photo gets a
                    // location row with empty address text.
                    sblocAddress.append("");
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else
        {
            // GPS or network location is not enabled; ask the user to enable it in settings
            gps.showSettingsAlert();
        }
    }
}
