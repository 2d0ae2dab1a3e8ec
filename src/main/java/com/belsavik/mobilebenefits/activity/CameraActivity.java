/*
 * Passes a photo capture through to the camera app. onCreate launches the capture once, and
 * onActivityResult turns the camera's answer into this activity's own result and finishes.
 */
package com.belsavik.mobilebenefits.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Takes a picture with the device's camera app into the JPEG file named by EXTRA_OUTPUT (a file
 * URI), and returns the camera's result.
 */
public class CameraActivity extends AppCompatActivity
{
    private static final int REQUEST_CODE_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // After a recreation the capture is already running, and launching it again would open a
        // second camera.
        if (savedInstanceState != null)
            return;

        Uri outputUri = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera app gets a FileProvider content URI for the same file, with write permission,
        // instead of the raw file path.
        Uri sharedUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(outputUri.getPath()));
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, sharedUri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (captureIntent.resolveActivity(getPackageManager()) == null)
        {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        startActivityForResult(captureIntent, REQUEST_CODE_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any code other than RESULT_OK becomes RESULT_CANCELED, and the camera's returned data is
        // not passed on.
        setResult(resultCode == RESULT_OK ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
