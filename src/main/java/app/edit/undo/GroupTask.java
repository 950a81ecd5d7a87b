/*
 * Bundles several actions into one undo step and passes no path of its own to the base class. redo
 * and release go through the tasks in array order, while undo goes backwards so each step is
 * reversed after the ones that followed it. An empty array makes all three methods do nothing.
 */
package app.edit.undo;

public final class GroupTask extends PathAction {
    public final PathAction[] tasks;

    public GroupTask(PathAction[] tasks) {
        super(null);
        this.tasks = tasks;
    }

    @Override
    public void redo() {
        PathAction[] tasks = this.tasks;
        assert tasks != null;
        int i = 0;

        for(int length = tasks.length; i < length; ++i) {
            PathAction task = tasks[i];
            task.redo();
        }

    }

    @Override
    public void release() {
        PathAction[] tasks = this.tasks;
        assert tasks != null;
        int i = 0;

        for(int length = tasks.length; i < length; ++i) {
            PathAction task = tasks[i];
            task.release();
        }

    }

    @Override
    public void undo() {
        // Undo in the reverse order of redo
        int i = this.tasks.length - 1;
        if (i >= 0) {
            do {
                this.tasks[i].undo();
            } while (--i >= 0);
        }

    }
}
