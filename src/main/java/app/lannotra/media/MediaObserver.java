/*
 * Forwards every content-change notification, along with its selfChange flag, to a Kotlin
 * callback; the Handler given to the constructor decides which thread onChange runs on.
 */
package app.lannotra.media;

import android.database.ContentObserver;
import android.os.Handler;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MediaObserver extends ContentObserver {

    public final Function1<Boolean, Unit> callback;

    public MediaObserver(Function1<Boolean, Unit> callback, Handler handler) {
        super(handler);

        this.callback = callback;
    }

    @Override
    public void onChange(boolean selfChange) {
        callback.invoke(selfChange);
    }
}
