/*
 * Holds ready-made references to the views of a screen rooted in a DrawerLayout: a back button,
 * toolbar title and search, two toolbar RecyclerViews, an ad banner container and a please-wait
 * overlay with message, progress and cancel button. Every field is final and set once in the
 * constructor, so a binding never points at different views later.
 */
package app.layouts;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.pellania.lannotra.views.ProgressCircle;

public final class ActivityMainBinding {

    /**
     * Private, unlike the view fields, so the root is reached only through getRoot.
     */
    private final DrawerLayout rootView;

    public final ImageButton actionBack;

    public final TextView pleaseWaitMessage;

    public final ProgressCircle pleaseWaitProgressFin;

    public final DrawerLayout drawer;

    public final LinearLayout adBannerContainer;

    public final AppCompatButton pleaseWaitCancel;

    public final ConstraintLayout pleaseWaitScreen;

    public final RecyclerView rvToolbarHor;

    public final RecyclerView rvToolbarVer;

    public final SearchView toolbarSearch;

    public final TextView toolbarTitle;

    /**
     * Does no lookup or null check, so the caller must pass views already found in one hierarchy.
     * They must follow exactly this parameter order, since several share a type and a swap would
     * still compile.
     */
    public ActivityMainBinding(DrawerLayout rootView, ImageButton actionBack, ConstraintLayout actionBar, LinearLayout adBannerContainer, DrawerLayout drawer, FragmentContainerView navHostFragment, NavigationView navView, AppCompatButton pleaseWaitCancel, TextView pleaseWaitMessage, ProgressCircle pleaseWaitProgressFin, ConstraintLayout pleaseWaitScreen, RecyclerView rvToolbarHor, RecyclerView rvToolbarVer, SearchView toolbarSearch, TextView toolbarTitle) {
        this.rootView = rootView;
        this.actionBack = actionBack;
        this.adBannerContainer = adBannerContainer;
        this.drawer = drawer;
        this.pleaseWaitCancel = pleaseWaitCancel;
        this.pleaseWaitMessage = pleaseWaitMessage;
        this.pleaseWaitProgressFin = pleaseWaitProgressFin;
        this.pleaseWaitScreen = pleaseWaitScreen;
        this.rvToolbarHor = rvToolbarHor;
        this.rvToolbarVer = rvToolbarVer;
        this.toolbarSearch = toolbarSearch;
        this.toolbarTitle = toolbarTitle;
    }

    public DrawerLayout getRoot() {
        return rootView;
    }

}
