/*
 * Holds the settings of one sticker as mutable fields. The constructor fills all seventeen fields
 * from its arguments in order, and getter and setter pairs read and replace most of them one at a
 * time. No value is checked for range or null, so a caller that sets an alpha or size must keep it
 * within the limits the field comments give.
 */
package com.garrilio.bigger.enlargeobject.stickerview;

/**
 * The settings of one sticker (text, colours, background, place, size, rotation) that
 * AutofitCusTextView.setTextInfo applies. A plain holder.
 */
public class TextStickerDetail {
    /**
     * Taken only from the constructor; no method in this class reads or changes it.
     */
    private int ID;
    private String TEXT;
    private String FONT_NAME;
    private int TEXT_COLOR;
    /** 0 to 100. */
    private int TEXT_ALPHA;
    private int SHADOW_COLOR;
    /**
     * Kept as a plain int next to SHADOW_COLOR; nothing here limits its range.
     */
    private int SHADOW_PROG;
    private String BG_DRAWABLE;
    private int BG_COLOR;
    /** 0 to 255. */
    private int BG_ALPHA;
    /**
     * Position is held as floats and size as ints (WIDTH, HEIGHT), so code that copies a view's
     * layout into this object must round the size but not the place.
     */
    private float POS_X;
    private float POS_Y;
    private int WIDTH;
    private int HEIGHT;
    private float ROTATION;
    private String TYPE;
    private int ORDER;

    /**
     * Each argument is stored unchanged in its field, in the order given. Many neighbouring
     * parameters share a type (int colours, alphas and sizes, float positions), so arguments
     * passed in the wrong order still compile and end up in the wrong fields.
     */
    public TextStickerDetail(int id, String text, String font, int textColor, int textAlpha, int shadowColor,
                             int shadowProg, String bgDrawable, int bgColor, int bgAlpha, float posX, float posY,
                             int width, int height, float rotation, String type, int order) {
        ID = id;
        TEXT = text;
        FONT_NAME = font;
        TEXT_COLOR = textColor;
        TEXT_ALPHA = textAlpha;
        SHADOW_COLOR = shadowColor;
        SHADOW_PROG = shadowProg;
        BG_DRAWABLE = bgDrawable;
        BG_COLOR = bgColor;
        BG_ALPHA = bgAlpha;
        POS_X = posX;
        POS_Y = posY;
        WIDTH = width;
        HEIGHT = height;
        ROTATION = rotation;
        TYPE = type;
        ORDER = order;
    }

    public String getTEXT() {
        return TEXT;
    }

    public void setTEXT(String v) {
        TEXT = v;
    }

    public int getTEXT_COLOR() {
        return TEXT_COLOR;
    }

    public void setTEXT_COLOR(int v) {
        TEXT_COLOR = v;
    }

    public int getTEXT_ALPHA() {
        return TEXT_ALPHA;
    }

    public void setTEXT_ALPHA(int v) {
        TEXT_ALPHA = v;
    }

    public int getSHADOW_COLOR() {
        return SHADOW_COLOR;
    }

    public void setSHADOW_COLOR(int v) {
        SHADOW_COLOR = v;
    }

    public int getSHADOW_PROG() {
        return SHADOW_PROG;
    }

    public void setSHADOW_PROG(int v) {
        SHADOW_PROG = v;
    }

    public void setBG_DRAWABLE(String v) {
        BG_DRAWABLE = v;
    }

    public int getBG_COLOR() {
        return BG_COLOR;
    }

    public void setBG_COLOR(int v) {
        BG_COLOR = v;
    }

    public int getBG_ALPHA() {
        return BG_ALPHA;
    }

    public void setBG_ALPHA(int v) {
        BG_ALPHA = v;
    }

    public float getPOS_X() {
        return POS_X;
    }

    public void setPOS_X(float v) {
        POS_X = v;
    }

    public float getPOS_Y() {
        return POS_Y;
    }

    public void setPOS_Y(float v) {
        POS_Y = v;
    }

    public int getWIDTH() {
        return WIDTH;
    }

    public void setWIDTH(int v) {
        WIDTH = v;
    }

    public int getHEIGHT() {
        return HEIGHT;
    }

    public void setHEIGHT(int v) {
        HEIGHT = v;
    }

    public float getROTATION() {
        return ROTATION;
    }

    public void setROTATION(float v) {
        ROTATION = v;
    }
}
