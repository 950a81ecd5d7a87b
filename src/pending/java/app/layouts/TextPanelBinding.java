package app.layouts;

import android.widget.ScrollView;
import android.widget.TextView;

public final class TextPanelBinding {

    public final TextView titleView;

    public final ScrollView scrollView;

    public final TextView bodyView;

    public final TextView footerView;

    public TextPanelBinding(ScrollView rootView, TextView titleView, ScrollView scrollView, TextView bodyView, TextView footerView) {
        this.titleView = titleView;
        this.scrollView = scrollView;
        this.bodyView = bodyView;
        this.footerView = footerView;
    }

}
