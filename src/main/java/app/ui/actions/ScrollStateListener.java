package app.ui.actions;

import androidx.recyclerview.widget.RecyclerView;

import com.pellania.lannotra.fragments.MyImagesFragment;

import kotlin.jvm.internal.Intrinsics;

public final class ScrollStateListener extends RecyclerView.OnScrollListener {
    public final MyImagesFragment fragment;

    public ScrollStateListener(MyImagesFragment myImagesFragment) {
        super();
        this.fragment = myImagesFragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        // A refresh is pending while the list drags or settles. The idle state clears the flag.
        this.fragment.isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
    }
}
