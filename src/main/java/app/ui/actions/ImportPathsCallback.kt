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
        // Each child is listed before its parent, so children are indexed before the path that
        // holds them.
        val fullList = ArrayList<VectorPath>()
        for (p in loadedPaths) {
            for (c in p.children) {
                fullList.add(c)
            }
            fullList.add(p)
        }
        activity.assignIndices(fullList)
        activity.layers.addAll(loadedPaths)
        val ca = fragment.binding!!.renderView.pathTransformer
        // The selection is reset to the imported paths in the same child-before-parent order.
        ca.selectedPaths.clear()
        for (p in loadedPaths) {
            for (c in p.children) {
                ca.selectedPaths.add(c)
            }
            ca.selectedPaths.add(p)
        }
        ca.applyChanges(true)
        ca.activity.clearLoadedImages()
        val sb = ca.activity.selectedBox
        // With a selected box, only a copy of it goes into boxes and the tool is cleared.
        // Otherwise the rebuilt path order fills boxes and a Selector takes over.
        if (sb != null) {
            val pathCopy = sb.createEmpty(true)
            if (pathCopy.hasParent()) {
                val parent = ca.activity.selectedBox!!.parent
                ca.copyStyle(parent!!, pathCopy)
            }
            ca.activity.boxes.add(pathCopy)
            ca.activity.activeSelector = null
        } else {
            val flattened = ca.rebuildPathOrder(ca.isTransforming)
            ca.activity.boxes.addAll(flattened)
            (flattened as ArrayList<VectorPath>).clear()
            if (!ca.isTransforming) {
                // This is the same value the rotation check further down tests for. A tool still
                // holding it takes its rects and rotation from the transformer instead of being
                // resized.
                ca.transformState.rotation = -2048f
            }
            ca.activity.activeSelector = Selector(ca.transformState)
        }
        // The imported paths are taken out of the layers again; only the clones made below are
        // inserted.
        for (path in ca.selectedPaths) {
            activity.layers.remove(path)
        }
        val boxesCopy = ca.activity.boxes
        if (boxesCopy.size > 0) {
            val clonedPaths = ArrayList<VectorPath>()
            for (box in boxesCopy) {
                clonedPaths.add(box.createEmpty(true))
            }
            for (clonedPath in clonedPaths) {
                clonedPath.setHidden(false)
            }
            // Unlocked clones that share a groupId other than -1 are moved together to a new
            // value above the current maximum z-index. A clone already moved is marked inverted
            // and is not moved again.
            var nextDestinationPath = ca.activity.getMaxZIndex() + 1
            for (holePath in clonedPaths) {
                val holePaintStyle = holePath.groupId
                if (holePaintStyle != -1 && !holePath.anchored && !holePath.hidden) {
                    for (otherPath in clonedPaths) {
                        if (otherPath.groupId == holePaintStyle && !otherPath.anchored) {
                            otherPath.groupId = nextDestinationPath
                            otherPath.setHidden(true)
                        }
                    }
                    nextDestinationPath++
                }
            }
            // Clears the inverted flag set during renumbering, so every clone ends up uninverted.
            for (clonedPath in clonedPaths) {
                clonedPath.setHidden(false)
            }
            var firstPath: VectorPath? = null
            val selectedBoxesGroup = ArrayList<PathInsertTask>()
            for (clonedPath in clonedPaths) {
                // With a selected box, each clone becomes a child of that box's top-level path,
                // with opposite winding. The clone's own children move into the same list.
                if (ca.activity.selectedBox != null) {
                    val p = (if (ca.activity.selectedBox!!.parent != null) {
                        ca.activity.selectedBox!!.parent
                    } else {
                        ca.activity.selectedBox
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
                    selectedBoxesGroup.add(PathInsertTask(ca.activity, clonedPath, childrenList))
                    // After the loop this holds the last clone inserted.
                    firstPath = clonedPath
                } else {
                    clonedPath.parent = null
                    ca.activity.layers.add(clonedPath)
                    selectedBoxesGroup.add(PathInsertTask(ca.activity, clonedPath, ca.activity.layers))
                }
            }
            val selectedTool = ca.activity.activeSelector
            if (selectedTool != null) {
                val selectedPaths = ArrayList<VectorPath>()
                for (path in clonedPaths) {
                    for (c in path.children) {
                        selectedPaths.add(c)
                    }
                    selectedPaths.add(path)
                }
                val bRotation = selectedTool.rotation
                // With the marker rotation, the tool's rects and rotation are copied from the
                // fresh selection bounds. Otherwise the clones are resized and transformed into
                // the tool's rects.
                if (bRotation == -2048f) {
                    ca.selectedPaths.clear()
                    ca.selectedPaths.addAll(selectedPaths)
                    ca.applyChanges(true)
                    selectedTool.initialRect.set(ca.transformState.initialRect)
                    selectedTool.currentRect.set(ca.transformState.currentRect)
                    selectedTool.rotation = ca.transformState.rotation
                } else {
                    ca.resizePaths(selectedPaths, selectedTool.initialRect, selectedTool.currentRect, bRotation)
                    ca.beginResize(selectedPaths, selectedTool.initialRect, selectedTool.currentRect, selectedTool.rotation)
                }
                ca.isGroupable = ca.allSameGroup(ca.selectedPaths)
                // All inserts are recorded as one undo step, wrapped in the transform when a tool
                // is active.
                val task = ResizeTask(ca.activity, selectedBoxesGroup.toTypedArray(), selectedTool.initialRect, selectedTool.currentRect, selectedTool.rotation)
                ca.activity.addTask(task)
            } else {
                ca.activity.addTask(GroupTask(selectedBoxesGroup.toTypedArray<PathAction>()))
            }
            ca.activity.selectedBox = firstPath // select last path
            ca.refreshFlatPaths()
            ca.renderView.invalidate()
        }
        fragment.clearState()
        fragment.getMainActivity().markDirty()
    }
}
