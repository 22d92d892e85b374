/*
 * Immutable value placing one section's pages within the whole book; nothing here checks that the
 * numbers agree.
 */
package com.bravano.vvportal.viewer.epub.model;

// A section's place in the book: its pages startPageNum..endPageNum, pageSum in all.
public class SectionRecord {
    public final int sectionNum;
    public final int startPageNum;
    public final int endPageNum;
    public final int pageSum;

    public SectionRecord(int sectionNum, int startPageNum, int endPageNum, int pageSum) {
        this.sectionNum = sectionNum;
        this.startPageNum = startPageNum;
        this.endPageNum = endPageNum;
        this.pageSum = pageSum;
    }
}
