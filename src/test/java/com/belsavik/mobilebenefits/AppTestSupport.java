package com.belsavik.mobilebenefits;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.belsavik.mobilebenefits.activity.BaseActivity;
import com.belsavik.mobilebenefits.activity.CameraActivity;
import com.belsavik.mobilebenefits.activity.CameraRollActivity;
import com.belsavik.mobilebenefits.activity.HomeActivity;
import com.belsavik.mobilebenefits.activity.ScreenActivity;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.core.ConfigSettings;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import stubs.Member;
import stubs.ServiceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a member would: starts it from the launcher, finds what a screen shows,
 * types, taps, and waits for the stand-in's replies.
 */
public final class AppTestSupport
{
    public static final String USERNAME = "member";
    public static final String PASSWORD = "benefits123";

    /** The controllers of the activities started here, for recreate. */
    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new WeakHashMap<>();

    private AppTestSupport()
    {
    }

    /** Runs the stand-in service for each test: @Rule public final StandIn service = new StandIn(); */
    public static class StandIn extends ExternalResource
    {
        private ServiceStandIn service;

        @Override
        protected void before() throws IOException
        {
            service = ServiceStandIn.start(ConfigSettings.getInstance().getString(ConfigSettings.SERVICE_BASE_URI));
        }

        @Override
        protected void after()
        {
            service.stop();
        }

        /** Stops the service within the test (the rule stops it again after). */
        public void stop()
        {
            service.stop();
        }

        /** The member's data as the requests have left it. */
        public Member member()
        {
            return service.member();
        }

        /** The service's address of the path. */
        public Uri uri(String path)
        {
            return Uri.parse(ConfigSettings.getInstance().getString(ConfigSettings.SERVICE_BASE_URI) + path);
        }
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    public static void await(BooleanSupplier condition)
    {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; )
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
    }

    /** Starts the app from the launcher and waits for its first screen. */
    public static ScreenActivity launch()
    {
        // FileProvider keeps its roots across tests, but each test has its own data folder.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), ScreenActivity.class);
        return show(Robolectric.buildActivity(ScreenActivity.class, intent).setup());
    }

    /** Starts the activity the given one started last, and waits for its screen. */
    public static <A extends ScreenActivity> A startNext(Activity from, Class<A> activityClass)
    {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return show(Robolectric.buildActivity(activityClass, intent).setup());
    }

    private static <A extends ScreenActivity> A show(ActivityController<A> controller)
    {
        A activity = controller.get();
        CONTROLLERS.put(activity, controller);
        // A dialog of the screen before doesn't count. A screen that needs another first (e.g. the
        // identity check) starts that one instead.
        Dialog before = ShadowDialog.getLatestDialog();
        await(() -> activity.getScreen() != null || ShadowDialog.getLatestDialog() != before || shadowOf(activity).peekNextStartedActivity() != null);
        return activity;
    }

    /** Opens the service's screen at path (e.g. "/accounts") from the given one, as its links do. */
    public static ScreenActivity open(ScreenActivity from, String path)
    {
        from.navigateTo(Uri.parse(ConfigSettings.getInstance().getString(ConfigSettings.SERVICE_BASE_URI) + path), null,
                FragmentType.Generic, BaseActivity.NavigationLevel.Other);
        return startNext(from, ScreenActivity.class);
    }

    /** Recreates a started activity as a configuration change does; returns the new instance. */
    @SuppressWarnings("unchecked")
    public static <A extends ScreenActivity> A recreate(A activity)
    {
        return show(((ActivityController<A>) CONTROLLERS.get(activity)).recreate());
    }

    /** Hands the finished child's result to the activity that started it for a result. */
    public static void returnResult(Activity from, Activity child)
    {
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the login form and returns the member's home screen. */
    public static HomeActivity logIn()
    {
        ScreenActivity login = launch();
        type(login, "User name", USERNAME);
        type(login, "Password", PASSWORD);
        tap(login, "Log in");
        await(() -> login.isFinishing());
        return startNext(login, HomeActivity.class);
    }

    /** The views of the type under root, leaving out the toolbar's. */
    public static <T extends View> List<T> findAll(View root, Class<T> type)
    {
        List<T> views = new ArrayList<>();
        if (type.isInstance(root))
            views.add(type.cast(root));
        if (root instanceof ViewGroup && !(root instanceof Toolbar))
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                views.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
        return views;
    }

    /**
     * The shown view with a line of text that is the given text, or null. A screen's list is
     * scrolled through to find it.
     */
    public static TextView findText(Activity activity, String text)
    {
        ListView listView = activity.findViewById(R.id.listview_screen);
        TextView textView = findShownText(activity, text);
        for (int position = 0; textView == null && listView != null && position < listView.getCount(); position++)
        {
            listView.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
            textView = findShownText(activity, text);
        }
        return textView;
    }

    private static TextView findShownText(Activity activity, String text)
    {
        for (TextView textView : findAll(activity.getWindow().getDecorView(), TextView.class))
            if (textView.isShown() && Arrays.asList(textView.getText().toString().split("\n")).contains(text))
                return textView;
        return null;
    }

    /** Waits until the text shows (rows come a moment after their screen), and returns its view. */
    public static TextView awaitText(Activity activity, String text)
    {
        TextView[] view = new TextView[1];
        await(() -> (view[0] = findText(activity, text)) != null);
        return view[0];
    }

    /** Types into the input field titled title. */
    public static void type(Activity activity, String title, String text)
    {
        View row = (View) awaitText(activity, title).getParent();
        row.<EditText>findViewById(R.id.edittext_screenlist_input).setText(text);
    }

    /** Taps the shown view (a button or a list row) with the given text. */
    public static void tap(Activity activity, String text)
    {
        TextView view = awaitText(activity, text);
        View clickable = view;
        // A list row is tapped through its list (a ListView is itself clickable).
        while (!clickable.isClickable() && clickable.getParent() instanceof View && !(clickable.getParent() instanceof ListView))
            clickable = (View) clickable.getParent();
        if (clickable.isClickable())
            clickable.performClick();
        else
        {
            ListView listView = activity.findViewById(R.id.listview_screen);
            View row = view;
            while (row.getParent() != listView)
                row = (View) row.getParent();
            int position = listView.getPositionForView(row);
            listView.performItemClick(row, position, listView.getItemIdAtPosition(position));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Answers the camera the activity (or its fragment) started: the device's camera app, which
     * CameraActivity hands on to, writes the photo's bytes to the file it was given.
     */
    public static void takePhoto(Activity from, byte[] photo) throws IOException
    {
        ComponentName cameraApp = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(from.getPackageManager()).addActivityIfNotPresent(cameraApp);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(from.getPackageManager()).addIntentFilterForActivity(cameraApp, filter);

        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        Files.write(new File(intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath()).toPath(), photo);
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        returnResult(from, camera);
    }

    /**
     * Answers the camera roll the activity started: the gallery, which CameraRollActivity hands on
     * to, gives back a picture, and the member confirms it.
     */
    public static void pickPhoto(Activity from, byte[] picture) throws IOException
    {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(CameraRollActivity.class.getName(), intent.getComponent().getClassName());
        CameraRollActivity cameraRoll = Robolectric.buildActivity(CameraRollActivity.class, intent).setup().get();
        File picked = new File(from.getCacheDir(), "gallery.jpg");
        Files.write(picked.toPath(), picture);
        shadowOf(cameraRoll).receiveResult(shadowOf(cameraRoll).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        shadowOf(Looper.getMainLooper()).idle();
        confirm();
        returnResult(from, cameraRoll);
    }

    /**
     * Answers the document picker the activity started with a document a content URI names: its
     * name and type come from a document provider (the app's file provider stands in), and its
     * content from the content resolver; without content the document can't be read.
     */
    public static void pickDocument(Activity from, String fileName, byte[] content) throws IOException
    {
        Intent picker = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        File document = new File(from.getCacheDir(), "mobilebenefits/documents/" + fileName);
        Uri uri = FileProvider.getUriForFile(from, from.getPackageName() + ".fileprovider", document);
        if (content != null)
            shadowOf(from.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content));
        shadowOf(from).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Answers the receipt organizer the activity started (request 145): it has written the picked
     * receipt to the file it was given, and names the receipt.
     */
    public static void pickFromOrganizer(Activity from, Uri receipt, String fileName, String contentType, byte[] content) throws IOException
    {
        Intent organizer = shadowOf(from).getNextStartedActivityForResult().intent;
        Files.write(new File(organizer.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath()).toPath(), content);
        shadowOf(from).receiveResult(organizer, Activity.RESULT_OK, new Intent().putExtra("SelectedListItemUri", receipt)
                .putExtra("FileName", fileName).putExtra("ContentType", contentType));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The options of the list dialog shown last. */
    public static List<String> options()
    {
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> texts = new ArrayList<>();
        for (int position = 0; position < options.getCount(); position++)
            texts.add(options.getItemAtPosition(position).toString());
        return texts;
    }

    /** Taps the option with the given text in the list dialog shown last. */
    public static void choose(String text)
    {
        shadowOf(Looper.getMainLooper()).idle();
        int position = options().indexOf(text);
        assertNotEquals("no option " + text, -1, position);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the date (month 0-based) in the date picker shown last. */
    public static void pickDate(int year, int month, int day)
    {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the positive button of the dialog shown last. */
    public static void confirm()
    {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a dialog shown so far shows the message. */
    public static boolean dialogShown(String message)
    {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
        {
            TextView messageView = dialog.findViewById(android.R.id.message);
            if (messageView != null && messageView.getText().toString().equals(message))
                return true;
        }
        return false;
    }

    /** The message of the dialog shown last. */
    public static String latestDialogMessage()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
