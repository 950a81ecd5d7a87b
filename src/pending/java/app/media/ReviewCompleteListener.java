package app.media;

import android.app.Activity;
import android.content.Intent;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewInfo;

import java.util.concurrent.Executor;

import kotlin.jvm.internal.Intrinsics;

/**
 * Launches the review flow from the rater's activity once the review info task completes.
 */
public final class ReviewCompleteListener<ResultT> implements d.d.b.c.a.g.a<ReviewInfo> {

  public final AppRater rater;
  public final d.d.b.c.a.e.c reviewManager;

  // Once the review info is available, launches the in-app review flow
  @Override
  public final void a(final d.d.b.c.a.g.r<ReviewInfo> req) {
    Intrinsics.checkNotNullParameter(req, "task");
    // When req.e() is false, nothing is launched and no error is reported.
    if (req.e()) {
      ReviewInfo reviewInfo = (ReviewInfo) req.d();
      d.d.b.c.a.e.c reviewManager = this.reviewManager;
      Activity activity = this.rater.activity;
      Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
      intent.putExtra("confirmation_intent", reviewInfo.b());
      intent.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
      d.d.b.c.a.g.n completionSource = new d.d.b.c.a.g.n<>();
      intent.putExtra("result_receiver", new d.d.b.c.a.e.b(reviewManager.b, completionSource));
      activity.startActivity(intent);
      // The flow's task is only given NoOpCompleteListener, so its outcome is never observed here.
      d.d.b.c.a.g.r flowTask = completionSource.a;
      NoOpCompleteListener noOpCompleteListener = NoOpCompleteListener.INSTANCE;
      Executor executor = d.d.b.c.a.g.e.a;
      flowTask.b.a(new d.d.b.c.a.g.g<>(executor, noOpCompleteListener));
      flowTask.c();
    }
  }

  public ReviewCompleteListener(final AppRater rater, final d.d.b.c.a.e.c reviewManager) {
    this.rater = rater;
    this.reviewManager = reviewManager;
  }
}
