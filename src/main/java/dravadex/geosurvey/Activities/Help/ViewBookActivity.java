/*
 * Pages through a PDF bundled in the app's assets, one page at a time, drawn into a screen-sized
 * bitmap in a zoomable image view. The PDF is copied into the cache directory once and reused
 * after that. onStart opens the renderer and shows pageIndex, and onStop closes the page, renderer
 * and descriptor while remembering the page. The previous and next buttons step from the open
 * page's index, and updateUi enables each button only when a page exists in that direction.
 */
package dravadex.geosurvey.Activities.Help;

import android.annotation.SuppressLint;
import android.content.Context;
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

public class ViewBookActivity extends AppCompatActivity {
    /**
     * The same name is used for the asset and for its copy in the cache directory.
     */
    private static final String FILENAME = "DevBook.pdf";
    TouchImageView imageViewPdf;
    Button button_pre_doc, button_next_doc;

    private PdfRenderer pdfRenderer;
     private PdfRenderer.Page currentPage;
    private ParcelFileDescriptor parcelFileDescriptor;
     /**
      * The page shown on the next onStart: 0 after onCreate, then the page that was open at the
      * last onStop.
      */
     private int pageIndex;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_view_book);

        pageIndex=0;
        imageViewPdf = (TouchImageView) findViewById(R.id.pdf_image);
        button_pre_doc = (Button) findViewById(R.id.button_pre_doc);
        button_next_doc = (Button) findViewById(R.id.button_next_doc);

        // These only attach click listeners, so they must run after the buttons are looked up
        // above.
        Prevdoc();
        Nextdoc();

    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // The renderer is reopened on every start, on the page that closeRenderer kept.
            openRenderer(getApplicationContext());
            showPage(pageIndex);

        } catch (IOException e) {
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


    public void Prevdoc() {
        button_pre_doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPreviousDocClick();
            }
        });
    }

    public void  Nextdoc() {
        button_next_doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextDocClick();
            }
        });
    }

    /**
     * showPage checks only the upper bound, so page 0 is protected only by updateUi disabling this
     * button there.
     */
    public void onPreviousDocClick() {

        showPage(currentPage.getIndex() - 1);
    }

    /**
     * With a 10-page file on index 9, this asks for 10, which showPage rejects because 10 is not
     * below the count.
     */
    public void onNextDocClick() {
        showPage(currentPage.getIndex() + 1);
    }

    // Copies the bundled PDF from assets into the cache directory on first use, then opens it
    private void openRenderer( Context context) throws IOException {
        File file = new File(context.getCacheDir(), FILENAME);
        // An existing cached copy is used as it is and is never compared with the asset again.
        if (!file.exists())
        {
            try {
                InputStream asset =  context.getAssets().open(FILENAME);
                // Written under another name and renamed when complete, so a copy cut short is
                // never taken for the book.
                File part = new File(context.getCacheDir(), FILENAME + ".part");
                FileOutputStream output = new FileOutputStream(part);
                final byte[] buffer = new byte[1024];
                int size;
                // read returns -1 at the end of the asset; each pass writes only the bytes just
                // read.
                while ((size = asset.read(buffer)) != -1) {
                    output.write(buffer, 0, size);
                }
                asset.close();
                output.close();
                part.renameTo(file);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            } catch (IllegalArgumentException exception) {
                exception.printStackTrace();
            } catch (NullPointerException nullPointerException) {
                nullPointerException.printStackTrace();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        parcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

        if (parcelFileDescriptor != null) {
            pdfRenderer = new PdfRenderer(parcelFileDescriptor);
        }
    }

    private void closeRenderer() throws IOException {
        // PdfRenderer allows only one open page, and that page must be closed before the renderer.
        // The page's index is kept for the next start; a failed open leaves no renderer to close.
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

    @SuppressLint("NewApi")
    private void showPage(int index) {
         if (pdfRenderer.getPageCount() <= index) {
             return;
         }

        if (null != currentPage) {
            currentPage.close();
        }
        currentPage = pdfRenderer.openPage(index);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The bitmap takes the full display size whatever the page's shape, and with null clip and
        // transform the page is scaled to fill it. A 1080×1920 display gives 1080·1920·4 ≈ 8.3 MB,
        // allocated again on every page turn.
        Bitmap bitmap = Bitmap.createBitmap(displayMetrics.widthPixels, displayMetrics.heightPixels, Bitmap.Config.ARGB_8888);
        currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        imageViewPdf.setImageBitmap(bitmap);
        updateUi();
    }

    /**
     * For 5 pages: index 0 disables previous and enables next; index 4 disables next, since 4 + 1
     * < 5 is false.
     */
    private void updateUi() {
        int index = currentPage.getIndex();
        int pageCount = pdfRenderer.getPageCount();
        button_pre_doc.setEnabled(0 != index);
         button_next_doc.setEnabled(index + 1 < pageCount);
     }

     /**
      * Valid only between onStart and onStop, while pdfRenderer is open.
      */
     public int getPageCount() {
         return pdfRenderer.getPageCount();
    }
}
