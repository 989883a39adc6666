// Stand-in for Android-Image-Cropper's crop view (not served here): only the guideline options our
// code names; the stand-in crops without a view.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    private CropImageView() {
    }

    public enum Guidelines {
        OFF
    }
}
