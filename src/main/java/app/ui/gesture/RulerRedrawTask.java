/*
 * Runnable that calls updateScrollBounds on the given Ruler when run, so that the call can be
 * posted to happen later.
 */
package app.ui.gesture;

import com.pellania.lannotra.views.Ruler;

public final class RulerRedrawTask implements Runnable {
    public final Ruler ruler;

    public RulerRedrawTask(Ruler ruler) {
        this.ruler = ruler;
    }

    @Override
    public final void run() {
        this.ruler.updateScrollBounds();
    }
}
