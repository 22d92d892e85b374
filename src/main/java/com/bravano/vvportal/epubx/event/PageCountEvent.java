/*
 * Carries one immutable value, the book's total number of pages.
 */
package com.bravano.vvportal.epubx.event;

// Posted when a book's pagination is complete.
public class PageCountEvent {
    public final int totalPages;

    public PageCountEvent(int totalPages) {
        this.totalPages = totalPages;
    }
}
