/*
 * Immutable summary of a large PDF: a page-number-keyed entry map plus the page count, file size
 * and checksum string.
 */
package com.bravano.vvportal.viewer.pdf.bigpdf.model;

import android.util.SparseArray;

// A big PDF's page index: each page's byte range, keyed by page number.
public class PdfDocumentInfo {
    /**
     * SparseArray keeps int page keys without boxing; the array itself can still be changed after
     * construction.
     */
    public final SparseArray<PdfPageEntry> pageMap;
    public final int pageNum;
    public final long fileSize;
    public final String md5;

    public PdfDocumentInfo(SparseArray<PdfPageEntry> pageMap, int pageNum, long fileSize, String md5) {
        this.pageMap = pageMap;
        this.pageNum = pageNum;
        this.fileSize = fileSize;
        this.md5 = md5;
    }
}
