/*
 * Stand-in for the image cropper's crop screen (com.theartofdev.edmodo.cropper is not served
 * here): crops the centre of the picture to the asked aspect ratio, saves it as a JPEG in the
 * app's cache and answers with its Uri, or with the error.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent asked = getIntent();
        Intent answer = new Intent();
        try {
            Bitmap picture;
            try (InputStream in = getContentResolver().openInputStream((Uri) asked.getParcelableExtra(CropImage.EXTRA_SOURCE))) {
                picture = BitmapFactory.decodeStream(in);
            }
            if (picture == null) throw new IOException("Not a picture");
            int ratioX = asked.getIntExtra(CropImage.EXTRA_RATIO_X, picture.getWidth());
            int ratioY = asked.getIntExtra(CropImage.EXTRA_RATIO_Y, picture.getHeight());
            // The largest centred part with the asked ratio
            int width = picture.getWidth(), height = width * ratioY / ratioX;
            if (height > picture.getHeight()) {
                height = picture.getHeight();
                width = height * ratioX / ratioY;
            }
            Bitmap cropped = Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2, (picture.getHeight() - height) / 2, width, height);
            File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            answer.putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(file));
            setResult(RESULT_OK, answer);
        } catch (IOException | RuntimeException e) {
            answer.putExtra(CropImage.EXTRA_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, answer);
        }
        finish();
    }
}
