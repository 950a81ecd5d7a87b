/*
 * Loads four vector drawables from the activity's resources, turns each into a bitmap and stores
 * them in MainActivity's static fields rotatorBmp, moveBmp, resizeBmp and cropBmp. As a coroutine
 * body it is started through create or invoke, and both make a fresh instance bound to the same
 * activity before invokeSuspend runs. invokeSuspend has no suspension point, so it finishes in one
 * pass and returns Unit.
 */
package app.media;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.pellania.lannotra.MainActivity;
import com.pellania.lannotra.R;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class GlobalBitmapsLoader extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final MainActivity activity;
    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> completion) {
        // invoke runs the body at once on the new instance rather than waiting to be resumed.
        return new GlobalBitmapsLoader(this.activity, completion).invokeSuspend(Unit.INSTANCE);
    }
    @Override
    public final Object invokeSuspend(Object result) {
        Resources res = this.activity.getResources();
        Drawable rotator = ImageUtils.INSTANCE.loadDrawable(res, R.drawable.ic_rotator_16dp);
        res = this.activity.getResources();
        Drawable move = ImageUtils.INSTANCE.loadDrawable(res, R.drawable.ic_move_16dp);
        res = this.activity.getResources();
        Drawable resize = ImageUtils.INSTANCE.loadDrawable(res, R.drawable.ic_rational_resize_16dp);
        res = this.activity.getResources();
        Drawable crop = ImageUtils.INSTANCE.loadDrawable(res, R.drawable.ic_cutter_80dp);
        // All four drawables are loaded before any static field is assigned, so if one load
        // throws, none of the stored bitmaps is replaced.
        MainActivity.rotatorBmp = ImageUtils.INSTANCE.toBitmap(rotator);
        MainActivity.moveBmp = ImageUtils.INSTANCE.toBitmap(move);
        MainActivity.resizeBmp = ImageUtils.INSTANCE.toBitmap(resize);
        MainActivity.cropBmp = ImageUtils.INSTANCE.toBitmap(crop);
        return Unit.INSTANCE;
    }
    public GlobalBitmapsLoader(MainActivity activity, Continuation completion) {
        super(2, completion);
        this.activity = activity;
    }
    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        return (Continuation<Unit>) (Continuation) new GlobalBitmapsLoader(this.activity, completion);
    }
}
