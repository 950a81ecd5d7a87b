/*
 * Shows a two-option dialog, background or clipping, and starts the matching intent-processing
 * coroutine for the choice. invokeSuspend fills the dialog, attaches a selector callback and shows
 * it; the coroutine then ends at once and all further work runs when the user picks. Both loaders
 * receive this task, which carries the activity and the intent. Each loader is launched with
 * launchWhenStarted, so it waits until the activity is at least started.
 */
package app.media;

import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;

import app.util.AppUtils;
import app.ui.actions.TwoOptionsDialog;

import com.pellania.lannotra.MainActivity;
import com.pellania.lannotra.R;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.CoroutineScope;

public final class ProcessImageIntentTask extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final MainActivity activity;
    public final Intent intent;
    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> completion) {
        return new ProcessImageIntentTask(this.activity, this.intent, completion).invokeSuspend(Unit.INSTANCE);
    }
    @Override
    public final Object invokeSuspend(Object result) {
        TwoOptionsDialog dialog = new TwoOptionsDialog();
        // optionValues holds one triple per option, an id, a label string and an icon, and the
        // callback below compares the picked value against the first triple's id.
        int[] optionValues = dialog.optionValues;
        optionValues[0] = R.id.bg_image;
        optionValues[1] = R.string.background;
        optionValues[2] = R.drawable.ic_bg_image_24dp;
        optionValues[3] = R.id.action_add_clipping;
        optionValues[4] = R.string.clipping;
        optionValues[5] = R.drawable.ic_clipping_24dp;
        // A cancelled dialog never calls the selector, so nothing is loaded.
        dialog.setCancelable(true);

        // Handles the chosen option: background image, or a clipping when no image is open
        class BgImageOrClipSelector extends Lambda<Unit> implements Function1<Integer, Unit> {
                    @Override
                    public Unit invoke(Integer option) {
                        if (option == R.id.bg_image) {
                            MainActivity activity = ProcessImageIntentTask.this.activity;
                            // The flag is set before launching, so it is already true when the
                            // background loader runs.
                            activity.pickingBackground = true;
                            activity.showPleaseWait(null, null);
                            // The wait screen is shown first and the loader is queued on the
                            // activity's lifecycle scope, so it is dropped if that scope ends.
                            LifecycleOwnerKt.getLifecycleScope(ProcessImageIntentTask.this.activity).launchWhenStarted((scope, continuation) -> new ProcImageIntentAsBackground().run(ProcessImageIntentTask.this, continuation));
                        } else {
                            // Any option other than the background id, not only the clipping id,
                            // takes this branch.
                            MainActivity activity = ProcessImageIntentTask.this.activity;
                            // A clipping is refused while a base image is open: the user is told
                            // to discard it first, and no wait screen or loader is started.
                            if (activity.baseImage != null) {
                                String message = activity.getString(R.string.discard_image_first);
                                Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
                                // The toast sits 56dp below the top edge.
                                toast.setGravity(Gravity.TOP, 0, AppUtils.dpToPx(56, activity));
                                toast.show();
                            } else {
                                activity.showPleaseWait(null, null);
                                LifecycleOwnerKt.getLifecycleScope(ProcessImageIntentTask.this.activity).launchWhenStarted((scope, continuation) -> new ProcImageIntentAsClipping().run(ProcessImageIntentTask.this, continuation));
                            }
                        }

                        return Unit.INSTANCE;
                    }

                    BgImageOrClipSelector() {
                        super(1);
                    }
        }
        dialog.optionCallback = new BgImageOrClipSelector();
        dialog.show(this.activity.getSupportFragmentManager(), "BgImageOrClipping");
        return Unit.INSTANCE;
    }

    public ProcessImageIntentTask(MainActivity activity, Intent intent, Continuation completion) {
        super(2, completion);
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        return (Continuation<Unit>) (Continuation) new ProcessImageIntentTask(this.activity, this.intent, completion);
    }
}
