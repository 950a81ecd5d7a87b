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

    private final DrawerLayout rootView;

    public final ImageButton actionBack;

    public final TextView pleaseWaitMessage;

    public final ProgressCircle pleaseWaitProgressFin;

    public final DrawerLayout drawerLayout;

    public final LinearLayout bannerContainer;

    public final AppCompatButton pleaseWaitCancel;

    public final ConstraintLayout pleaseWaitScreen;

    public final RecyclerView rvToolbarHor;

    public final RecyclerView rvToolbarVer;

    public final SearchView toolbarSearch;

    public final TextView toolbarTitle;

    public ActivityMainBinding(DrawerLayout rootView, ImageButton menuButton, ConstraintLayout contentRoot, LinearLayout toolbar, DrawerLayout drawer, FragmentContainerView navContainer, NavigationView navView, AppCompatButton actionButton, TextView titleView, ProgressCircle progress, ConstraintLayout contentLayout, RecyclerView pathsList, RecyclerView folderList, SearchView searchView, TextView emptyText) {
        this.rootView = rootView;
        this.actionBack = menuButton;
        this.bannerContainer = toolbar;
        this.drawerLayout = drawer;
        this.pleaseWaitCancel = actionButton;
        this.pleaseWaitMessage = titleView;
        this.pleaseWaitProgressFin = progress;
        this.pleaseWaitScreen = contentLayout;
        this.rvToolbarHor = pathsList;
        this.rvToolbarVer = folderList;
        this.toolbarSearch = searchView;
        this.toolbarTitle = emptyText;
    }

    public DrawerLayout getRoot() {
        return rootView;
    }

}
