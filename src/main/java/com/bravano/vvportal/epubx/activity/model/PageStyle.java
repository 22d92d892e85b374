/*
 * Mutable holder for the reader's typography, read when chapter HTML is built to emit the page
 * script calls. Only size, spacing and font come from the constructor. Line height and paragraph
 * gap start at 0 and are set later, and reset zeroes everything and empties the font name.
 */
package com.bravano.vvportal.epubx.activity.model;

/**
 * The typography of the book pages: font size in px, line spacing factor, line height and
 * paragraph gap in px (0 leaves the page's own), and the font file.
 */
public class PageStyle {
    private int fontSize;
    private float lineSpacing;
    private String fontFamily;
    private float lineHeight;
    private float paragraphHeight;

    public PageStyle(int fontSize, float lineSpacing, String fontFamily, boolean nightMode, int backgroundColor) {
        this.fontSize = fontSize;
        this.lineSpacing = lineSpacing;
        this.fontFamily = fontFamily;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public float getParagraphHeight() {
        return paragraphHeight;
    }

    public void setParagraphHeight(float paragraphHeight) {
        this.paragraphHeight = paragraphHeight;
    }

    // Back to the page's own typography.
    public void reset() {
        fontSize = 0;
        lineSpacing = 0;
        fontFamily = "";
        lineHeight = 0;
        paragraphHeight = 0;
    }
}
