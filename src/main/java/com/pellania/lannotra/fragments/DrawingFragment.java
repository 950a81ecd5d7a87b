/*
 * Shows the drawing screen. onCreateView inflates the layout and wraps the continue button, share
 * button and preview image in a ToolbarBinding; if a view is not found it throws a
 * NullPointerException that names the first one missing. onViewCreated then makes this fragment
 * the main activity's active editor and sets the title from the stored "lcit" preference. It also
 * loads the preview stored under "lcdu" through Glide and attaches one click listener to all three
 * views. The binding exists only from onCreateView to onDestroyView, and onViewCreated relies on
 * it already being set. While resumePending is true, each onResume sends the activity back to its
 * home screen.
 */
package com.pellania.lannotra.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui.actions.BaseFragment;
import app.ui.actions.DrawingClickListener;
import app.layouts.ToolbarBinding;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;

import app.util.AppUtils;

public final class DrawingFragment extends BaseFragment {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null outside the view's lifetime;
     * onViewCreated dereferences it without a check.
     */
    public ToolbarBinding binding;
    /**
     * Read only in onResume; while it is true, every resume calls relaunchAtHome.
     */
    public boolean resumePending;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(com.pellania.lannotra.R.layout.fr_drawing, container, false);
        // id always holds the id last looked up, so the exception below names the view that was
        // missing.
        int id = com.pellania.lannotra.R.id.button_continue;
        Button buttonContinue = root.findViewById(id);
        if (buttonContinue != null) {
            id = com.pellania.lannotra.R.id.button_share;
            ImageButton buttonShare = root.findViewById(id);
            if (buttonShare != null) {
                id = com.pellania.lannotra.R.id.image_preview;
                ImageView imagePreview = root.findViewById(id);
                if (imagePreview != null) {
                    ConstraintLayout constraintLayout = (ConstraintLayout) root;
                    // The root is passed twice, as the binding's root and as mainLayout, and
                    // mainLayout is the view returned.
                    this.binding = new ToolbarBinding(constraintLayout, buttonContinue, buttonShare, imagePreview, constraintLayout);
                    return this.binding.mainLayout;
                }
            }
        }
        String message = "Missing required view with ID: ";
        message = message.concat(root.getResources().getResourceName(id));
        throw new NullPointerException(message);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.resumePending) {
            getMainActivity().relaunchAtHome();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getMainActivity().activeEditor = this;
        getMainActivity().setBackVisible(false);
        resetActions();
        getMainActivity().refreshViews(false);

        Context mainContext = getMainActivity();
        String titleText = AppUtils.getPref(mainContext, "lcit", "");
        getMainActivity().setTitleText(titleText);

        Context mainContext2 = getMainActivity();
        // With no stored URI no image is loaded, and the preview keeps whatever the layout gives
        // it.
        String savedUri = AppUtils.getPref(mainContext2, "lcdu", null);
        if (savedUri != null) {
            Uri previewUri = Uri.parse(savedUri);
            // Cache key: the file's modification time for file URIs, the trailing id otherwise
            long id = 0L;
            RequestBuilder<Drawable> builder = Glide.with(this)
                    .load(previewUri);
            if (AppUtils.equalsIgnoreCase("file", previewUri.getScheme(), true)) {
                // The decoded path, so a name with a space or another escaped character is found.
                String path = previewUri.getPath();

                File file = new File(path);
                if (file.canRead()) {
                    id = file.lastModified();
                }
            } else {
                try {
                    String lastPathSegment = previewUri.getLastPathSegment();
                    // A null or non-numeric last segment throws, and the empty catch leaves id at
                    // 0; a URI ending in /42 gives 42.
                    id = Long.parseLong(lastPathSegment);
                } catch (Exception e) {
                }
            }

            // Glide mixes this signature into its cache key, so a file with a new modification
            // time is loaded again instead of taken from cache; id 0, from an unreadable file or a
            // failed parse, gives every such URI the same signature.
            ObjectKey key = new ObjectKey(Long.valueOf(id));
            RequestBuilder<Drawable> previewBuilder = builder.signature(key);
            previewBuilder.transition(DrawableTransitionOptions.withCrossFade());
            previewBuilder.into(this.binding.imagePreview);
        }

        // One listener instance handles clicks on all three views.
        final DrawingClickListener listener = new DrawingClickListener(this);
        this.binding.buttonContinue.setOnClickListener(listener);
        this.binding.buttonShare.setOnClickListener(listener);
        this.binding.imagePreview.setOnClickListener(listener);
    }

}
