/*
 * Forwards each change notification to the BooleanCallback, passing the selfChange flag unchanged.
 */
package app.media;

import android.database.ContentObserver;
import android.os.Handler;

public final class ContentChangeObserver extends ContentObserver {
    public final BooleanCallback callback;

    public ContentChangeObserver(BooleanCallback callback, Handler handler) {
        super(handler);
        this.callback = callback;
    }

    public void onChange(boolean selfChange) {
        callback.onResult(selfChange);
    }
}
