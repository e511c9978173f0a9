/*
 * Turns a respondent's locally stored rows into JSON arrays, and turns the respondent's photo into
 * a Base64 string. Each Get method asks AllDB for a cursor, reads its columns by position, builds
 * one JSONObject per row, adds it to the shared jsonArray field and closes the cursor. Because
 * that field is shared, each call replaces the result of the previous one on the same instance.
 * GetRespondentImage runs the image path. For each stored path, convertBitmapToString calls
 * compressImage to shrink, rotate and rewrite the file in place. It then calls getbitmap to decode
 * the result at half size, and encodes it as Base64 PNG under a 600 KiB memory limit.
 */
package dravadex.geosurvey.Activities.Respondent;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.Base64;
import android.widget.Toast;

import dravadex.geosurvey.comman.AllDB;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetResponsedetails {
    /**
     * Upper limit in pixels for each side in compressImage. It is a float so that maxHeight /
     * actualHeight there divides without truncating to 0.
     */
    private static final float maxHeight = 1280.0f;
    private static final float maxWidth = 1280.0f;
    /**
     * Result holder shared by every Get method. A method replaces it with a fresh array only when
     * its cursor is non-null. With a null cursor, the array from the previous call on this
     * instance is returned, or null if no call has set it yet.
     */
    JSONArray jsonArray;
    private File Dir;
    private String pictureImagePath = "";
    private File imagesFolder;
    String imageFileName;
    Context context;
    /**
     * Builds one JSON object per stored row of the respondent. Columns are read by position,
     * so getRespondentdetails must return them in the order of indexes 0 to 6. A row that throws
     * is skipped after a toast, and the remaining rows are still added.
     */
    public JSONArray GetJsonRespondent(Context mcontext, Integer respondentId) {
        Cursor cDetails = new AllDB(mcontext).getRespondentdetails(respondentId);
        if (cDetails != null) {
            int Crows = cDetails.getCount();
            jsonArray = new JSONArray();
            // moveToFirst is checked as well as the count, so the do-while body only runs on a
            // valid row; an empty cursor yields an empty array.
            if (Crows != 0 && cDetails.moveToFirst()) {
                do {
                    try {
                        String RespondentName,RespondentMobile,RegDateTime,ResSelfie;
                        Integer RespondentId,qQueSetId,Status;
                        RespondentName = cDetails.getString(0);
                        RespondentMobile = cDetails.getString(1);
                        RespondentId = cDetails.getInt(2);
                        qQueSetId = cDetails.getInt(3);
                        RegDateTime = cDetails.getString(4);
                        ResSelfie = cDetails.getString(5);
                        Status = cDetails.getInt(6);


                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("RespondentId",RespondentId);
                        jsonObject.put("QueSetId",qQueSetId);
                        jsonObject.put("RespondentName",RespondentName);
                        jsonObject.put("RespondentMobile",RespondentMobile);
                        jsonObject.put("RegDateTime",RegDateTime);
                        jsonObject.put("ResSelfie",ResSelfie);
                        jsonObject.put("Status",3);
                        jsonArray.put(jsonObject);

                    }

                    catch (Exception ex){
                        Toast.makeText(mcontext,ex.getMessage().toString(),Toast.LENGTH_LONG).show();
                    }

                } while(cDetails.moveToNext());
            }
            // Closed after the loop even when rows failed, since each row's exception is caught
            // inside the loop.
            cDetails.close();

        }
        return jsonArray;
    }

    /**
     * Builds one object per answer row from getResponsestoupload. The column order must be
     * response id, respondent id, question id, answer, time and status at indexes 0 to 5. Null and
     * empty handling matches GetJsonRespondent.
     */
    public JSONArray GetJsonResponses(Context mcontext, Integer RespondentId) {
        Cursor cDetails = new AllDB(mcontext).getResponsestoupload(RespondentId);
        if (cDetails != null) {
            int Crows = cDetails.getCount();
            jsonArray = new JSONArray();
            if (Crows != 0 && cDetails.moveToFirst()) {
                do {
                    try {
                        Long resResponseId;
                        Integer resQueId,resRespondentId,resrStatus;
                        String resAnswer,ResDateTime;
                        // The response id is read with getLong, unlike the other ids, so values
                        // beyond the int range keep their full width.
                        resResponseId = cDetails.getLong(0);
                        resRespondentId = cDetails.getInt(1);
                        resQueId = cDetails.getInt(2);
                        resAnswer = cDetails.getString(3);
                        ResDateTime = cDetails.getString(4);
                        resrStatus = cDetails.getInt(5);

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("ResponseId", resResponseId);
                        jsonObject.put("RespondentId",resRespondentId);
                        jsonObject.put("QueId",resQueId);
                        jsonObject.put("Answer",resAnswer);
                        jsonObject.put("ResponseDateTime",ResDateTime);
                        jsonObject.put("Status",resrStatus);


                        jsonArray.put(jsonObject);

                    }

                    catch (Exception ex){
                        Toast.makeText(mcontext,ex.getMessage().toString(),Toast.LENGTH_LONG).show();
                    }

                } while(cDetails.moveToNext());
            }
            cDetails.close();

        }
        return jsonArray;
    }

    /**
     * Maps each row of getRespondentGeoLocations in the order student id, respondent id, location
     * id, latitude, longitude. Latitude and longitude are passed on as the stored strings, with no
     * numeric parsing.
     */
    public JSONArray GetJsonRespondentLocations(Context mcontext, Integer RespondentId) {
        Cursor cDetails = new AllDB(mcontext).getRespondentGeoLocations(RespondentId);
        if (cDetails != null) {
            int Crows = cDetails.getCount();
            jsonArray = new JSONArray();
            if (Crows != 0 && cDetails.moveToFirst()) {
                do {
                    try {
                        Integer rRespondentId,rStudentId,rLocId;
                        String lLocAddress,lLatitude,lLongitude;
                        rStudentId = cDetails.getInt(0);
                        rRespondentId = cDetails.getInt(1);
                        rLocId = cDetails.getInt(2);
                        lLatitude = cDetails.getString(3);
                        lLongitude = cDetails.getString(4);
                        lLocAddress = cDetails.getString(5);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("StudentId", rStudentId);
                        jsonObject.put("RespondentId",rRespondentId);
                        jsonObject.put("LocId",rLocId);
                        jsonObject.put("Latitude",lLatitude);
                        jsonObject.put("Longitude",lLongitude);
                        jsonObject.put("LocAddress","");
                        jsonArray.put(jsonObject);
                    }

                    catch (Exception ex){
                        Toast.makeText(mcontext,ex.getMessage().toString(),Toast.LENGTH_LONG).show();
                    }

                } while(cDetails.moveToNext());
            }
            cDetails.close();

        }
        return jsonArray;
    }

    /**
     * Like GetJsonResponses, but SrNo and QueNo sit at indexes 3 and 4. This shifts answer, time
     * and status to 5, 6 and 7, so the query must keep that order.
     */
    public JSONArray GetJsonTableResponses(Context mcontext, Integer RespondentId) {
        Cursor cDetails = new AllDB(mcontext).getTableResponsestoupload(RespondentId);
        if (cDetails != null) {
            int Crows = cDetails.getCount();
            jsonArray = new JSONArray();
            if (Crows != 0 && cDetails.moveToFirst()) {
                do {
                    try {
                        Long ResponseId;
                        Integer rRespondentId,QueId,SrNo,QueNo,Status;
                        String Answer,ResDateTime;

                        ResponseId = cDetails.getLong(0);
                        rRespondentId = cDetails.getInt(1);
                        QueId = cDetails.getInt(2);
                        SrNo = cDetails.getInt(3);
                        QueNo = cDetails.getInt(4);
                        Answer = cDetails.getString(5);
                        ResDateTime = cDetails.getString(6);
                        Status = cDetails.getInt(7);

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("ResponseId", ResponseId);
                        jsonObject.put("RespondentId",rRespondentId);
                        jsonObject.put("QueId",QueId);
                        jsonObject.put("SrNo",SrNo);
                        jsonObject.put("QueNo",QueNo);
                        jsonObject.put("Answer",Answer);
                        jsonObject.put("ResponseDateTime",ResDateTime);
                        jsonObject.put("Status",Status);
                        jsonArray.put(jsonObject);
                    }

                    catch (Exception ex){
                        Toast.makeText(mcontext,ex.getMessage().toString(),Toast.LENGTH_LONG).show();
                    }

                } while(cDetails.moveToNext());
            }
            cDetails.close();

        }
        return jsonArray;
    }

    /**
     * Uses the same query as GetJsonRespondent but keeps only column 5, the photo path, and adds
     * the Base64 image for each row.
     */
    public JSONArray GetRespondentImage(Context mcontext, Integer RespondentId){
        Cursor cDetails = new AllDB(mcontext).getRespondentdetails(RespondentId);
        if (cDetails != null) {
            int Crows = cDetails.getCount();
            jsonArray = new JSONArray();
            if (Crows != 0 && cDetails.moveToFirst()) {
                do {
                    try {

                        String lStudentImage;
                        String getimagePath;
                        String uploadImage;
                        // A null path makes substring throw, and the empty catch below then drops
                        // that row without a toast.
                        lStudentImage = cDetails.getString(5);
                        // Keeps the text after the last '/', so "dir/img1.jpg" gives "img1.jpg".
                        // With no '/', lastIndexOf returns -1 and the whole string is kept.
                        getimagePath = lStudentImage.substring(lStudentImage.lastIndexOf("/") + 1);
                        // This call changes the file on disk, because compressImage saves its
                        // result over the same path.
                        uploadImage = convertBitmapToString(lStudentImage,getimagePath,mcontext);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("RespondentId",RespondentId);
                        jsonObject.put("lImage",getimagePath);
                        jsonObject.put("uploadImage",uploadImage);
                        jsonArray.put(jsonObject);

                    }

                    catch (Exception ex){
                    }

                } while(cDetails.moveToNext());
            }
            cDetails.close();

        }
        return jsonArray;
    }
    /**
     * Maps 13 columns per row, indexes 0 to 12, to question fields. StudentId comes from the
     * argument, not a column, so every object in the array carries the same value.
     */
    public JSONArray Getdynamicque(Context mcontext, Integer StudentId) {
        Cursor cDetails = new AllDB(mcontext).Getdynamicque(StudentId);
        if (cDetails != null) {
            int Crows = cDetails.getCount();
            jsonArray = new JSONArray();
            if (Crows != 0 && cDetails.moveToFirst()) {
                do {
                    try {

                        String lId,lQueSetId,lQueText,lQueTextDev,lHintText,lHintTextDev,lNextQueId,lStatus,lMinVal,lMaxVal;
                        Integer lAnsType,lQueNo,lQueId;
                        lId = cDetails.getString(0);
                        lQueSetId = cDetails.getString(1);
                        lQueId = cDetails.getInt(2);
                        lQueNo = cDetails.getInt(3);
                        lQueText = cDetails.getString(4);
                        lQueTextDev = cDetails.getString(5);
                         lAnsType = cDetails.getInt(6);
                        lHintText = cDetails.getString(7);
                        lHintTextDev = cDetails.getString(8);
                        lNextQueId = cDetails.getString(9);
                        lStatus = cDetails.getString(10);
                        lMinVal = cDetails.getString(11);
                        lMaxVal = cDetails.getString(12);

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("StudentId",StudentId);
                        jsonObject.put("Id",lId);
                        jsonObject.put("QueSetId",lQueSetId);
                        jsonObject.put("QueId",lQueId);
                        jsonObject.put("QueNo",lQueNo);
                        jsonObject.put("QueText",lQueText);
                        jsonObject.put("QueTextDev",lQueTextDev);
                        jsonObject.put("QueTpyeId",lAnsType);
                        jsonObject.put("HintText",lHintText);
                        jsonObject.put("HintTextDev",lHintTextDev);
                        jsonObject.put("NextQueId",lNextQueId);
                        jsonObject.put("Status",lStatus);
                        jsonObject.put("MinVal",lMinVal);
                        jsonObject.put("MaxVal",lMaxVal);

                        jsonArray.put(jsonObject);
                    }

                    catch (Exception ex){
                        Toast.makeText(mcontext,ex.getMessage().toString(),Toast.LENGTH_LONG).show();
                    }

                } while(cDetails.moveToNext());
            }
            cDetails.close();

        }
        return jsonArray;
    }

    /**
     * Reads eight columns per option row, with the set id at index 2 and the question id at 3.
     * Here StudentId is taken from column 0, not from the argument.
     */
    public JSONArray Getdynamicqueoptions(Context mcontext, Integer StudentId) {
        Cursor cDetails = new AllDB(mcontext).Getdynamicqueoptions(StudentId);
        if (cDetails != null) {
            int Crows = cDetails.getCount();
            jsonArray = new JSONArray();
            if (Crows != 0 && cDetails.moveToFirst()) {
                do {
                    try {


                        Integer lStudentId, lAnsId, lQueId, lAnsNo, lStatus, lQueSetId;
                        String lAnsText, lAnsTextDev;
                        lStudentId = cDetails.getInt(0);
                        lAnsId = cDetails.getInt(1);
                        lQueSetId = cDetails.getInt(2);
                        lQueId = cDetails.getInt(3);
                        lAnsNo = cDetails.getInt(4);
                        lAnsText = cDetails.getString(5);
                        lAnsTextDev = cDetails.getString(6);
                        lStatus = cDetails.getInt(7);

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("StudentId",lStudentId);
                        jsonObject.put("QueSetId",lQueSetId);
                        jsonObject.put("QueId",lQueId);
                        jsonObject.put("AnsNo",lAnsNo);
                        jsonObject.put("AnsText",lAnsText);
                        jsonObject.put("AnsTextDev",lAnsTextDev);
                        jsonObject.put("Status",lStatus);
                        jsonArray.put(jsonObject);
                    }

                    catch (Exception ex){
                        Toast.makeText(mcontext,ex.getMessage().toString(),Toast.LENGTH_LONG).show();
                    }

                } while(cDetails.moveToNext());
            }
            cDetails.close();

        }
        return jsonArray;
    }


    /**
     * Decodes the image at filepathnew at half width and height (inSampleSize 2, a quarter of the
     * pixels). It first makes sure the GeoSurvey_Images folder exists on external storage. It
     * returns null with a toast when the folder is missing or decoding throws, and null from
     * decodeFile when the file can't be read.
     */
    private Bitmap getbitmap(String filepathnew, Context mContext) {
        Bitmap myBitmap = null;
        try {
            imagesFolder = new File(Environment.getExternalStorageDirectory(), "GeoSurvey_Images");
            // mkdirs returns false when the folder already exists, so the exists() check below,
            // not this result, decides whether to decode.
            imagesFolder.mkdirs();
            if (imagesFolder.exists()) {
                File mediafiles = Environment.getExternalStorageDirectory();
                Dir = new File(mediafiles, "GeoSurvey_Images");
                pictureImagePath = imagesFolder.getAbsolutePath() + "/" + filepathnew;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                // filepathnew is used as given, so callers must pass a full path.
                myBitmap = BitmapFactory.decodeFile(filepathnew, options);
            } else {
                Toast.makeText(mContext, "directory not available", Toast.LENGTH_SHORT).show();
            }
        }catch (RuntimeException e) {
            Toast.makeText(mContext,e.getMessage(),Toast.LENGTH_SHORT).show();
        }
        catch (OutOfMemoryError e) {
            Toast.makeText(mContext,e.getMessage(),Toast.LENGTH_SHORT).show();
        }
        catch (Exception e) {
            Toast.makeText(mContext,e.getMessage(),Toast.LENGTH_SHORT).show();
        }
        return myBitmap;
    }

    /**
     * Picks a decode factor from the bounds in options. It takes the smaller of the two side
     * ratios, then raises it while the sampled pixel count stays above twice the requested count.
     * It returns 1 when the image is already within size or when an exception occurs.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        int inSampleSize = 1;

        try{
            int height = options.outHeight;
            int width = options.outWidth;

            if (height > reqHeight || width > reqWidth) {

                // Each ratio is rounded to the nearest integer, and the smaller one is kept so
                // neither side falls well below its target. For example, 4000x3000 against
                // 1280x960 gives 3.125 on both axes, which rounds to 3.
                final int heightRatio = Math.round((float) height/ (float) reqHeight);
                final int widthRatio = Math.round((float) width / (float) reqWidth);

                inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            }

            final float totalPixels = width * height;
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            // For the same photo, 12,000,000 / 9 = 1,333,333 is under the cap of 2,457,600, so 3
            // is kept. A 1x factor on that photo would loop up to 3.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                ++inSampleSize;
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            return 1;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return 1;
        }

        return inSampleSize;
    }

    /**
     * Shrinks the image so its longer side is at most 1280 pixels, keeping the aspect ratio, and
     * applies the EXIF rotation. It writes the result back over the same path as JPEG at quality
     * 50. It returns the path, or "" when an Exception escapes.
     */
    public static String compressImage(String imageUri) {
        try {
            String filePath = imageUri;
            Bitmap scaledBitmap = null;

            BitmapFactory.Options options = new BitmapFactory.Options();

            // With inJustDecodeBounds, only outWidth and outHeight are filled and decodeFile
            // returns null, so measuring the size allocates no pixels.
            options.inJustDecodeBounds = true;
            Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

            int actualHeight = options.outHeight;
            int actualWidth = options.outWidth;

            float imgRatio = (float) actualWidth / (float) actualHeight;

            // The longer side is capped at 1280 and the other side is scaled to match. A 4000x3000
            // landscape gives ratio 0.32 and 1280x960, a 3000x4000 portrait gives 960x1280, and a
            // square goes to 1280x1280. Images within 1280 on both sides keep their size.
            if (actualHeight > maxHeight || actualWidth > maxWidth) {
                if (imgRatio < 1) {
                    imgRatio = maxHeight / actualHeight;
                    actualWidth = (int) (imgRatio * actualWidth);
                    actualHeight = (int) maxHeight;
                } else if (imgRatio > 1) {
                    imgRatio = maxWidth / actualWidth;
                    actualHeight = (int) (imgRatio * actualHeight);
                    actualWidth = (int) maxWidth;
                } else {
                    actualHeight = (int) maxHeight;
                    actualWidth = (int) maxWidth;
                }
            }

            // The decode factor targets the final size, so the decoded bitmap is close to it. The
            // exact fit is done by the matrix below.
            options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inTempStorage = new byte[16 * 1024];

            try {
                bmp = BitmapFactory.decodeFile(filePath, options);
            } catch (RuntimeException ex) {

                ex.printStackTrace();
            } catch (OutOfMemoryError ex) {

                ex.printStackTrace();
            }

            try {
                // RGB_565 uses 2 bytes per pixel and no alpha, so a 1280x960 target takes
                // 2,457,600 bytes.
                scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.RGB_565);
            } catch (RuntimeException ex) {

                ex.printStackTrace();
            } catch (OutOfMemoryError ex) {

                ex.printStackTrace();
            }

            // After the real decode, outWidth and outHeight hold the decoded size, so these ratios
            // map that bitmap onto the target. For example, decoded 2000x1500 into 1280x960 gives
            // 0.64 on both axes.
            float ratioX = actualWidth / (float) options.outWidth;
            float ratioY = actualHeight / (float) options.outHeight;
            float middleX = actualWidth / 2.0f;
            float middleY = actualHeight / 2.0f;

            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

            Canvas canvas = new Canvas(scaledBitmap);
            canvas.setMatrix(scaleMatrix);
            // Drawing the image centred and scaling about the centre makes it cover the canvas
            // exactly. With the numbers above, the left edge is 640 + ((640 - 1000) - 640) * 0.64
            // = 0.
            canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

            if (bmp != null) {
                // The decoded source is freed once drawn, since only scaledBitmap is used from
                // here on.
                bmp.recycle();
            }

            ExifInterface exif;
            try {
                exif = new ExifInterface(filePath);

                // Only 90, 180 and 270 are handled. Any other value, including undefined, leaves
                // an identity matrix, so the copy below is not rotated; for 90 and 270 the copy
                // swaps width and height.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                Matrix matrix = new Matrix();
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(90);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(270);
                }
                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
            } catch (IOException e) {
                e.printStackTrace();
            }

            FileOutputStream out = null;

            try {
                out = new FileOutputStream(filePath);

                // Written over the source file, so the full-size original is replaced by this
                // smaller JPEG.
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return filePath;
        }catch (Exception e){return "";}

    }

    /**
     * Returns the photo as Base64 of a lossless PNG, or "" when neither attempt is under the limit
     * or any step throws. compressImage runs first, so the file is already at most 1280 pixels on
     * a side before getbitmap decodes it at half size.
     */
    public String convertBitmapToString(String filepathnew, String filename, Context mContext) {
        String base64 = "";
        try {
            String filePath = compressImage(filepathnew);
            Bitmap bitmap = getbitmap(filePath,mContext);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // The PNG is encoded before the size check, so its bytes are ready if the first
            // attempt passes.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

            // The limit tests the decoded bitmap's memory size, not the PNG length. A 1280x960
            // file decoded at factor 2 is 640x480, which at the default 4 bytes per pixel is
            // 1,228,800 bytes or 1200 KiB, so it goes to the retry.
            long size = bitmap.getByteCount();
            size = size / 1024;

            if (size < 600) {
                byte[] bytes = baos.toByteArray();
                return Base64.encodeToString(bytes, Base64.DEFAULT);
            }
            else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Retries from the same path, already overwritten by compressImage, at factor
                    // 4, a power of 2, which every decoder keeps (older ones round 3 down to 2).
                    // 1280x960 becomes 320x240, 300 KiB, which passes. If it is still 600 KiB or
                    // more, "" is returned.
                    options.inSampleSize = 4;
                    Bitmap bitmapNew = BitmapFactory.decodeFile(filepathnew, options);
                    ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
                    bitmapNew.compress(Bitmap.CompressFormat.PNG, 100, baos1);
                    long size_new = bitmapNew.getByteCount();
                    size_new = size_new / 1024;
                    if (size_new < 600){
                        byte[] bytes = baos1.toByteArray();
                        return Base64.encodeToString(bytes, Base64.DEFAULT);
                    }
            }
        }
        catch (Exception ex) {

        }
        // Also reached on any caught exception, such as a null bitmap from getbitmap or from the
        // retry decode, which throws on compress.
        return base64;
    }

}
