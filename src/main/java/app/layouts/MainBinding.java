/*
 * Binds the views of the fr_main layout: a render view with a ruler, colour picker and gradient
 * controls, stroke width and blur sliders, a text input and edit buttons. inflate creates the
 * layout and hands it to bind. bind fetches each required view by id through find and passes them
 * to the constructor, which keeps them in final fields. A missing id stops binding with an
 * exception naming that id, so a half-built binding is never returned. The root view doubles as
 * mainLayout.
 */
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

    /**
     * Private root, exposed through getRoot; bind stores the same instance in mainLayout.
     */
    private final ConstraintLayout rootView;

    public final Button btnEditOk;

    public final Button btnEditCancel;

    public final ImageButton changeFgColor;

    public final ColorPicker colorPicker;

    public final ImageButton colorPickerCancel;

    public final LinearLayout colorPickerCont;

    public final ImageButton colorPickerGradient;

    public final ImageButton colorPickerOk;

    public final ImageButton colorPickerSwapBars;

    public final LinearLayout editButtons;

    public final FloatingActionButton fabAddImage;

    public final ConstraintLayout gradientCont;

    public final TextView hexLabel;

    public final EditText hexInput;

    public final ConstraintLayout mainLayout;

    public final PreviewBall previewBall;

    public final RadioGroup radioGroup;

    public final RecyclerView recyclerGradient;

    public final RenderView renderView;

    public final Ruler ruler;

    public final SeekBar strokeBlurSlider;

    public final ImageButton strokeWidthCancel;

    public final CheckBox strokeWidthCircle;

    public final ConstraintLayout strokeWidthCont;

    public final ImageButton strokeWidthOk;

    public final SeekBar strokeWidthSlider;

    public final ImageButton textFont;

    public final EditText topInputText;

    public final ConstraintLayout tutorialCont;

    /**
     * Arguments must follow this exact order. Many share a type, such as ImageButton,
     * ConstraintLayout or EditText, so a shifted argument still compiles; bind supplies them in
     * this order.
     */
    public MainBinding(ConstraintLayout rootView, Button btnEditOk, Button btnEditCancel, ImageButton changeFgColor, ColorPicker colorPicker, ImageButton colorPickerCancel, LinearLayout colorPickerCont, ImageButton colorPickerGradient, ImageButton colorPickerOk, ImageButton colorPickerSwapBars, LinearLayout editButtons, FloatingActionButton fabAddImage, ConstraintLayout gradientCont, TextView hexLabel, EditText hexInput, ConstraintLayout mainLayout, PreviewBall previewBall, RadioGroup radioGroup, RadioButton radioLinear, RadioButton radioRadial, RadioButton radioSweep, RecyclerView recyclerGradient, RenderView renderView, Ruler ruler, SeekBar strokeBlurSlider, ImageButton strokeWidthCancel, CheckBox strokeWidthCircle, ConstraintLayout strokeWidthCont, ImageButton strokeWidthOk, SeekBar strokeWidthSlider, ImageButton textFont, EditText topInputText, ConstraintLayout tutorialCont) {
        this.rootView = rootView;
        this.btnEditOk = btnEditOk;
        this.btnEditCancel = btnEditCancel;
        this.changeFgColor = changeFgColor;
        this.colorPicker = colorPicker;
        this.colorPickerCancel = colorPickerCancel;
        this.colorPickerCont = colorPickerCont;
        this.colorPickerGradient = colorPickerGradient;
        this.colorPickerOk = colorPickerOk;
        this.colorPickerSwapBars = colorPickerSwapBars;
        this.editButtons = editButtons;
        this.fabAddImage = fabAddImage;
        this.gradientCont = gradientCont;
        this.hexLabel = hexLabel;
        this.hexInput = hexInput;
        this.mainLayout = mainLayout;
        this.previewBall = previewBall;
        this.radioGroup = radioGroup;
        this.recyclerGradient = recyclerGradient;
        this.renderView = renderView;
        this.ruler = ruler;
        this.strokeBlurSlider = strokeBlurSlider;
        this.strokeWidthCancel = strokeWidthCancel;
        this.strokeWidthCircle = strokeWidthCircle;
        this.strokeWidthCont = strokeWidthCont;
        this.strokeWidthOk = strokeWidthOk;
        this.strokeWidthSlider = strokeWidthSlider;
        this.textFont = textFont;
        this.topInputText = topInputText;
        this.tutorialCont = tutorialCont;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with attachToRoot false, so a given parent only supplies layout params. When
     * attachToParent is true, the root is then added to parent by hand, which needs a non-null
     * parent or addView throws a NullPointerException.
     */
    public static MainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fr_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding runs after any addView, so the lookups search the inflated root either way; a
        // missing view still throws even though the root may already have been added to parent.
        return bind(root);
    }

    /**
     * Java evaluates the arguments left to right, so the first id absent from the hierarchy, in
     * this argument order, is the one named in the exception. The root is cast to ConstraintLayout
     * first, for rootView and again for mainLayout, so a root of another type throws
     * ClassCastException before any lookup.
     */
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

    /**
     * T is inferred from the constructor parameter that receives the result. A view found with the
     * wrong class therefore fails with ClassCastException at its call site in bind, while an
     * absent view throws NullPointerException here.
     */
    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            // getResourceName turns the numeric id into its full name of the form package:id/name,
            // so the message says which view the layout lacks.
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }
        return view;
    }

}
