package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/** SHELL: to be finished by the rectangle crop issue. */
public class CropImageView extends ImageView {
    public enum CropShape { RECTANGLE, OVAL }
    public enum Guidelines { OFF, ON }
    private CropShape cropShape = CropShape.RECTANGLE;
    public CropImageView(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setCropShape(CropShape shape) { cropShape = shape; }
    public CropShape getCropShape() { return cropShape; }
    public void setGuidelines(Guidelines guidelines) { }
    public void rotateImage(int degrees) { }
    public Bitmap getCroppedImage() { return null; }
}
