package com.belsavik.mobilebenefits.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.core.ConfigSettings;
import com.belsavik.mobilebenefits.fragment.HomeFragment;
import com.belsavik.mobilebenefits.util.BottomNavigationIconHelper;
import com.belsavik.mobilebenefits.util.ThemeViewHelper;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Action;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ListItem;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ListItemOnClickBehaviorType;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.util.List;

/**
 * The member's home: HomeFragment's cards for the home screen, the screen's actions in the
 * toolbar, and a bottom navigation with the links out of the app that the settings list. The HSA
 * screens open in place of the cards (BaseActivity.navigateTo); Back brings the cards back.
 */
public class HomeActivity extends ScreenActivity
{
    public static final int REQUEST_CODE_PLAY_SERVICES = 143;
    private static final int HOME_ITEM_ID = Menu.FIRST;

    /**
     * A link of the bottom navigation, as the settings give it.
     */
    static class ExternalLink
    {
        String title;
        int icon;
        String uri;
    }

    @Override
    public void showScreen(Screen screen, boolean restoring)
    {
        applySerializedScreen(screen);
        if (findViewById(R.id.fragment_container) == null)
        {
            setContentView(R.layout.activity_home);
            setToolbarTitle(screen.title);
            setupToolbar();
            setupBottomNavigation();
        }

        // A restored fragment is kept; it gets the screen before its view is made again.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (restoring && current != null)
        {
            if (current instanceof HomeFragment)
                ((HomeFragment) current).bindScreen(screen);
            return;
        }

        HomeFragment homeFragment = new HomeFragment();
        homeFragment.bindScreen(screen);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, homeFragment).commit();
    }

    private void setupBottomNavigation()
    {
        BottomNavigationView bottomNavigation = findViewById(R.id.bottomnavigation_home);
        Menu menu = bottomNavigation.getMenu();
        menu.add(Menu.NONE, HOME_ITEM_ID, Menu.NONE, R.string.home_bottomnavigationhome).setIcon(R.drawable.bottomnavigation_home);
        List<ExternalLink> externalLinks = getExternalLinks();
        for (int i = 0; i < externalLinks.size(); i++)
            menu.add(Menu.NONE, HOME_ITEM_ID + 1 + i, Menu.NONE, externalLinks.get(i).title)
                    .setIcon(BottomNavigationIconHelper.getDrawableId(externalLinks.get(i).icon));

        ThemeViewHelper.tintBottomNavigation(bottomNavigation);
        ThemeViewHelper.tintMenuIcons(menu);

        // An external link is confirmed and opened, and Home stays the selected item.
        bottomNavigation.setOnNavigationItemSelectedListener(item ->
        {
            if (item.getItemId() == HOME_ITEM_ID)
                return true;
            ExternalLink link = externalLinks.get(item.getItemId() - HOME_ITEM_ID - 1);
            ListItem listItem = new ListItem();
            listItem.uri = link.uri;
            listItem.screenTitle = link.title;
            getListItemOnClickBehaviorTypeToBehaviorMap().get(ListItemOnClickBehaviorType.ExternalLink).execute(listItem);
            return false;
        });
    }

    private static List<ExternalLink> getExternalLinks()
    {
        String json = ConfigSettings.getInstance().getString(ConfigSettings.BOTTOM_NAVIGATION_EXTERNAL_LINKS);
        try
        {
            return new Moshi.Builder().build().<List<ExternalLink>>adapter(Types.newParameterizedType(List.class, ExternalLink.class))
                    .lenient().fromJson(json);
        }
        catch (IOException e)
        {
            throw new IllegalStateException("The external links setting is not JSON", e);
        }
    }

    /**
     * The screen's actions (such as logging out) are the toolbar's items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (getScreen() != null && getScreen().actions != null)
            for (int i = 0; i < getScreen().actions.size(); i++)
                menu.add(Menu.NONE, i, Menu.NONE, getScreen().actions.get(i).name).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * A submit action posts as the screen's own button would, after its confirmation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        List<Action> actions = getScreen() != null ? getScreen().actions : null;
        if (actions == null || item.getItemId() < 0 || item.getItemId() >= actions.size()
                || !Action.TYPE_SUBMIT.equals(actions.get(item.getItemId()).type))
            return super.onOptionsItemSelected(item);

        Action action = actions.get(item.getItemId());
        SubmitFormListener listener = new SubmitFormListener();
        listener.setAction(action);
        listener.submit(findViewById(R.id.toolbar), null);
        return true;
    }

    public void openFileClaim(ListItem listItem)
    {
        navigateTo(listItem, NavigationLevel.TopLevel);
    }

    /**
     * The shown HSA screen steps back within itself first, then gives the cards back; only then
     * does the home screen go back (or log out, when it says so).
     */
    @Override
    public void onBackPressed()
    {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof BackNavigable && ((BackNavigable) fragment).canGoBack())
            ((BackNavigable) fragment).goBack();
        else if (getSupportFragmentManager().getBackStackEntryCount() > 0)
        {
            getSupportFragmentManager().popBackStack();
            setToolbarTitle(getScreen().title);
        }
        else
            super.onBackPressed();
    }

    /**
     * The Play services dialog of the expense scan came back without the problem solved.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_CODE_PLAY_SERVICES && resultCode != RESULT_OK)
            showToastMessage(getString(R.string.home_playservicesnotoperational));
        else
            super.onActivityResult(requestCode, resultCode, data);
    }
}
