package com.belsavik.mobilebenefits;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.belsavik.mobilebenefits.activity.ScreenActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README, "Start"): starts the stand-in service, runs the app's launcher in
 * Robolectric, prints the texts its first screen shows and writes a screenshot of it to
 * target/start.png. Not a test: surefire runs it only when named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
{
    @Rule
    public final AppTestSupport.StandIn service = new AppTestSupport.StandIn();

    @Test
    public void start() throws Exception
    {
        ScreenActivity activity = AppTestSupport.launch();
        View root = activity.getWindow().getDecorView();

        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        for (TextView textView : AppTestSupport.findAll(root, TextView.class))
            if (textView.isShown() && textView.getText().length() > 0)
                System.out.println(textView.getText());

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png"))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }
}
