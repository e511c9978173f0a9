package dravadex.geosurvey.Activities.ViewPractical;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.TouchImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows one page of a bundled PDF at a time, drawn into a screen-sized bitmap, with previous and
 * next buttons to move between pages.
 */
public class ViewBookActivity extends AppCompatActivity {
    private PdfRenderer pdfRenderer;
    private ParcelFileDescriptor parcelFileDescriptor;
    private PdfRenderer.Page currentPage;
    private int pageIndex;
    TouchImageView imageViewPdf;

    Button button_next_doc,button_pre_doc;
    String FILENAME="";
    Integer langId=0;
    String Bookname="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_view_book2);
        // A lang extra of 1 selects DevBook.pdf. Any other value, including a missing extra
        // (default 0), selects Engbook.pdf.
        langId=getIntent().getIntExtra("lang",0);
        if(langId==1)
        {
            FILENAME = "DevBook.pdf";
        }
        else
        {
            FILENAME = "Engbook.pdf";
        }
        // The first page; closeRenderer keeps the page shown for the next onStart.
        pageIndex=0;
        imageViewPdf= findViewById(R.id.pdf_image);
        button_pre_doc= findViewById(R.id.button_pre_doc);
        button_next_doc= findViewById(R.id.button_next_doc);
        Prevdoc();
        Nextdoc();
    }
    @Override
    protected void onStart() {
        super.onStart();
        try {
            // The renderer is opened here and closed in onStop, so the file descriptor is held
            // only while the activity is started.
            openRenderer(getApplicationContext());
            showPage(pageIndex);
        } catch (IOException e) {
            e.printStackTrace();
        }
        catch (IllegalStateException e){
            e.printStackTrace();
        }
    }
    @Override
    public void onStop() {
        try {
            closeRenderer();
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onStop();
    }
    public void Prevdoc()
    {
        button_pre_doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPreviousDocClick();
            }
        });
    }
    public void Nextdoc()
    {
        button_next_doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextDocClick();
            }
        });
    }
    public void onPreviousDocClick() {
        // This relies on currentPage having been set by an earlier showPage. updateUi disables the
        // button on the first page, so index -1 is not passed from here.
        showPage(currentPage.getIndex() - 1);
    }

    public void onNextDocClick() {
        showPage(currentPage.getIndex() + 1);
    }

    private void openRenderer(Context context) throws IOException {
        try {
            // Copy the PDF from the assets directory into the cache so it can be opened as a file.
            File file = new File(context.getCacheDir(), FILENAME);
            // An existing cached copy is reused, so the asset is copied only when the cache file
            // is missing.
            if (!file.exists()) {
                InputStream asset = context.getAssets().open(FILENAME);
                // Written under another name and renamed when complete, so a copy cut short is
                // never taken for the book.
                File part = new File(context.getCacheDir(), FILENAME + ".part");
                FileOutputStream output = new FileOutputStream(part);
                final byte[] buffer = new byte[1024];
                int size;
                while ((size = asset.read(buffer)) != -1) {
                    output.write(buffer, 0, size);
                }
                asset.close();
                output.close();
                part.renameTo(file);
            }
            parcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            if (parcelFileDescriptor != null) {
                pdfRenderer = new PdfRenderer(parcelFileDescriptor);
            }
        }
        catch (RuntimeException ex)
        {
            ex.printStackTrace();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Pages must be closed before their renderer. The renderer must be closed before its
     * descriptor. The page's index is kept for the next start; a failed open leaves no renderer
     * to close.
     */
    private void closeRenderer() throws IOException {
        if (null != currentPage) {
            pageIndex = currentPage.getIndex();
            currentPage.close();
            currentPage = null;
        }
        if (null != pdfRenderer) {
            pdfRenderer.close();
            pdfRenderer = null;
        }
        if (null != parcelFileDescriptor) {
            parcelFileDescriptor.close();
        }
    }

    private void showPage(int index) {
        // Without a renderer (the book could not be opened) nothing is shown. Only the upper end
        // is guarded; a negative index reaches openPage, which throws, and that is caught below.
        if (null == pdfRenderer || pdfRenderer.getPageCount() <= index) {
            return;
        }
        // Close the current page before opening another one.
        try {
            // PdfRenderer allows only one open page at a time.
            if (null != currentPage) {
                currentPage.close();
            }
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        try {
            // Use `openPage` to open a specific page in PDF.
            currentPage = pdfRenderer.openPage(index);

            // Important: the destination bitmap must be ARGB (not RGB).
            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            // render scales the page to fill the whole bitmap. A 1080x1920 screen gives a
            // 1080x1920 bitmap whatever the page's own aspect ratio.
            Bitmap bitmap = Bitmap.createBitmap(displaymetrics.widthPixels, displaymetrics.heightPixels, Bitmap.Config.ARGB_8888);
            // Here, we render the page onto the Bitmap.
            // To render a portion of the page, use the second and third parameter. Pass nulls to get the default result.

            currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

            // Display the page
            imageViewPdf.setImageBitmap(bitmap);

            updateUi();
        }
        catch (RuntimeException ex)
        {
            ex.printStackTrace();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }
    private void updateUi() {
        int index = currentPage.getIndex();
        int pageCount = pdfRenderer.getPageCount();
        // With 10 pages, index 0 disables previous. Index 9 disables next because 9 + 1 < 10 is
        // false.
        button_pre_doc.setEnabled(0 != index);
        button_next_doc.setEnabled(index + 1 < pageCount);
    }

    public int getPageCount() {
        return pdfRenderer.getPageCount();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this starts BookLangActivity instead of finishing this one.
        startActivity(new Intent(ViewBookActivity.this, BookLangActivity.class));
    }
}
