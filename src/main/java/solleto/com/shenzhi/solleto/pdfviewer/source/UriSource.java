/*
 * Opens a PDF that sits behind a URI: the content resolver hands over a read-only file descriptor,
 * and Pdfium builds the document from it.
 */
package solleto.com.shenzhi.solleto.pdfviewer.source;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.FileNotFoundException;
import java.io.IOException;

/** A document behind a content:// or file:// URI. */
public class UriSource implements DocumentSource {

    private final Uri uri;

    public UriSource(Uri uri) {
        this.uri = uri;
    }

    @Override
    public PdfDocument createDocument(Context context, PdfiumCore core, String password) throws IOException {
        ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
        // openFileDescriptor can return null, which is turned into FileNotFoundException so
        // callers only have to handle IOException.
        if (pfd == null) throw new FileNotFoundException(String.valueOf(uri));
        try {
            return core.newDocument(pfd, password);
        } catch (IOException | RuntimeException e) {
            // If Pdfium fails, the descriptor is closed here so it does not leak, and any close
            // error is dropped so the original failure is rethrown.
            try {
                pfd.close();
            } catch (IOException ignored) {
            }
            throw e;
        }
    }
}
