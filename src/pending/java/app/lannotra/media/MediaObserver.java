package app.lannotra.media;

import android.database.ContentObserver;
import android.os.Handler;
import m.j.a.b;

public final class MediaObserver extends ContentObserver {

    public final b<Boolean, m.e> callback;

    public MediaObserver(b<Boolean, m.e> callback, Handler handler) {
        super(handler);

        this.callback = callback;
    }

    @Override
    public void onChange(boolean selfChange) {
        // Every change is forwarded, including ones this app caused; selfChange lets the callback
        // tell them apart.
        callback.f(selfChange);
    }
}
