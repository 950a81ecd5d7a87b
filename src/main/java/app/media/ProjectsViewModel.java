/*
 * Loads project rows from the Room database on the IO dispatcher and publishes them through the
 * projects LiveData. loadProjectsInfo starts one LoadProjectsCoroutine in the view model's scope,
 * so the work is cancelled when the view model is cleared. The coroutine reads searchQuery when it
 * runs: empty means top-level projects, and anything else means a title search across all levels.
 * Each call starts its own load, and the value posted last is the one observers end with.
 */
package app.media;

import android.app.Application;
import android.database.Cursor;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.project.db.ProjectDaoImpl;
import app.project.db.ProjectEntity;

import com.pellania.lannotra.db.AppDb;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class ProjectsViewModel extends AndroidViewModel {
    public MutableLiveData<List<ProjectEntity>> projects;
    /**
     * Must not be null, since the load calls length() on it; empty selects the top-level listing.
     */
    public String searchQuery = "";

    public ProjectsViewModel(Application application) {
        super(application);
    }
    public final void loadProjectsInfo() {
        // Dispatchers.IO is used because the queries below block on the database.
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), Dispatchers.getIO(), CoroutineStart.DEFAULT, new LoadProjectsCoroutine(null));
    }

    // Loads the top-level projects, or those whose title matches the search query, and posts them to projects
    public final class LoadProjectsCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
        @Override
        public final Object invoke(CoroutineScope scope, Continuation<? super Unit> completion) {
            // invoke builds a new coroutine instance and runs its body at once.
            return new LoadProjectsCoroutine(completion).invokeSuspend(Unit.INSTANCE);
        }
        @Override
        public final Object invokeSuspend(Object result) {
            Application application = getApplication();
            AppDb current = AppDb.instance;
            // Builds the shared database when it is missing or has been closed. The check is
            // repeated under the lock, so two loads build it once.
            if (current == null || !current.isOpen()) {
                AppDb.open(application);
            }
            // Read again after the open so that a freshly built instance is used.
            AppDb appDb = AppDb.instance;
            ArrayList<ProjectEntity> list;
            if (searchQuery.length() == 0) {
                ProjectDaoImpl dao = (ProjectDaoImpl) appDb.projectDao();
                // Top-level listing: rows whose parent_project_id equals the bound value, highest
                // ranking first, ties broken by higher id.
                RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select id, bg_color, parent_project_id, folder_level, size, date, title, thumb_name, bg_image_path from project where parent_project_id=? order by ranking DESC, id DESC",
                        1);
                // Binds 0 to the single placeholder, so only projects with parent id 0 are
                // returned.
                query.bindLong(1, 0);
                // Room's guard against running this blocking query on a thread inside a suspending
                // transaction.
                dao.__db.assertNotSuspendingTransaction();
                Cursor cursor = DBUtil.query(dao.__db, query, false, null);
                try {
                    // Each lookup throws if the column is missing from the result, and the finally
                    // block still closes the cursor.
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int bgColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bg_color");
                    int parentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "parent_project_id");
                    int folderLevelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "folder_level");
                    int sizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "size");
                    int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date");
                    int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                    int thumbNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumb_name");
                    int bgImagePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bg_image_path");
                    // The list is sized to the row count, so it does not grow while it fills.
                    list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        ProjectEntity project = new ProjectEntity();
                        project.id = cursor.getInt(idIndex);
                        project.bgColor = cursor.getInt(bgColorIndex);
                        // parent_project_id, folder_level and date are read but not kept
                        cursor.getInt(parentIndex);
                        cursor.getInt(folderLevelIndex);
                        project.size = cursor.getLong(sizeIndex);
                        cursor.getLong(dateIndex);
                        project.title = cursor.getString(titleIndex);
                        project.thumbName = cursor.getString(thumbNameIndex);
                        project.bgImagePath = cursor.getString(bgImagePathIndex);
                        list.add(project);
                    }
                } finally {
                    // The cursor is closed and the pooled query released even when a read throws,
                    // so neither leaks.
                    cursor.close();
                    query.release();
                }
            } else {
                // Wraps the query in % wildcards so it matches anywhere in the title; for example,
                // "cat" becomes "%cat%" and matches "Concatenate". SQLite's LIKE ignores ASCII
                // case, and any % or _ the user types also acts as a wildcard.
                String pattern = "%" + searchQuery + "%";
                ProjectDaoImpl dao = (ProjectDaoImpl) appDb.projectDao();
                // The search has no parent filter, so matches come from every folder level,
                // ordered by ranking only.
                RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select id, bg_color, parent_project_id, folder_level, size, date, title, thumb_name, bg_image_path from project where title like ? order by ranking DESC",
                        1);
                if (pattern == null) {
                    query.bindNull(1);
                } else {
                    query.bindString(1, pattern);
                }
                dao.__db.assertNotSuspendingTransaction();
                Cursor cursor = DBUtil.query(dao.__db, query, false, null);
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int bgColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bg_color");
                    int parentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "parent_project_id");
                    int folderLevelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "folder_level");
                    int sizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "size");
                    int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date");
                    int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                    int thumbNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumb_name");
                    int bgImagePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bg_image_path");
                    list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        ProjectEntity project = new ProjectEntity();
                        project.id = cursor.getInt(idIndex);
                        project.bgColor = cursor.getInt(bgColorIndex);
                        // parent_project_id, folder_level and date are read but not kept
                        cursor.getInt(parentIndex);
                        cursor.getInt(folderLevelIndex);
                        project.size = cursor.getLong(sizeIndex);
                        cursor.getLong(dateIndex);
                        project.title = cursor.getString(titleIndex);
                        project.thumbName = cursor.getString(thumbNameIndex);
                        project.bgImagePath = cursor.getString(bgImagePathIndex);
                        list.add(project);
                    }
                } finally {
                    cursor.close();
                    query.release();
                }
            }

            // postValue hands the list to the main thread because this runs on an IO thread; an
            // empty result still posts an empty list.
            projects.postValue(list);
            return Unit.INSTANCE;
        }

        public LoadProjectsCoroutine(Continuation completion) {
            super(2, completion);
        }

        @Override
        public final Continuation<Unit> create(Object value, Continuation<?> completion) {
            return (Continuation<Unit>) (Continuation) new LoadProjectsCoroutine(completion);
        }
    }
}
