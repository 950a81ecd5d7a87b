package app.media;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

import kotlin.jvm.internal.Intrinsics;

/**
 * Launches the review flow from the rater's activity once the review info task completes.
 */
public final class ReviewCompleteListener<ResultT> implements OnCompleteListener<ReviewInfo> {

  public final AppRater rater;
  public final ReviewManager reviewManager;

  // Once the review info is available, launches the in-app review flow
  @Override
  public final void onComplete(final Task<ReviewInfo> task) {
    Intrinsics.checkNotNullParameter(task, "task");
    // When task.isSuccessful() is false, nothing is launched and no error is reported.
    if (task.isSuccessful()) {
      ReviewInfo reviewInfo = task.getResult();
      Activity activity = this.rater.activity;
      // The flow's task is only given NoOpCompleteListener, so its outcome is never observed here.
      Task<Void> flowTask = reviewManager.launchReviewFlow(activity, reviewInfo);
      flowTask.addOnCompleteListener(NoOpCompleteListener.INSTANCE);
    }
  }

  public ReviewCompleteListener(final AppRater rater, final ReviewManager reviewManager) {
    this.rater = rater;
    this.reviewManager = reviewManager;
  }
}
