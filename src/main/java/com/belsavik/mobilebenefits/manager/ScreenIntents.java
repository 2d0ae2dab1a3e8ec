package com.belsavik.mobilebenefits.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.belsavik.mobilebenefits.activity.BaseActivity;
import com.belsavik.mobilebenefits.activity.HomeActivity;
import com.belsavik.mobilebenefits.activity.ScreenActivity;
import com.belsavik.mobilebenefits.core.AppConfig;
import com.belsavik.mobilebenefits.fragment.HsaInvestmentsFragment;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Form;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;

import java.io.File;

/**
 * Writes and reads the extras of the intents that open screens (the screen's URI as the intent
 * data, a screen passed whole, a form to post, the post URI, the logging-in flag) and builds the
 * system intents the screens start.
 */
public final class ScreenIntents
{
    public static final String EXTRA_SCREEN = "screen";
    public static final String EXTRA_FORM = "form";
    public static final String EXTRA_IGNORE_FORM = "ignoreForm";
    public static final String EXTRA_POST_URI = "postUri";
    public static final String EXTRA_IS_LOGGING_IN = "isLoggingIn";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_NAVIGATION_LEVEL = "navigationLevel";

    private ScreenIntents()
    {
    }

    /**
     * The screen to load: the intent's data, or the login screen when the app is launched.
     */
    public static Uri getScreenUri(Activity activity)
    {
        Intent intent = activity.getIntent();
        if (intent.getData() == null && Intent.ACTION_MAIN.equals(intent.getAction()))
            return AppConfig.getInstance().getLoginUri();
        return intent.getData();
    }

    public static Form getForm(Activity activity)
    {
        return (Form) activity.getIntent().getSerializableExtra(EXTRA_FORM);
    }

    public static boolean getIgnoreForm(Activity activity)
    {
        return activity.getIntent().getBooleanExtra(EXTRA_IGNORE_FORM, false);
    }

    public static Uri getPostUri(Activity activity)
    {
        return activity.getIntent().getParcelableExtra(EXTRA_POST_URI);
    }

    public static Screen getScreen(Activity activity)
    {
        return (Screen) activity.getIntent().getSerializableExtra(EXTRA_SCREEN);
    }

    public static String getTitle(Activity activity)
    {
        return activity.getIntent().getStringExtra(EXTRA_TITLE);
    }

    public static BaseActivity.NavigationLevel getNavigationLevel(Activity activity)
    {
        return (BaseActivity.NavigationLevel) activity.getIntent().getSerializableExtra(EXTRA_NAVIGATION_LEVEL);
    }

    public static boolean getIsLoggingIn(Activity activity)
    {
        return activity.getIntent().getBooleanExtra(EXTRA_IS_LOGGING_IN, false);
    }

    public static void clearIsLoggingIn(Activity activity)
    {
        activity.getIntent().removeExtra(EXTRA_IS_LOGGING_IN);
    }

    /**
     * Each screen load counts as activity in the session.
     */
    public static void resetSession(Activity activity)
    {
        SessionManager.getInstance(activity).resetSession();
    }

    /**
     * Starting over at login ends the session: the investment site's too (while the token still
     * authorizes that), then the token is dropped and the task cleared.
     */
    public static Intent createLoginIntent(Context context)
    {
        HsaInvestmentsFragment.InvestmentLogout(context);
        HsaInvestmentsFragment.flushCookies();
        SessionManager.getInstance(context).clearAccessToken();
        Intent intent = new Intent(context, ScreenActivity.class);
        intent.setData(AppConfig.getInstance().getLoginUri());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * The member's home screen.
     */
    public static Intent createMainIntent(Context context)
    {
        return createIntent(context, AppConfig.getInstance().getHomeUri(), null, HomeActivity.class, BaseActivity.NavigationLevel.TopLevel);
    }

    /**
     * The home screen right after login, loaded under the logging-in text.
     */
    public static Intent createLoggedInIntent(Context context)
    {
        return createMainIntent(context)
                .putExtra(EXTRA_IS_LOGGING_IN, true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    /**
     * Opens the screen at uri in the given activity.
     */
    public static Intent createIntent(Context context, Uri uri, String title, Class<? extends Activity> activityClass, BaseActivity.NavigationLevel navigationLevel)
    {
        Intent intent = new Intent(context, activityClass);
        intent.setData(uri);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_NAVIGATION_LEVEL, navigationLevel);
        return intent;
    }

    /**
     * Shows a screen already at hand in the given activity.
     */
    public static Intent createIntent(Context context, Screen screen, Class<? extends Activity> activityClass)
    {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(EXTRA_SCREEN, screen);
        return intent;
    }

    /**
     * Views a local file in another app, which is granted read access to it.
     */
    public static Intent createViewFileIntent(Context context, File file, String mediaType, boolean grantRead)
    {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mediaType);
        if (grantRead)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * The system document picker, limited to the given MIME types.
     */
    public static Intent createOpenDocumentIntent(String[] mimeTypes)
    {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        return intent;
    }
}
