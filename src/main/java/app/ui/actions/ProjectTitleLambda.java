/*
 * Receives a new project title, sets it on the captured project record and starts the rename as a
 * coroutine in the fragment's lifecycle scope while a please-wait indicator shows. The fragment,
 * record and list position captured at construction travel to renameProject through this object,
 * which is passed in as its first argument.
 */
package app.ui.actions;

import androidx.lifecycle.LifecycleOwnerKt;

import app.project.db.ProjectEntity;
import com.pellania.lannotra.MainActivity;
import com.pellania.lannotra.fragments.MyProjectsFragment;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ProjectTitleLambda extends Lambda<Unit> implements Function1<String, Unit> {
    public final MyProjectsFragment fragment;
    public final ProjectEntity projectRecord;
    public final int position;

    public ProjectTitleLambda(MyProjectsFragment myProjectsFragment, ProjectEntity projectEntity, int position) {
        super(1);
        this.fragment = myProjectsFragment;
        this.projectRecord = projectEntity;
        this.position = position;
    }

    @Override
    public Unit invoke(String title) {
        Intrinsics.checkNotNullParameter(title, "title");
        // The title is changed on the in-memory record before the loading indicator appears and
        // renameProject is started.
        this.projectRecord.title = title;
        this.fragment.getMainActivity().showPleaseWait(null, null);
        // In the fragment's lifecycle scope the coroutine is cancelled when the fragment is
        // destroyed. CoroutineStart.DEFAULT schedules it at once, and invoke returns without
        // waiting for it.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this.fragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> RenameProjectCoroutineKt.renameProject(this, title, continuation));
        return Unit.INSTANCE;
    }
}
