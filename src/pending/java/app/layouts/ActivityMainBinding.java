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

    public final ImageButton menuButton;

    public final TextView titleView;

    public final ProgressCircle progress;

    public final DrawerLayout drawer;

    public final LinearLayout toolbar;

    public final AppCompatButton actionButton;

    public final ConstraintLayout contentLayout;

    public final RecyclerView pathsList;

    public final RecyclerView folderList;

    public final SearchView searchView;

    public final TextView emptyText;

    public ActivityMainBinding(DrawerLayout rootView, ImageButton menuButton, ConstraintLayout contentRoot, LinearLayout toolbar, DrawerLayout drawer, FragmentContainerView navContainer, NavigationView navView, AppCompatButton actionButton, TextView titleView, ProgressCircle progress, ConstraintLayout contentLayout, RecyclerView pathsList, RecyclerView folderList, SearchView searchView, TextView emptyText) {
        this.menuButton = menuButton;
        this.toolbar = toolbar;
        this.drawer = drawer;
        this.actionButton = actionButton;
        this.titleView = titleView;
        this.progress = progress;
        this.contentLayout = contentLayout;
        this.pathsList = pathsList;
        this.folderList = folderList;
        this.searchView = searchView;
        this.emptyText = emptyText;
    }

}
