/*
 * Hosts one fragment picked at launch. start() writes the fragment's class name and any arguments
 * into an intent. onCreate reads the name back, builds the fragment by reflection and pushes it
 * into the placeholder container. The toolbar's title area is a RelativeLayout whose content
 * setTitle and setTitleBarView replace. Each time the options menu is prepared it is rebuilt from
 * the interfaces the target fragment implements, and item clicks go to back navigation, a bottom
 * menu or that fragment.
 */
package com.galvinex.solat.common.secondary;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvinex.solat.R;
import com.galvinex.solat.common.BaseSupportActivity;
import com.galvinex.solat.common.fragment.BaseSecondaryFragment;
import com.galvinex.solat.menus.BottomMenuFactory;
import com.galvinex.solat.menus.IFragmentMenu;

import galvinex.com.news.detail.scaleable.ITextChange;
import galvinex.com.news.interfaces.IBottom;
import galvinex.com.news.interfaces.IMenu;

import me.yokeyword.fragmentation.Fragmentation;
import me.yokeyword.fragmentation.SupportFragment;

public class SecondaryActivity extends BaseSupportActivity {

    /**
     * Intent extra key that holds the fully qualified fragment class name, written by start() and
     * read by setup().
     */
    protected static final String ARG_FRAGMENT = "fragment";
    /**
     * Fragment created in setup(); it stays null if reflection fails. getTargetFragment tests it
     * for IBottom.
     */
    protected SupportFragment mFragment;

    public static void start(Context context,
                             Class<? extends SecondaryActivity> targetActivity,
                             Class<? extends SupportFragment> target,
                             Bundle args) {
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as a service, start this
        // activity. putExtras runs after putExtra, so an args key named "fragment" would overwrite
        // the class name.
        Intent intent = new Intent(context, targetActivity);
        intent.putExtra(ARG_FRAGMENT, target.getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (args != null) {
            intent.putExtras(args);
        }
        context.startActivity(intent);
    }


    /**
     * Overload that always opens the plain SecondaryActivity.
     */
    public static void start(Context context,
                             Class<? extends SupportFragment> target,
                             Bundle args) {
        start(context, SecondaryActivity.class, target, args);
    }

    /**
     * On API 23 and up the status bar turns white with dark icons. setSystemUiVisibility replaces
     * the other visibility flags rather than adding to them. On API 21–22 it takes the theme
     * color, and below 21 nothing changes.
     */
    private void changeTheme() {
        Resources res = getResources();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.setStatusBarColor(res.getColor(R.color.white));
                final View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(res.getColor(R.color.theme));
            }
        }
    }

    @Override
    protected int setContainerId() {
        return R.id.secondary_place_holder;
    }

    //set up the fragment
    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setup(), because the pushed fragment needs the placeholder
        // container to exist.
        setContentView(R.layout.activity_secondary);
        changeTheme();
        setup();
        mTitleBarContentView = (RelativeLayout) findViewById(R.id.secondary_toolbar_content);
        mToolbar = (Toolbar) findViewById(R.id.secondary_toolbar);
        setSupportActionBar(mToolbar);
    }

    /**
     * Reflection needs a public no-argument constructor. On any of the three caught exceptions
     * only a stack trace is printed, no fragment is shown and mFragment stays null.
     */
    private void setup() {
        Intent intent = getIntent();
        String fragmentName = intent.getStringExtra(ARG_FRAGMENT);
        log("setup" + ": " + fragmentName);
        try {
            Class<?> fragmentClass = Class.forName(fragmentName);
            SupportFragment fragment = (SupportFragment) fragmentClass.newInstance();
            // The fragment's arguments are the whole intent extras, including the "fragment"
            // class-name entry.
            fragment.setArguments(intent.getExtras());
            start(fragment);
            mFragment = fragment;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces whatever the title area held, such as a text title, with the caller's view.
     */
    public void setTitleBarView(View view) {
        mTitleBarContentView.removeAllViews();
        mTitleBarContentView.addView(view);
    }

    @Override
    public void setTitle(int resId) {
        setTitle(getString(resId));
    }

    public void setTitle(String str) {
        mTitleBarContentView.removeAllViews();
        // Inflated with attachToRoot false so the parent's layout params apply, then added by hand
        // after the old content is cleared.
        TextView tv = (TextView) LayoutInflater.from(this)
                .inflate(R.layout.layout_title_bar_title, mTitleBarContentView, false);
        tv.setText(str);
        mTitleBarContentView.addView(tv);
    }

    public ViewGroup getTitleBar() {
        return mTitleBarContentView;
    }

    public View getTitlBarView() {
        // Returns the current title content, or null when the title area is empty.
        return mTitleBarContentView.getChildCount() > 0 ? mTitleBarContentView.getChildAt(0) : null;
    }

    protected Toolbar mToolbar;

    private RelativeLayout mTitleBarContentView;



    private int menuId = 0;

    private void setup(BaseSecondaryFragment fragment) {
    }

    /**
     * A BaseSecondaryFragment passes through setup(fragment) before the fragment stack pushes it.
     * The overload below does the same.
     */
    @Override public void start(SupportFragment toFragment) {
        if (toFragment instanceof BaseSecondaryFragment) {
            setup((BaseSecondaryFragment) toFragment);
        }
        super.start(toFragment);
    }

    @Override public void start(SupportFragment toFragment, Fragmentation.MoreTransaction mt) {
        if (toFragment instanceof BaseSecondaryFragment) {
            setup((BaseSecondaryFragment) toFragment);
        }
        super.start(toFragment, mt);
    }

    @Override public void startWithFinish(SupportFragment to) {
        super.startWithFinish(to);
    }

    /**
     * The later checks win. A fragment that is both ITextChange and IMenu uses getMenuId() from
     * IMenu, and IFragmentMenu overrides both. A final menuId of 0, for example from an IMenu
     * returning 0, falls back to the superclass menu.
     */
    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        Fragment fragment = getTargetFragment();
        int menuId = 0;
        if (fragment != null) {
            if (fragment instanceof ITextChange) {
                menuId = R.menu.base_menu;
            }
            if (fragment instanceof IMenu) {
                menuId = ((IMenu) fragment).getMenuId();
                log("prepareMenu: " + fragment.getClass().getSimpleName() + ", " + menuId);
            }
            if(fragment instanceof IFragmentMenu){
                menuId=((IFragmentMenu)fragment).getMenuId();
                log("prepareMenu: " + fragment.getClass().getSimpleName() + ", " + menuId);
            }
        }
        menu.clear();
        boolean result = true;
        if (menuId == 0) {
            result = super.onPrepareOptionsMenu(menu);
        } else {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(menuId, menu);
        }
        return result;
    }

    @Override public boolean isLastFragment() {
        // True when the fragment that gets actions is also the bottom of the stack, for example
        // when only one fragment is on the stack.
        return getTargetFragment() == getBottomFragment();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity from the last fragment and otherwise pops one level.
        if (item.getItemId() == android.R.id.home) {
            if (isLastFragment()) {
                finish();
            } else {
                pop();
            }
        } else {
            Fragment target = getTargetFragment();
            if (target != null) {
                // The R.id.menu item opens a bottom menu built for the target fragment, anchored
                // on the content root. Other items go to the fragment. true is returned in every
                // case, so each item counts as handled here.
                if (item.getItemId() == R.id.menu) {
                    BottomMenuFactory.getBottomMenu(this, target).show(findViewById(android.R.id.content));
                } else {
                    target.onOptionsItemSelected(item);
                }
            }
        }
        return true;
    }

    protected SupportFragment getTargetFragment() {
        // When the hosted fragment implements IBottom, actions go to the bottom of the stack.
        // Otherwise they go to the topmost fragment.
        return mFragment instanceof IBottom
                ? getBottomFragment() : getTopFragment();
    }

    /**
     * Makes the toolbar transparent and clears any padding on the fragment container, so content
     * starts at the container's top edge.
     */
    protected void setToolbarOverlay() {
        //set toolbar
        mToolbar.setBackgroundColor(getResources().getColor(R.color.transparent));

        View placeHolder = findViewById(R.id.secondary_place_holder);
        if (placeHolder != null) {
            placeHolder.setPadding(0, 0, 0, 0);
        }
    }

    protected void setLightStatusBar() {
        // Unlike changeTheme, this ORs in the light-status-bar flag, so existing visibility flags
        // are kept. It does nothing below API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(
                    decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

}
