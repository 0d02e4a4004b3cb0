/*
 * Stand-in for the image cropper's CropImageView options (com.theartofdev.edmodo.cropper is not
 * served here): the values the app sets.
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines {
        OFF
    }

    /** An oval crop keeps the square (for a 1:1 ratio) that the oval sits in. */
    public enum CropShape {
        OVAL
    }
}
