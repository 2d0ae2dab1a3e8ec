/*
 * Renders a local PDF as a column of images. createIntent packs the file path and display name
 * into extras, and onCreate reads them back, titles the toolbar and draws each page into a
 * display-wide bitmap added to the page layout. An IOException or RuntimeException while opening
 * or drawing stops the loop and appends an error text below any pages already added.
 */
package com.belsavik.mobilebenefits.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsavik.mobilebenefits.bel.R;

import java.io.File;
import java.io.IOException;

/**
 * The app's own PDF viewer: every page of a local PDF file, one under the other.
 */
public class PdfActivity extends BaseActivity
{
    /**
     * createIntent and onCreate share these keys, so changing only one side loses the value.
     */
    private static final String EXTRA_FILE_PATH = "pdfFilePath";
    private static final String EXTRA_FILE_NAME = "pdfFileName";

    public static Intent createIntent(Context context, String filePath, String displayedFileName)
    {
        return new Intent(context, PdfActivity.class)
                .putExtra(EXTRA_FILE_PATH, filePath)
                .putExtra(EXTRA_FILE_NAME, displayedFileName);
    }

    public static boolean isPdfMediaType(String mediaType)
    {
        // Comparing from the literal makes a null mediaType give false, and case is ignored, so
        // APPLICATION/PDF matches.
        return "application/pdf".equalsIgnoreCase(mediaType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        String fileName = getIntent().getStringExtra(EXTRA_FILE_NAME);
        // Falls back to the default title string when no name was passed.
        setToolbarTitle(fileName != null ? fileName : getString(R.string.pdf_title));
        setupToolbar();

        LinearLayout pages = findViewById(R.id.linearlayout_pdf_pages);
        File file = new File(getIntent().getStringExtra(EXTRA_FILE_PATH));
        // Both resources close in reverse order, the renderer before the descriptor, even when
        // rendering fails.
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(descriptor))
        {
            int width = getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < renderer.getPageCount(); i++)
            {
                // Each page closes before the next one opens, since PdfRenderer allows only one
                // open page at a time.
                try (PdfRenderer.Page page = renderer.openPage(i))
                {
                    // The height keeps the page's aspect ratio in integer math: a width of 1080
                    // and a 612 by 792 page give 1080*792/612 = 1397, and Math.max keeps a very
                    // wide page from getting height 0.
                    Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / page.getWidth()), Bitmap.Config.ARGB_8888);
                    // A new bitmap starts transparent, so it is filled with white first to keep
                    // pages without a background readable.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView imageView = new ImageView(this);
                    imageView.setAdjustViewBounds(true);
                    imageView.setImageBitmap(bitmap);
                    pages.addView(imageView);
                }
            }
        }
        catch (IOException | RuntimeException e)
        {
            TextView error = new TextView(this);
            error.setText(R.string.all_cannotopenfileerrormessage);
            pages.addView(error);
        }
    }
}
