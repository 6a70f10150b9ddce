/*
 * Under Robolectric, replaces PdfDocument's native page handling with plain bitmaps that PDFBox
 * writes out. startPage makes an ARGB bitmap the size of the PageInfo and a Page whose canvas
 * draws into it, and keeps the bitmap in open. finishPage moves that bitmap into pages. writeTo
 * turns each finished bitmap into one PDF page, and close empties the list. Calls must come in the
 * order start, finish, write: a page that is started but never finished is not written.
 */
package com.branelix.staff.teacherapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the native android.graphics.pdf.PdfDocument on the host (tests and the start command):
 * each page's canvas draws into a bitmap of the page's size, and writeTo hands the pages to PDFBox,
 * one image per page of that size in points.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    /**
     * Keyed by the very Page object that startPage returned, so finishPage finds that page's
     * bitmap by reference.
     */
    private final Map<PdfDocument.Page, Bitmap> open = new IdentityHashMap<>();
    /**
     * Finished bitmaps in finishPage order, which becomes the page order of the written PDF.
     */
    private final List<Bitmap> pages = new ArrayList<>();

    /**
     * The empty body means the native setup never runs, and both collections start empty.
     */
    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        Bitmap b = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        // The Page constructor is not public, so it is called by reflection, with a canvas that
        // draws into b.
        PdfDocument.Page page = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new Canvas(b)), ClassParameter.from(PdfDocument.PageInfo.class, info));
        open.put(page, b);
        return page;
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        // Removing the bitmap from open hands it over, so a page moves from open to pages once.
        pages.add(open.remove(page));
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        try (PDDocument doc = new PDDocument()) {
            for (Bitmap b : pages) {
                int w = b.getWidth(), h = b.getHeight();
                // Holds one packed ARGB int per pixel with a row stride of w, for example 612 ×
                // 792 = 484,704 ints. setRGB reads the same layout, so the pixels copy straight
                // across.
                int[] px = new int[w * h];
                b.getPixels(px, 0, w, 0, 0, w, h);
                BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                img.setRGB(0, 0, w, h, px, 0, w);
                // One pixel becomes one point, so a 595 × 842 PageInfo gives an A4-sized page.
                PDPage page = new PDPage(new PDRectangle(w, h));
                doc.addPage(page);
                // The content stream has to be closed before doc.save, and try-with-resources
                // closes it.
                try (PDPageContentStream c = new PDPageContentStream(doc, page)) {
                    // Drawn at the origin at full page size, so the image fills the page unscaled;
                    // LosslessFactory keeps every pixel exact.
                    c.drawImage(LosslessFactory.createFromImage(doc, img), 0, 0, w, h);
                }
            }
            // If no page was finished, the saved document has no pages.
            doc.save(out);
        }
    }

    @Implementation
    protected void close() {
        // Only finished bitmaps are dropped; pages still in open stay there.
        pages.clear();
    }
}
