/*
 * Copies a gallery image into the caller's file. onCreate opens the picker once, onActivityResult
 * asks for confirmation, and the OK button decodes the image and re-encodes it as JPEG at the
 * output path. Each path through the picker and the dialog ends in finishWith with RESULT_OK or
 * RESULT_CANCELED.
 */
package com.belsavik.mobilebenefits.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picks an image from the device's gallery, asks to confirm it with the ExtraConfirmationMessage
 * text, and writes it as JPEG to the file named by EXTRA_OUTPUT (a file URI).
 */
public class CameraRollActivity extends AppCompatActivity
{
    private static final int REQUEST_CODE_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This is skipped on recreation, so the picker is not opened a second time.
        if (savedInstanceState == null)
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*"), REQUEST_CODE_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one that returns no image URI, ends without asking for
        // confirmation.
        if (resultCode != RESULT_OK || data == null || data.getData() == null)
        {
            finishWith(RESULT_CANCELED);
            return;
        }

        Uri pickedUri = data.getData();
        // The dialog cannot be cancelled, so it closes only through one of its two buttons, and
        // each button finishes the activity.
        new AlertDialog.Builder(this)
                .setMessage(getIntent().getStringExtra("ExtraConfirmationMessage"))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> finishWith(writeJpeg(pickedUri) ? RESULT_OK : RESULT_CANCELED))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> finishWith(RESULT_CANCELED))
                .setCancelable(false)
                .show();
    }

    private boolean writeJpeg(Uri pickedUri)
    {
        Uri outputUri = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (InputStream inputStream = getContentResolver().openInputStream(pickedUri);
             FileOutputStream outputStream = new FileOutputStream(outputUri.getPath()))
        {
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            // The quality is 90 of 100. The result is false when the stream does not decode to a
            // bitmap or compression fails.
            return bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        }
        catch (IOException e)
        {
            // An unreadable picked image or an output file that cannot be opened is reported as a
            // cancel.
            return false;
        }
    }

    private void finishWith(int resultCode)
    {
        setResult(resultCode);
        finish();
    }
}
