/*
 * Binds the fr_help layout, a ScrollView holding a top header, an example-of-use text and a
 * privacy policy text. inflate builds the view tree, and bind checks the three TextViews in turn.
 * If one is missing, bind throws with that view's id name before any binding is constructed.
 */
package app.layouts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pellania.lannotra.R;

public final class TextPanelBinding {

    private final ScrollView rootView;

    public final TextView exampleOfUse;

    /**
     * Same instance as the private rootView, because bind passes the root for both.
     */
    public final ScrollView scrollView;

    public final TextView privacyPolicy;

    public final TextView topHeader;

    public TextPanelBinding(ScrollView rootView, TextView exampleOfUse, ScrollView scrollView, TextView privacyPolicy, TextView topHeader) {
        this.rootView = rootView;
        this.exampleOfUse = exampleOfUse;
        this.scrollView = scrollView;
        this.privacyPolicy = privacyPolicy;
        this.topHeader = topHeader;
    }

    public ScrollView getRoot() {
        return rootView;
    }

    public static TextPanelBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fr_help, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static TextPanelBinding bind(View rootView) {
        // Lookups run in a fixed order and stop at the first failure. With example_of_use present
        // but privacy_policy absent, id holds privacy_policy and top_header is never looked up.
        int id = R.id.example_of_use;
        TextView exampleOfUse = rootView.findViewById(id);
        if (exampleOfUse != null) {
            id = R.id.privacy_policy;
            TextView privacyPolicy = rootView.findViewById(id);
            if (privacyPolicy != null) {
                id = R.id.top_header;
                TextView topHeader = rootView.findViewById(id);
                if (topHeader != null) {
                    return new TextPanelBinding((ScrollView) rootView, exampleOfUse, (ScrollView) rootView, privacyPolicy, topHeader);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }

}
