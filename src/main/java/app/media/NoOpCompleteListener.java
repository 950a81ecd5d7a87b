/*
 * Supplies one shared listener for Void tasks that checks the task is non-null and otherwise
 * ignores its outcome, success or failure.
 */
package app.media;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import kotlin.jvm.internal.Intrinsics;

public final class NoOpCompleteListener<ResultT> implements OnCompleteListener<Void> {

  public static final NoOpCompleteListener INSTANCE = new NoOpCompleteListener();

  @Override
  public final void onComplete(final Task<Void> task) {
    Intrinsics.checkNotNullParameter(task, "it");
  }
}
