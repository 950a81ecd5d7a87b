/*
 * Forwards every search text change and every submit to the activity's active editor, so typing
 * and pressing search have the same effect. A null query becomes the empty string before it is
 * passed on, and nothing happens when no editor is active.
 */
package app.media;

import android.widget.SearchView;

import app.ui.actions.BaseFragment;

import com.pellania.lannotra.MainActivity;

public final class SearchQueryListener implements SearchView.OnQueryTextListener {
    public final MainActivity activity;
    @Override
    public boolean onQueryTextChange(String query) {
        BaseFragment editor = this.activity.activeEditor;
        if (editor != null) {
            if (query == null) {
                query = "";
            }

            editor.onSearchQueryChanged(query);
        }

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        BaseFragment editor = this.activity.activeEditor;
        if (editor != null) {
            if (query == null) {
                query = "";
            }

            editor.onSearchQueryChanged(query);
        }

        return true;
    }

    public SearchQueryListener(MainActivity activity) {
        this.activity = activity;
    }
}
