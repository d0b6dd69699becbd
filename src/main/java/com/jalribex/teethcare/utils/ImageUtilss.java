package com.jalribex.teethcare.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Starts the camera, gallery and crop screens used to pick a portrait. Results come back to the
 * activity's onActivityResult with the request codes below.
 */
public class ImageUtilss {

    /**
     * The camera has written its photo to the Uri given to openCameraImage.
     */
    public static final int REQUEST_CAMERA = 5001;
    /**
     * The picked image's Uri is in the result intent's data.
     */
    public static final int REQUEST_GALLERY = 5002;
    /**
     * The cropped image has been written to the output Uri given to cropImage.
     */
    public static final int REQUEST_CROP = 5003;

    /**
     * Starts the camera, which writes its photo to outputUri. onActivityResult has to read the
     * photo from that Uri, not from the result intent.
     */
    public static void openCameraImage(Activity activity, Uri outputUri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Uses the gallery picker, or any image chooser when no gallery app answers ACTION_PICK.
     */
    public static void openLocalImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // No app answers ACTION_PICK here, and starting it anyway would throw
        // ActivityNotFoundException.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        }
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * Crops inputUri to width × height pixels with the same aspect ratio and writes the result as
     * a PNG to outputUri. No bitmap is returned in the result intent.
     */
    public static void cropImage(Activity activity, int width, int height, Uri inputUri,
                                 Uri outputUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(inputUri, "image/*");
        // The crop app reads inputUri and writes outputUri for this app, so it needs both grants.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // The aspect ratio equals the output size, so the selected area is scaled to width ×
        // height without stretching.
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        // The cropped image is read from outputUri, which keeps a large bitmap out of the result
        // intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }
}
