package app.ui.actions;

import android.view.MenuItem;

import app.media.MenuAction;
import com.pellania.lannotra.MainActivity;

import java.util.Map;

import m.j.b.d_2;

/**
 * Base for fragments hosted by MainActivity. The hook methods below do nothing unless a subclass
 * overrides them.
 */
public class BaseFragment extends l.n.b.m_2 {
    /**
     * Does nothing when the host is not a MainActivity or its actionItems map is null. Otherwise
     * it empties the map.
     */
    public void clearCache() {
        l.n.b.r activity = g();
        MainActivity mainActivity = activity instanceof MainActivity ? (MainActivity) activity : null;
        if (mainActivity != null) {
            Map<Integer, MenuAction> map = mainActivity.actionItems;
            if (map != null) {
                map.clear();
            }
        }
    }

    /**
     * Only the first result is checked. An empty grantResults array counts as not granted, so
     * onPermissionGranted is skipped.
     */
    @Override
    public void Z(int requestCode, String[] permissions, int[] grantResults) {
        d_2.e(permissions, "permissions");
        d_2.e(grantResults, "grantResults");
        // 0 is PackageManager.PERMISSION_GRANTED
        if (!(grantResults.length == 0) && grantResults[0] == 0) {
            onPermissionGranted(requestCode);
        }
    }

    public void onPermissionGranted(int requestCode) {
    }

    public boolean onMenuItemSelected(MenuItem item) {
        d_2.e(item, "item");
        return true;
    }

    public void onActivityReady() {
    }

    public void onRefresh() {
    }

    public void onSearchQueryChanged(String newText) {
        d_2.e(newText, "newText");
    }

    public void onSelectionChanged(int position) {
    }

    /**
     * Unlike clearCache, this cast is unchecked and throws ClassCastException when the host is not
     * a MainActivity.
     */
    public final MainActivity getMainActivity() {
        return (MainActivity) k0();
    }
}
