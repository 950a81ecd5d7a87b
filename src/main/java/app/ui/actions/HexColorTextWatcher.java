/*
 * Parses the hex input as the user types and, when the text is valid, pushes the color into the
 * picker and the current selection. Only onTextChanged does any work, and only while the color
 * picker is not sliding. Accepted text has 3, 4, 6 or 8 hex digits with alpha first; any other
 * text switches the input to the inactive background and leaves the color alone.
 */
package app.ui.actions;

import android.text.Editable;
import android.text.TextWatcher;

import app.layouts.MainBinding;
import app.util.AppUtils;
import app.util.strings.StringUtils;
import com.pellania.lannotra.R;
import com.pellania.lannotra.fragments.MainFragment;

import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;

public final class HexColorTextWatcher implements TextWatcher {
    public final MainFragment fragment;

    public HexColorTextWatcher(MainFragment mainFragment) {
        this.fragment = mainFragment;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        MainBinding binding = this.fragment.binding;
        Intrinsics.checkNotNull(binding);
        // While the picker is sliding, text changes are ignored entirely, including the background
        // state.
        if (!binding.colorPicker.getSliding()) {
            String text = String.valueOf(s);
            // The pattern is anchored, so a leading '#', spaces, or other lengths such as 5 or 7
            // digits fail and take the inactive branch.
            if (Pattern.compile("^([A-Fa-f0-9]{8}|[A-Fa-f0-9]{6}|[A-Fa-f0-9]{4}|[A-Fa-f0-9]{3})$").matcher(text).matches()) {
                int color;
                int length = text.length();
                // short forms double every digit; forms without alpha get "ff"
                if (length != 3) {
                    // Four digits include alpha: 8f0a becomes 88ff00aa.
                    if (length == 4) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(StringUtils.concatTwo(String.valueOf(text.charAt(0)), String.valueOf(text.charAt(0))));
                        sb.append(StringUtils.concatTwo(String.valueOf(text.charAt(1)), String.valueOf(text.charAt(1))));
                        sb.append(StringUtils.concatTwo(String.valueOf(text.charAt(2)), String.valueOf(text.charAt(2))));
                        sb.append(StringUtils.concatTwo(String.valueOf(text.charAt(3)), String.valueOf(text.charAt(3))));
                        color = AppUtils.parseHexColor(sb.toString());
                    } else if (length != 6) {
                        color = AppUtils.parseHexColor(text);
                    } else {
                        // Six digits get full alpha: 336699 becomes ff336699.
                        color = AppUtils.parseHexColor("ff" + text);
                    }
                } else {
                    // Three digits: f0a becomes ffff00aa, fully opaque.
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(StringUtils.concatTwo("ff", StringUtils.concatTwo(String.valueOf(text.charAt(0)), String.valueOf(text.charAt(0)))));
                    sb2.append(StringUtils.concatTwo(String.valueOf(text.charAt(1)), String.valueOf(text.charAt(1))));
                    sb2.append(StringUtils.concatTwo(String.valueOf(text.charAt(2)), String.valueOf(text.charAt(2))));
                    color = AppUtils.parseHexColor(sb2.toString());
                }
                MainBinding binding2 = this.fragment.binding;
                Intrinsics.checkNotNull(binding2);
                // The picker gets the color first; the selection is then updated using the
                // picker's current purpose and gradient flag.
                binding2.colorPicker.applyColor(color, true);
                this.fragment.updateGrayPaletteIcon();
                MainFragment mainFragment = this.fragment;
                MainBinding binding3 = mainFragment.binding;
                Intrinsics.checkNotNull(binding3);
                int purpose = binding3.colorPicker.getPurpose();
                MainBinding binding4 = this.fragment.binding;
                Intrinsics.checkNotNull(binding4);
                mainFragment.applyToSelection(purpose, color, binding4.colorPicker.gradient);
                MainBinding binding5 = this.fragment.binding;
                Intrinsics.checkNotNull(binding5);
                // The active background marks the text as accepted.
                binding5.hexInput.setBackgroundResource(R.drawable.selector_active_square);
            } else {
                MainBinding binding6 = this.fragment.binding;
                Intrinsics.checkNotNull(binding6);
                binding6.hexInput.setBackgroundResource(R.drawable.selector_inactive_square);
            }
        }
    }
}
