/*
 * Leaves search mode on the activity when the search view is closed.
 */
package app.media;

import android.widget.SearchView;

import com.pellania.lannotra.MainActivity;

public final class SearchCloseListener implements SearchView.OnCloseListener {
    public final MainActivity activity;

    @Override
    public final boolean onClose() {
        this.activity.setSearchMode(false, true);
        return true;
    }

    public SearchCloseListener(MainActivity activity) {
        this.activity = activity;
    }
}
