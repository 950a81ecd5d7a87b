/*
 * Value holder for one project's editing state: the project, background and foreground photo
 * paths, a trim shape string, and the clone mask flag and size. equals compares all seven fields
 * and hashCode mixes the same seven, so equal sessions hash alike. Every field except project can
 * be reassigned, which changes both results.
 */
package app.media;

import app.project.db.Project;

import kotlin.jvm.internal.Intrinsics;

public final class Session {
    public final Project project;
    public String bgPhotoPath;
    public String fgPhotoPath;
    public String trimShapeStr;
    public boolean hasCloneMask;
    public int cloneMaskWidth;
    public int cloneMaskHeight;

    public Session(Project project, String bgPhotoPath, String fgPhotoPath, String trimShapeStr, boolean hasCloneMask, int cloneMaskWidth, int cloneMaskHeight) {
        this.project = project;
        this.bgPhotoPath = bgPhotoPath;
        this.fgPhotoPath = fgPhotoPath;
        this.trimShapeStr = trimShapeStr;
        this.hasCloneMask = hasCloneMask;
        this.cloneMaskWidth = cloneMaskWidth;
        this.cloneMaskHeight = cloneMaskHeight;
    }

    /**
     * Reference equality is checked first; a null or non-Session argument always compares unequal.
     */
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Session) {
                Session session = (Session)other;
                if (Intrinsics.areEqual(this.project, session.project) && Intrinsics.areEqual(this.bgPhotoPath, session.bgPhotoPath) && Intrinsics.areEqual(this.fgPhotoPath, session.fgPhotoPath) && Intrinsics.areEqual(this.trimShapeStr, session.trimShapeStr) && this.hasCloneMask == session.hasCloneMask && this.cloneMaskWidth == session.cloneMaskWidth && this.cloneMaskHeight == session.cloneMaskHeight) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Folds the parts left to right, multiplying by 31 at each step: project, bgPhotoPath,
     * fgPhotoPath, trimShapeStr, hasCloneMask as 1 or 0, cloneMaskWidth, cloneMaskHeight, with
     * nulls counting as 0. Example: with only width 2 and height 3 set, the result is 2 * 31 + 3 =
     * 65.
     */
    public int hashCode() {
        Project project = this.project;
        int trimShapeHash = 0;
        int projectHash;
        if (project != null) {
            projectHash = project.hashCode();
        } else {
            projectHash = 0;
        }

        String text = this.bgPhotoPath;
        int bgPathHash;
        if (text != null) {
            bgPathHash = text.hashCode();
        } else {
            bgPathHash = 0;
        }

        text = this.fgPhotoPath;
        int fgPathHash;
        if (text != null) {
            fgPathHash = text.hashCode();
        } else {
            fgPathHash = 0;
        }

        text = this.trimShapeStr;
        if (text != null) {
            trimShapeHash = text.hashCode();
        }

        int cloneMaskFlag = this.hasCloneMask ? 1 : 0;

        return ((cloneMaskFlag + (((fgPathHash + (bgPathHash + projectHash * 31) * 31) * 31 + trimShapeHash) * 31)) * 31 + this.cloneMaskWidth) * 31 + this.cloneMaskHeight;
    }

    public String toString() {
        StringBuilder builder = (new StringBuilder()).append("Session(project=").append(this.project).append(", bgPhotoPath=").append(this.bgPhotoPath).append(", fgPhotoPath=").append(this.fgPhotoPath).append(", trimShapeStr=").append(this.trimShapeStr).append(", hasCloneMask=").append(this.hasCloneMask).append(", cloneMaskWidth=").append(this.cloneMaskWidth).append(", cloneMaskHeight=").append(this.cloneMaskHeight).append(")");
        return builder.toString();
    }
}
