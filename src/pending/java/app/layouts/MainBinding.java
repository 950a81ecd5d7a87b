package app.layouts;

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
import com.pellania.lannotra.vac.RenderView;
import com.pellania.lannotra.views.ColorPicker;
import com.pellania.lannotra.views.PreviewBall;
import com.pellania.lannotra.views.Ruler;

public final class MainBinding {

    public final Button applyButton;

    public final Button resetButton;

    public final ImageButton undoButton;

    public final ColorPicker colorPicker;

    public final ImageButton redoButton;

    public final LinearLayout toolRow;

    public final ImageButton brushButton;

    public final ImageButton eraserButton;

    public final ImageButton fillButton;

    public final LinearLayout sizeRow;

    public final FloatingActionButton fab;

    public final ConstraintLayout panelLayout;

    public final TextView sizeLabel;

    public final EditText sizeInput;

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

    public final EditText textInput;

    public final ConstraintLayout footer;

    public MainBinding(ConstraintLayout rootView, Button applyButton, Button resetButton, ImageButton undoButton, ColorPicker colorPicker, ImageButton redoButton, LinearLayout toolRow, ImageButton brushButton, ImageButton eraserButton, ImageButton fillButton, LinearLayout sizeRow, FloatingActionButton fab, ConstraintLayout panelLayout, TextView sizeLabel, EditText sizeInput, ConstraintLayout optionsLayout, PreviewBall previewBall, RadioGroup modeGroup, RadioButton eraseRadio, RadioButton fillColorRadio, RadioButton recolorRadio, RecyclerView layersList, RenderView renderView, Ruler ruler, SeekBar opacitySeek, ImageButton flipButton, CheckBox lockCheck, ConstraintLayout bottomBar, ImageButton rotateButton, SeekBar sizeSeek, ImageButton moveButton, EditText textInput, ConstraintLayout footer) {
        this.applyButton = applyButton;
        this.resetButton = resetButton;
        this.undoButton = undoButton;
        this.colorPicker = colorPicker;
        this.redoButton = redoButton;
        this.toolRow = toolRow;
        this.brushButton = brushButton;
        this.eraserButton = eraserButton;
        this.fillButton = fillButton;
        this.sizeRow = sizeRow;
        this.fab = fab;
        this.panelLayout = panelLayout;
        this.sizeLabel = sizeLabel;
        this.sizeInput = sizeInput;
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
        this.textInput = textInput;
        this.footer = footer;
    }

}
