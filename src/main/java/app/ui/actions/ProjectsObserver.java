/*
 * Observes the project list of the My Projects screen and brings the UI in line with each new
 * list. It submits the list to the adapter's differ, hides the please-wait indicator, shows or
 * hides the empty-list message and scrolls back to the top.
 */
package app.ui.actions;

import android.widget.TextView;

import androidx.lifecycle.Observer;

import app.myimages.MyProjectsAdapter;
import app.layouts.ProjectsBinding;
import app.util.AppUtils;
import com.pellania.lannotra.MainActivity;
import com.pellania.lannotra.R;
import com.pellania.lannotra.fragments.MyProjectsFragment;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ProjectsObserver implements Observer {
    public final MyProjectsFragment fragment;

    public ProjectsObserver(MyProjectsFragment myProjectsFragment) {
        this.fragment = myProjectsFragment;
    }

    @Override
    public void onChanged(Object obj) {
        // The observed value is cast to a raw List without a check, so a null value would throw at
        // isEmpty.
        List list = (List) obj;
        // An empty list turns selection mode off first, since no items remain to select.
        if (list.isEmpty() && this.fragment.getAdapter().selectionMode) {
            this.fragment.getAdapter().setSelectionMode(false);
        }
        MyProjectsAdapter adapter = this.fragment.getAdapter();
        Intrinsics.checkNotNullExpressionValue(list, "arrayList");
        // The toolbar follows the list once the differ holds it.
        adapter.differ.submitList(list, () -> this.fragment.updateToolbar(0));
        // The indicator is hidden on every update, empty or not, without waiting for the differ to
        // finish.
        this.fragment.getMainActivity().hidePleaseWait(false);
        MyProjectsFragment myProjectsFragment = this.fragment;
        if (list.size() == 0) {
            ProjectsBinding binding = myProjectsFragment.binding;
            Intrinsics.checkNotNull(binding);
            TextView noItemsMessage = binding.noItemsMessage;
            Intrinsics.checkNotNullExpressionValue(noItemsMessage, "binding.noItemsMessage");
            AppUtils.show(noItemsMessage);
            // An empty list reads as "no results" while the search field is visible, and otherwise
            // as "no project yet".
            int messageId = myProjectsFragment.getMainActivity().isSearchVisible() ? R.string.no_results_found : R.string.no_project_yet;
            ProjectsBinding binding2 = myProjectsFragment.binding;
            Intrinsics.checkNotNull(binding2);
            binding2.noItemsMessage.setText(messageId);
        } else {
            ProjectsBinding binding = myProjectsFragment.binding;
            Intrinsics.checkNotNull(binding);
            TextView noItemsMessage = binding.noItemsMessage;
            Intrinsics.checkNotNullExpressionValue(noItemsMessage, "binding.noItemsMessage");
            AppUtils.hide(noItemsMessage);
        }
        // Every update scrolls back to the first item, even when the change is only a rename.
        this.fragment.binding.rvProjects.scrollToPosition(0);
    }
}
