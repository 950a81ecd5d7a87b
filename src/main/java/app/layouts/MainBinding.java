package app.layouts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pellania.lannotra.R;
import com.pellania.lannotra.vac.RenderView;
import com.pellania.lannotra.views.ColorPicker;
import com.pellania.lannotra.views.PreviewBall;
import com.pellania.lannotra.views.Ruler;

public final class MainBinding {

    private final ConstraintLayout rootView;

    public final Button applyButton;

    public final Button resetButton;

    public final ImageButton changeFgColor;

    public final ColorPicker colorPicker;

    public final ImageButton redoButton;

    public final LinearLayout toolRow;

    public final ImageButton brushButton;

    public final ImageButton eraserButton;

    public final ImageButton fillButton;

    public final LinearLayout sizeRow;

    public final FloatingActionButton fabAddImage;

    public final ConstraintLayout gradientCont;

    public final TextView sizeLabel;

    public final EditText hexInput;

    public final ConstraintLayout optionsLayout;

    public final PreviewBall previewBall;

    public final RadioGroup modeGroup;

    public final RecyclerView layersList;

    public final RenderView renderView;

    public final Ruler ruler;

    public final SeekBar opacitySeek;

    public final ImageButton flipButton;

    public final CheckBox lockCheck;

    public final ConstraintLayout bottomBar;

    public final ImageButton rotateButton;

    public final SeekBar sizeSeek;

    public final ImageButton moveButton;

    public final EditText topInputText;

    public final ConstraintLayout footer;

    public MainBinding(ConstraintLayout rootView, Button applyButton, Button resetButton, ImageButton undoButton, ColorPicker colorPicker, ImageButton redoButton, LinearLayout toolRow, ImageButton brushButton, ImageButton eraserButton, ImageButton fillButton, LinearLayout sizeRow, FloatingActionButton fab, ConstraintLayout panelLayout, TextView sizeLabel, EditText sizeInput, ConstraintLayout optionsLayout, PreviewBall previewBall, RadioGroup modeGroup, RadioButton eraseRadio, RadioButton fillColorRadio, RadioButton recolorRadio, RecyclerView layersList, RenderView renderView, Ruler ruler, SeekBar opacitySeek, ImageButton flipButton, CheckBox lockCheck, ConstraintLayout bottomBar, ImageButton rotateButton, SeekBar sizeSeek, ImageButton moveButton, EditText textInput, ConstraintLayout footer) {
        this.rootView = rootView;
        this.applyButton = applyButton;
        this.resetButton = resetButton;
        this.changeFgColor = undoButton;
        this.colorPicker = colorPicker;
        this.redoButton = redoButton;
        this.toolRow = toolRow;
        this.brushButton = brushButton;
        this.eraserButton = eraserButton;
        this.fillButton = fillButton;
        this.sizeRow = sizeRow;
        this.fabAddImage = fab;
        this.gradientCont = panelLayout;
        this.sizeLabel = sizeLabel;
        this.hexInput = sizeInput;
        this.optionsLayout = optionsLayout;
        this.previewBall = previewBall;
        this.modeGroup = modeGroup;
        this.layersList = layersList;
        this.renderView = renderView;
        this.ruler = ruler;
        this.opacitySeek = opacitySeek;
        this.flipButton = flipButton;
        this.lockCheck = lockCheck;
        this.bottomBar = bottomBar;
        this.rotateButton = rotateButton;
        this.sizeSeek = sizeSeek;
        this.moveButton = moveButton;
        this.topInputText = textInput;
        this.footer = footer;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static MainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fr_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MainBinding bind(View rootView) {
        return new MainBinding((ConstraintLayout) rootView, find(rootView, R.id.btn_edit_ok), find(rootView, R.id.btn_edit_cancel),
                find(rootView, R.id.change_fg_color), find(rootView, R.id.color_picker), find(rootView, R.id.color_picker_cancel),
                find(rootView, R.id.color_picker_cont), find(rootView, R.id.color_picker_gradient), find(rootView, R.id.color_picker_ok),
                find(rootView, R.id.color_picker_swap_bars), find(rootView, R.id.edit_buttons), find(rootView, R.id.fab_add_image),
                find(rootView, R.id.gradient_cont), find(rootView, R.id.hex_label), find(rootView, R.id.hex_input),
                (ConstraintLayout) rootView, find(rootView, R.id.preview_ball), find(rootView, R.id.radio_group),
                find(rootView, R.id.radio_linear), find(rootView, R.id.radio_radial), find(rootView, R.id.radio_sweep),
                find(rootView, R.id.recycler_gradient), find(rootView, R.id.render_view), find(rootView, R.id.ruler),
                find(rootView, R.id.stroke_blur_slider), find(rootView, R.id.stroke_width_cancel), find(rootView, R.id.stroke_width_circle),
                find(rootView, R.id.stroke_width_cont), find(rootView, R.id.stroke_width_ok), find(rootView, R.id.stroke_width_slider),
                find(rootView, R.id.text_font), find(rootView, R.id.top_input_text), find(rootView, R.id.tutorial_cont));
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }
        return view;
    }

}
