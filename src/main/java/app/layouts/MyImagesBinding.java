/*
 * Binds the fr_my_images layout, whose ConstraintLayout root holds a no-items message and a
 * RecyclerView; inflate builds it, and bind checks both views before constructing the binding.
 */
package app.layouts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellania.lannotra.R;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public final class MyImagesBinding {

    public final ConstraintLayout mainLayout;

    public final TextView noItemsMessage;

    public final RecyclerView recyclerView;

    public MyImagesBinding(ConstraintLayout rootView, ConstraintLayout mainLayout, TextView noItemsMessage, RecyclerView recyclerView) {
        this.mainLayout = mainLayout;
        this.noItemsMessage = noItemsMessage;
        this.recyclerView = recyclerView;
    }

    public static MyImagesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fr_my_images, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MyImagesBinding bind(View rootView) {
        // id always holds the last id looked up, so the exception below names the missing view.
        // For example, if no_items_message is found but recycler_view is not, id is recycler_view
        // when the throw runs.
        int id = R.id.no_items_message;
        TextView noItemsMessage = rootView.findViewById(id);
        if (noItemsMessage != null) {
            id = R.id.recycler_view;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView != null) {
                // The root is passed as both rootView and mainLayout; a root that is not a
                // ConstraintLayout throws ClassCastException here.
                return new MyImagesBinding((ConstraintLayout) rootView, (ConstraintLayout) rootView, noItemsMessage, recyclerView);
            }
        }
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }

}
