/*
 * Places imported vector paths into the drawing as new clones recorded as one undo entry. The
 * loaded paths get indices, join layers and are selected in the path transformer. They then fill
 * its boxes list: with a copy of the selected box when one is selected, otherwise with the rebuilt
 * path order and a new Selector. The originals then leave layers, and each box is cloned,
 * regrouped and inserted either under the selected box's tree or at top level, before the view
 * redraws.
 */
package app.ui.actions

import app.bezier.VectorPath
import app.cutter.view.Selector
import app.edit.undo.GroupTask
import app.edit.undo.PathAction
import app.edit.undo.PathInsertTask
import app.edit.undo.ResizeTask
import com.pellania.lannotra.fragments.MainFragment

/**
 * Callback for loading layer paths.
 *
 */
class ImportPathsCallback(private val fragment: MainFragment) : (List<VectorPath>) -> Unit {
    /**
     * Invoke the callback.
     *
     * @param loadedPaths the loaded paths
     */
    override fun invoke(loadedPaths: List<VectorPath>) {
        val activity = fragment.getMainActivity()
        // Children are listed before their parent so that indices cover the whole tree. Only the
        // top-level paths go into layers on the next lines.
        val fullList = ArrayList<VectorPath>()
        for (p in loadedPaths) {
            for (c in p.children) {
                fullList.add(c)
            }
            fullList.add(p)
        }
        activity.assignIndices(fullList)
        activity.layers.addAll(loadedPaths)
        val transformer = fragment.binding!!.renderView.pathTransformer
        transformer.selectedPaths.clear()
        for (p in loadedPaths) {
            for (c in p.children) {
                transformer.selectedPaths.add(c)
            }
            transformer.selectedPaths.add(p)
        }
        transformer.applyChanges(true)
        transformer.activity.clearLoadedImages()
        val sb = transformer.activity.selectedBox
        if (sb != null) {
            // With a box selected, boxes gets one copy of it, styled from the box's parent when
            // the copy has a parent, and no selector is kept.
            val pathCopy = sb.createEmpty(true)
            if (pathCopy.hasParent()) {
                val parent = transformer.activity.selectedBox!!.parent
                transformer.copyStyle(parent!!, pathCopy)
            }
            transformer.activity.boxes.add(pathCopy)
            transformer.activity.activeSelector = null
        } else {
            val flattened = transformer.rebuildPathOrder(transformer.isTransforming)
            transformer.activity.boxes.addAll(flattened)
            (flattened as ArrayList<VectorPath>).clear()
            if (!transformer.isTransforming) {
                // The selector made next copies this rotation. The same -2048 value is tested
                // further down to choose between measuring the clones and resizing them.
                transformer.transformState.rotation = -2048f
            }
            transformer.activity.activeSelector = Selector(transformer.transformState)
        }
        // The imported paths were needed only to build boxes, so they leave layers rather than
        // staying alongside the clones inserted below.
        for (path in transformer.selectedPaths) {
            activity.layers.remove(path)
        }
        val boxesCopy = transformer.activity.boxes
        if (boxesCopy.size > 0) {
            val clonedPaths = ArrayList<VectorPath>()
            for (box in boxesCopy) {
                clonedPaths.add(box.createEmpty(true))
            }
            // Every clone starts shown, so the hidden flag in the loop below marks only the clones
            // already renumbered.
            for (clonedPath in clonedPaths) {
                clonedPath.setHidden(false)
            }
            // Unlocked clones that share a groupId other than -1 are moved together to a new
            // value above the current maximum z-index. A clone already moved is marked hidden
            // and is not moved again.
            var nextDestinationPath = transformer.activity.getMaxZIndex() + 1
            // Example: with a maximum z-index of 7 and unlocked clones in groups 3, 3 and 5, both
            // group-3 clones become group 8 and the group-5 clone becomes 9. Anchored clones, and
            // those in group -1, keep their ids.
            for (holePath in clonedPaths) {
                val holeGroupId = holePath.groupId
                if (holeGroupId != -1 && !holePath.anchored && !holePath.hidden) {
                    for (otherPath in clonedPaths) {
                        if (otherPath.groupId == holeGroupId && !otherPath.anchored) {
                            otherPath.groupId = nextDestinationPath
                            otherPath.setHidden(true)
                        }
                    }
                    nextDestinationPath++
                }
            }
            // Clears the hidden flag set during renumbering, so every clone ends up shown.
            for (clonedPath in clonedPaths) {
                clonedPath.setHidden(false)
            }
            var firstPath: VectorPath? = null
            val selectedBoxesGroup = ArrayList<PathInsertTask>()
            for (clonedPath in clonedPaths) {
                // Under a selected box, each clone joins the children of the box's parent, or of
                // the box itself when it has no parent, with the opposite winding to that path.
                // The clone's own children move flat into the same list, and the insert is
                // recorded against that list.
                if (transformer.activity.selectedBox != null) {
                    val p = (if (transformer.activity.selectedBox!!.parent != null) {
                        transformer.activity.selectedBox!!.parent
                    } else {
                        transformer.activity.selectedBox
                    })!!
                    clonedPath.clockwise = !p.clockwise
                    clonedPath.applyPath(clonedPath.path, true, clonedPath.clockwise)
                    clonedPath.parent = p
                    val childrenList = p.children
                    childrenList.add(clonedPath)
                    for (c in clonedPath.children) {
                        c.parent = p
                        childrenList.add(c)
                    }
                    clonedPath.children.clear()
                    selectedBoxesGroup.add(PathInsertTask(transformer.activity, clonedPath, childrenList))
                    firstPath = clonedPath
                } else {
                    clonedPath.parent = null
                    // With no selected box, the clones are appended to layers as top-level paths.
                    transformer.activity.layers.add(clonedPath)
                    selectedBoxesGroup.add(PathInsertTask(transformer.activity, clonedPath, transformer.activity.layers))
                }
            }
            val selectedTool = transformer.activity.activeSelector
            if (selectedTool != null) {
                val selectedPaths = ArrayList<VectorPath>()
                for (path in clonedPaths) {
                    for (c in path.children) {
                        selectedPaths.add(c)
                    }
                    selectedPaths.add(path)
                }
                val bRotation = selectedTool.rotation
                // At -2048 the clones are selected and measured, and the selector takes the
                // resulting rects and rotation. Otherwise the clones are resized from the
                // selector's initial rect to its current rect.
                if (bRotation == -2048f) {
                    transformer.selectedPaths.clear()
                    transformer.selectedPaths.addAll(selectedPaths)
                    transformer.applyChanges(true)
                    selectedTool.initialRect.set(transformer.transformState.initialRect)
                    selectedTool.currentRect.set(transformer.transformState.currentRect)
                    selectedTool.rotation = transformer.transformState.rotation
                } else {
                    transformer.resizePaths(selectedPaths, selectedTool.initialRect, selectedTool.currentRect, bRotation)
                    transformer.beginResize(selectedPaths, selectedTool.initialRect, selectedTool.currentRect, selectedTool.rotation)
                }
                transformer.isGroupable = transformer.allSameGroup(transformer.selectedPaths)
                // All insert tasks form one undo entry: a ResizeTask carrying the selector's rects
                // and rotation, or a GroupTask when there is no selector.
                val task = ResizeTask(transformer.activity, selectedBoxesGroup.toTypedArray(), selectedTool.initialRect, selectedTool.currentRect, selectedTool.rotation)
                transformer.activity.addTask(task)
            } else {
                transformer.activity.addTask(GroupTask(selectedBoxesGroup.toTypedArray<PathAction>()))
            }
            // firstPath is null when no box was selected, which clears selectedBox.
            transformer.activity.selectedBox = firstPath // select last path
            transformer.refreshFlatPaths()
            transformer.renderView.invalidate()
        }
        fragment.clearState()
        fragment.getMainActivity().markDirty()
    }
}
