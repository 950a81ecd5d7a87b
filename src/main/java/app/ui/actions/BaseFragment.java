/*
 * Gives fragments hosted by MainActivity a shared base of empty default callbacks for back press,
 * burger click, search text and selected actions, which subclasses override. A permission result
 * is reduced to one onPermissionGranted hook. Taps on toolbar items are routed into
 * onActionSelected.
 */
package app.ui.actions;

import android.content.pm.PackageManager;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.media.MenuAction;
import com.pellania.lannotra.MainActivity;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public class BaseFragment extends Fragment {
    public void resetActions() {
        FragmentActivity activity = getActivity();
        // The instanceof test gives null when the fragment is detached or hosted by another
        // activity, and then the method does nothing.
        MainActivity mainActivity = activity instanceof MainActivity ? (MainActivity) activity : null;
        if (mainActivity != null) {
            Map<Integer, MenuAction> map = mainActivity.actionItems;
            if (map != null) {
                map.clear();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        // Only the first entry is checked. An empty array, as for a cancelled request, or a denial
        // leaves onPermissionGranted uncalled. For a request of several permissions, a grant of
        // the first one alone is enough.
        if (!(grantResults.length == 0) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted(requestCode);
        }
    }

    public void onPermissionGranted(int requestCode) {
    }

    public boolean onMenuItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // The default returns true, so the item is reported as handled even though nothing is
        // done.
        return true;
    }

    public void onBackPressed() {
    }

    public void onBurgerClick() {
    }

    public void onSearchQueryChanged(String newText) {
        Intrinsics.checkNotNullParameter(newText, "newText");
    }

    public void onActionSelected(int actionId) {
    }

    /**
     * A tap on a horizontal toolbar item; the fragments handle the action ids in
     * onActionSelected, as for the overflow items.
     */
    public void onItemPicked(int actionId) {
        onActionSelected(actionId);
    }

    /**
     * Unlike resetActions, this cast is unchecked and throws ClassCastException when the host is not
     * a MainActivity.
     */
    public final MainActivity getMainActivity() {
        return (MainActivity) requireActivity();
    }
}
