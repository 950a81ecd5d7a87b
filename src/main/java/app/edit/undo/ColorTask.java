/*
 * Reversible colour change for either the outline or the fill of one path. Each direction writes
 * the gradient and the solid colour together, taking both from the same AdvanceColor, so the two
 * never come from different states. Code that draws, such as TextShape.drawFill, uses the gradient
 * whenever it is non-null and otherwise uses the solid colour.
 */
package app.edit.undo;

import app.bezier.VectorPath;
import app.cutter.view.AdvanceColor;

/**
 * When stroke is true, the stroke fields are written; when it is false, the fill fields are.
 */
public final class ColorTask extends PathAction {
    public final AdvanceColor newColor;
    public final AdvanceColor oldColor;
    public final boolean stroke;

    /**
     * The new colour comes before the old one in the argument list, which is the reverse of the
     * field order.
     */
    public ColorTask(VectorPath vectorPath, AdvanceColor newColor, AdvanceColor oldColor, boolean stroke) {
        super(vectorPath);
        this.newColor = newColor;
        this.oldColor = oldColor;
        this.stroke = stroke;
    }

    @Override
    public void redo() {
        if (this.stroke) {
            assert this.targetPath != null;
            this.targetPath.strokeGradient = this.newColor.gradient;

            assert this.targetPath != null;
            this.targetPath.strokeColor = this.newColor.color;
        } else {
            assert this.targetPath != null;
            this.targetPath.fillGradient = this.newColor.gradient;

            assert this.targetPath != null;
            this.targetPath.fillColor = this.newColor.color;
        }
    }

    @Override
    public void undo() {
        if (this.stroke) {
            assert this.targetPath != null;
            this.targetPath.strokeGradient = this.oldColor.gradient;

            assert this.targetPath != null;
            this.targetPath.strokeColor = this.oldColor.color;
        } else {
            assert this.targetPath != null;
            this.targetPath.fillGradient = this.oldColor.gradient;

            assert this.targetPath != null;
            this.targetPath.fillColor = this.oldColor.color;
        }
    }
}
