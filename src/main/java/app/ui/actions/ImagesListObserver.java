/*
 * Observes the image list and updates the images screen from it. The list goes to the adapter's
 * differ, the wait indicator is hidden, and an empty list shows a message in place of items. An
 * empty list also leaves selection mode, and every update ends by refreshing the actions for a
 * selection count of zero.
 */
package app.ui.actions;

import android.widget.TextView;

import androidx.lifecycle.Observer;

import app.layouts.MyImagesBinding;
import app.myimages.MyImagesAdapter;
import app.util.AppUtils;
import com.pellania.lannotra.MainActivity;
import com.pellania.lannotra.R;
import com.pellania.lannotra.fragments.MyImagesFragment;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class ImagesListObserver implements Observer {
    public final MyImagesFragment fragment;

    public ImagesListObserver(MyImagesFragment myImagesFragment) {
        this.fragment = myImagesFragment;
    }

    @Override
    public void onChanged(Object obj) {
        ArrayList arrayList = (ArrayList) obj;
        Intrinsics.checkNotNullParameter(arrayList, "arrayList");
        // Selection mode is turned off only when it is on and the new list is empty.
        if (arrayList.isEmpty() && MyImagesFragment.getAdapter(this.fragment).selectionMode) {
            MyImagesFragment.getAdapter(this.fragment).setSelectionMode(false);
        }
        MyImagesAdapter adapter = MyImagesFragment.getAdapter(this.fragment);
        adapter.differ.submitList(arrayList);
        MainActivity mainActivity = this.fragment.getMainActivity();
        mainActivity.hidePleaseWait(false);
        MyImagesFragment myImagesFragment = this.fragment;
        if (arrayList.size() == 0) {
            MyImagesBinding binding = myImagesFragment.binding;
            Intrinsics.checkNotNull(binding);
            TextView textView = binding.noItemsMessage;
            Intrinsics.checkNotNullExpressionValue(textView, "binding.noItemsMessage");
            AppUtils.show(textView);
            // The empty message depends on search: with search visible it reports no results,
            // otherwise no images yet.
            int i = myImagesFragment.getMainActivity().isSearchVisible() ? R.string.no_results_found : R.string.no_images_yet;
            MyImagesBinding binding2 = myImagesFragment.binding;
            Intrinsics.checkNotNull(binding2);
            binding2.noItemsMessage.setText(i);
        } else {
            MyImagesBinding binding3 = myImagesFragment.binding;
            Intrinsics.checkNotNull(binding3);
            TextView textView2 = binding3.noItemsMessage;
            Intrinsics.checkNotNullExpressionValue(textView2, "binding.noItemsMessage");
            AppUtils.hide(textView2);
        }
        // Called with 0 on every update, whatever the list held.
        this.fragment.updateActionsForSelection(0);
    }
}
