package app.ui.actions;

import app.data.ProjectEntity;
import com.pellania.lannotra.MainActivity;
import com.pellania.lannotra.fragments.MyProjectsFragment;

import m.j.b.d_2;

public final class ProjectTitleLambda extends m.j.b.e implements m.j.a.b<String, m.e> {
    public final MyProjectsFragment fragment;
    public final ProjectEntity projectRecord;
    public final int position;

    public ProjectTitleLambda(MyProjectsFragment myProjectsFragment, ProjectEntity projectEntity, int i) {
        super(1);
        this.fragment = myProjectsFragment;
        this.projectRecord = projectEntity;
        this.position = i;
    }

    @Override
    public m.e f(String str) {
        String str2 = str;
        d_2.e(str2, "title");
        // The title is changed on the in-memory record before the loading indicator appears and
        // ProjectRenameLambda is started.
        this.projectRecord.title = str2;
        MainActivity.showLoading$default(this.fragment.getMainActivity(), null, null, 3);
        d.d.b.b.a.h0(l.p.q.a(this.fragment), null, null, new ProjectRenameLambda(this, str2, null), 3, null);
        return m.e.a;
    }
}
