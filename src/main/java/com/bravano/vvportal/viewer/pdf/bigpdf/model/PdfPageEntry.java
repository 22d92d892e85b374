/*
 * Immutable value holding one PDF page's number, its byte range start..end and an md5 string;
 * every field is public, final and set once by the constructor.
 */
package com.bravano.vvportal.viewer.pdf.bigpdf.model;

public class PdfPageEntry {
    public final int page;
    public final long start;
    public final long end;
    public final String md5;

    public PdfPageEntry(int page, long start, long end, String md5) {
        this.page = page;
        this.start = start;
        this.end = end;
        this.md5 = md5;
    }
}
