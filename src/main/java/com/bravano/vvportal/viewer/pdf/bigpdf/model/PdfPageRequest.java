/*
 * Carries one page download as an immutable value: the constructor sets the four public final
 * fields, and nothing changes them afterwards.
 */
package com.bravano.vvportal.viewer.pdf.bigpdf.model;

// One page to fetch: the byte range start..end of the PDF, written to filePath.
public class PdfPageRequest {
    public final String filePath;
    public final int pageNo;
    public final long start;
    public final long end;

    public PdfPageRequest(String filePath, int pageNo, long start, long end) {
        this.filePath = filePath;
        this.pageNo = pageNo;
        this.start = start;
        this.end = end;
    }
}
