// Stand-in for com.theartofdev.edmodo.cropper.CropImageOptions (Android Image Cropper): crop settings; x is the shortened name of the colour field the callers set.
package com.theartofdev.edmodo.cropper;

public class CropImageOptions {
    public int x;
}
