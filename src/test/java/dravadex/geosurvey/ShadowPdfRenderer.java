package dravadex.geosurvey;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays Android's PDF renderer in the tests, as the camera, GPS fix and geocoder are played: the
 * JVM has no pdfium. It reads the PDF through the app's descriptor and counts the pages of its page
 * tree (/Root, /Pages, /Kids); a page's render fills the app's bitmap white. As Android's, it
 * refuses a file that is not a whole PDF (IOException) and a second close (IllegalStateException).
 * Use with {@code @Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})}.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    private static final Pattern OBJECT = Pattern.compile("(\\d+) 0 obj(.*?)endobj", Pattern.DOTALL);
    private static final Pattern REFERENCE = Pattern.compile("(\\d+) 0 R");

    @RealObject private PdfRenderer real;
    private int pageCount;
    private boolean closed;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // The stream is left open: the descriptor is the app's, and the app closes it.
        String pdf = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> objects = new HashMap<>();
        Matcher object = OBJECT.matcher(pdf);
        while (object.find()) {
            objects.put(object.group(1), object.group(2));
        }
        String root = pdf.contains("trailer") ? objects.get(reference(pdf.substring(pdf.lastIndexOf("trailer")), "/Root")) : null;
        if (root == null) {
            throw new IOException("not a PDF");
        }
        pageCount = pages(objects, reference(root, "/Pages"));
    }

    private static String reference(String dictionary, String key) {
        Matcher ref = Pattern.compile(Pattern.quote(key) + "\\s*(\\d+) 0 R").matcher(dictionary);
        return ref.find() ? ref.group(1) : null;
    }

    private static int pages(Map<String, String> objects, String node) {
        String dictionary = objects.get(node);
        if (!dictionary.contains("/Kids")) {
            return 1;
        }
        int count = 0;
        String kids = dictionary.substring(dictionary.indexOf("/Kids"));
        Matcher kid = REFERENCE.matcher(kids.substring(kids.indexOf('[') + 1, kids.indexOf(']')));
        while (kid.find()) {
            count += pages(objects, kid.group(1));
        }
        return count;
    }

    @Implementation
    protected int getPageCount() {
        return pageCount;
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        if (index < 0 || index >= pageCount) {
            throw new IllegalArgumentException("Invalid page index");
        }
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, real), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
        closed = alreadyClosed(closed);
    }

    private static boolean alreadyClosed(boolean closed) {
        if (closed) {
            throw new IllegalStateException("Already closed");
        }
        return true;
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private int index;
        private boolean closed;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.index = index;
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            destination.eraseColor(Color.WHITE);
        }

        @Implementation
        protected void close() {
            closed = alreadyClosed(closed);
        }
    }
}
