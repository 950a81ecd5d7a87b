package app.ui.actions;

import android.widget.TextView;

import app.myimages.MyProjectsAdapter;
import app.ui.bindings.ProjectsBinding;
import com.pellania.lannotra.MainActivity;
import com.pellania.lannotra.R;
import com.pellania.lannotra.fragments.MyProjectsFragment;

import java.util.List;

import m.j.b.d_2;

/**
 * Sends each new project list to the adapter and shows or hides the empty-list message.
 */
public final class ProjectsObserver<T> implements l.p.x {
    public final MyProjectsFragment fragment;

    public ProjectsObserver(MyProjectsFragment myProjectsFragment) {
        this.fragment = myProjectsFragment;
    }

    @Override
    public void a(Object obj) {
        List list = (List) obj;
        // Selection mode is turned off before an empty list is submitted, so no selection stays
        // active over zero items.
        if (list.isEmpty() && this.fragment.getAdapter().selectionMode) {
            this.fragment.getAdapter().setSelectionMode(false);
        }
        MyProjectsAdapter adapter = this.fragment.getAdapter();
        d_2.d(list, "arrayList");
        adapter.differ.b(list);
        MainActivity.updateState$default(this.fragment.getMainActivity(), false, 1);
        MyProjectsFragment myProjectsFragment = this.fragment;
        if (list.size() == 0) {
            ProjectsBinding binding = myProjectsFragment.binding;
            d_2.c(binding);
            TextView noItemsMessage = binding.noItemsMessage;
            d_2.d(noItemsMessage, "binding.noItemsMessage");
            d.d.b.b.a.M0(noItemsMessage);
            // An empty list during an active search reads as no results found. Otherwise it reads
            // as no projects yet.
            int messageId = myProjectsFragment.getMainActivity().isSearchActive() ? R.string.no_results_found : R.string.no_project_yet;
            ProjectsBinding binding2 = myProjectsFragment.binding;
            d_2.c(binding2);
            binding2.noItemsMessage.setText(messageId);
        } else {
            ProjectsBinding binding = myProjectsFragment.binding;
            d_2.c(binding);
            TextView noItemsMessage = binding.noItemsMessage;
            d_2.d(noItemsMessage, "binding.noItemsMessage");
            d.d.b.b.a.X(noItemsMessage);
        }
        // Every update, including an empty one, scrolls back to position 0.
        this.fragment.scrollToPosition(0);
    }
}
