/*
 * Undo and redo for a resize that flips a path across one axis of a rotated resize box. Both
 * directions run the same steps in applyResize. First they rotate the path by minus angle about
 * the centre of the current box so the box lines up with the axes. Then they mirror the path, and
 * its preview if it has one, across the box's vertical or horizontal centre line. Finally they
 * rotate back by angle, rebuild the path and call detach.
 */
package app.edit.undo;

import android.graphics.PointF;
import android.graphics.RectF;

import app.bezier.VectorPath;

import app.util.AppUtils;

public final class ResizeRectTask extends PathAction {
    public final RectF currResizerRect;
    public final RectF iniResizerRect;
    public final float angle;
    public final boolean horizontal;

    public ResizeRectTask(VectorPath vectorPath, RectF currResizerRectF, RectF iniResizerRectF, float angle, boolean horizontal) {
        super(vectorPath);
        this.currResizerRect = currResizerRectF;
        this.iniResizerRect = iniResizerRectF;
        this.angle = angle;
        this.horizontal = horizontal;
    }

    @Override
    public void redo() {
        this.applyResize();
    }

    @Override
    public void undo() {
        this.applyResize();
    }

    public final void applyResize() {
        // One pivot is used for both rotations, so the path ends up at the same angle it started
        // at.
        PointF center = AppUtils.rectCenter(this.currResizerRect);

        assert this.targetPath != null;
        this.targetPath.rotate(-this.angle, center, false, false, true);

        float mirrorPosition;

        assert this.targetPath != null;
        if (this.targetPath.preview != null) {
            // The preview is mirrored about the centre of the initial box, while the path itself
            // below is mirrored about the centre of the current box.
            mirrorPosition = this.horizontal ? this.iniResizerRect.centerX() : this.iniResizerRect.centerY();

            assert this.targetPath != null;
            VectorPath preview = this.targetPath.preview;
            assert preview != null;
            preview.mirror(mirrorPosition, this.horizontal, this.currResizerRect, false);
        }

        mirrorPosition = this.horizontal ? this.currResizerRect.centerX() : this.currResizerRect.centerY();

        assert this.targetPath != null;
        this.targetPath.mirror(mirrorPosition, this.horizontal, this.currResizerRect, false);

        assert this.targetPath != null;
        this.targetPath.rotate(this.angle, center, false, false, true);

        assert this.targetPath != null;
        VectorPath.applyPathWithDefaults(this.targetPath, null, false, false, 7, null);

        assert this.targetPath != null;
        this.targetPath.detach();
    }
}
