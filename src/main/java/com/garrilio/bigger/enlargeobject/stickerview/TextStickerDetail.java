package com.garrilio.bigger.enlargeobject.stickerview;

/** SHELL: to be finished by the stickers issue. */
public class TextStickerDetail {
    public TextStickerDetail(int id, String text, String font, int textColor, int textAlpha, int shadowColor,
                             int shadowProg, String bgDrawable, int bgColor, int bgAlpha, float posX, float posY,
                             int width, int height, float rotation, String type, int order) { }
    public void setTEXT(String v) { }
    public void setTEXT_COLOR(int v) { }
    public void setTEXT_ALPHA(int v) { }
    public void setSHADOW_COLOR(int v) { }
    public void setSHADOW_PROG(int v) { }
    public void setBG_DRAWABLE(String v) { }
    public void setBG_COLOR(int v) { }
    public void setBG_ALPHA(int v) { }
    public void setPOS_X(float v) { }
    public void setPOS_Y(float v) { }
    public void setWIDTH(int v) { }
    public void setHEIGHT(int v) { }
    public void setROTATION(float v) { }
}
