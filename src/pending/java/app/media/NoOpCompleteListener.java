package app.media;

import kotlin.jvm.internal.Intrinsics;

/**
 * Ignores the finished task. Only the non-null check can throw.
 */
public final class NoOpCompleteListener<ResultT> implements d.d.b.c.a.g.a<Void> {

  public static final NoOpCompleteListener INSTANCE = new NoOpCompleteListener();

  @Override
  public final void a(final d.d.b.c.a.g.r<Void> task) {
    Intrinsics.checkNotNullParameter(task, "it");
  }
}
