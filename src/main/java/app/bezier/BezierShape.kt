package app.bezier

import android.content.Context
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import app.cutter.view.PathCodec
import app.util.AppUtils.copyPoint
import app.util.AppUtils.distance
import app.util.AppUtils.numberPaths
import app.util.AppUtils.parsePoints
import app.util.AppUtils.pointsToString
import app.util.AppUtils.rectCenter
import app.util.AppUtils.rotatePoint
import app.util.AppUtils.rotatePointTo
import app.util.AppUtils.toDegrees
import kotlin.math.min

/**
 * Keeps control centers in two forms: cps in the unit space of innerPath, and scaledCps in scene
 * space. applyPath maps the first to the second through bounds and rotation.
 */
internal class BezierShape(val context: Context) : VectorPath(10) {

    lateinit var cps       : List<PointF>   // Центры управления в нормализованных координатах
    lateinit var scaledCps : List<PointF>   // Центры управления в координатах сцены (с учётом bounds и поворота)
    lateinit var cpIndexes : IntArray
    lateinit var originalPoints : Array<PointF>

    val innerMatrix = Matrix()
    lateinit var innerPath: VectorPath

    override fun createEmpty(includeChildren: Boolean): VectorPath {
        // Deep copies keep edits on the clone from moving this shape's points. applyPath then
        // rebuilds the clone's path.
        return BezierShape(context).also { copyPointsTo(it, includeChildren); copyTo(it)
            it.innerPath = this.innerPath.createEmpty(true)  // глубокая копия внутреннего path
            it.cps = this.cps.map(::copyPoint)
            it.scaledCps = this.scaledCps.map(::copyPoint)
            it.cpIndexes = this.cpIndexes.copyOf()
            it.applyPath(it.path, true, it.clockwise)
        }
    }

    override fun loadFromStrings(lines: List<String>) {
        // lines[1] = индексы центров (CSV), lines[2] = нормализованные центры, lines[3] = точки фигуры, далее – данные пути
        val indicesCsv   = lines[1]
        val cpsCsv       = lines[2]
        val pointsCsv    = lines[3]

        val savedCps: List<PointF>    = parsePoints(cpsCsv)
        val savedPoints: List<PointF> = parsePoints(pointsCsv)

        val pathStart = 4                          // строки с path-данными
        val lastIndex = lines.size - 1             // последний индекс
        val pathData = lines.subList(pathStart, lastIndex + 1)
            .joinToString("\n")

        // Распарсим путь и центры управления
        loadPath(pathData, indicesCsv, savedCps)

        // Перенесём свойства внутреннего пути в эту фигуру
        innerPath.copyTo(this)

        // Восстановим сохранённые центры (точка 0 – первый якорь)
        for (idx in scaledCps.indices) scaledCps[idx].set(savedPoints[idx + 1])

        // The order must match setPointCopy indexing: start, centers, end. savedPoints[1..n] are
        // the centers.
        points.add(savedPoints.first())         // start
        points.addAll(scaledCps)                // центры управления
        points.add(savedPoints.last())          // end
        computeTightBox(bounds)
    }


    fun loadPath(
        data             : String,
        cpIndexesStr     : String,
        startPoints      : List<PointF>?
    ) {
        val paths = mutableListOf<VectorPath>()
        PathCodec.parseItems(context, data, paths)
        linkPaths(paths)

        // 1. Первый разобранный путь – внутренний путь фигуры
        innerPath = paths[0]

        // 2. Индексы точек пути, к которым привязаны центры управления
        cpIndexes = cpIndexesStr.split(",").map(String::toInt).sorted().toIntArray()

        // 3. Скопируем все точки исходного пути — от них считаются смещения
        originalPoints = Array(innerPath.pointCount) { i -> copyPoint(innerPath.pointAt(i)) }

        // 4. Центры управления: сохранённые или взятые из исходных точек пути
        cps = startPoints?.map(::copyPoint) ?: cpIndexes.map { copyPoint(originalPoints[it]) }
        scaledCps = cps.map(::copyPoint)
    }

    override fun setPointCopy(runtimeIndex: Int, pointF: PointF) {
        super.setPointCopy(runtimeIndex, pointF)

        // Runtime index 0 is the start anchor, 1..scaledCps.size are centers, and the last index
        // is the end anchor.
        if (runtimeIndex > 0 && runtimeIndex <= scaledCps.size) { // 0 - это первый якорь
            val cpIndex = runtimeIndex - 1 // Индекс в scaledCps и cps

            syncCpFromScaled(cpIndex)
            adjustNeighbors(cpIndex)
        }
    }

    override fun movePoint(runtimeIndex: Int, touch: PointF, dstRectF: RectF, updateBounds: Boolean) {
        val maxSrc = min(dstRectF.width(), dstRectF.height())
        // The touch is normalised by the smaller side of dstRectF. For a 200x100 rect, touch
        // (50,50) becomes (0.5,0.5).
        val newX = touch.x / maxSrc
        val newY = touch.y / maxSrc

        points[runtimeIndex].x = newX
        points[runtimeIndex].y = newY

        if (runtimeIndex > 0 && runtimeIndex <= scaledCps.size) { // 0 - это первый якорь
            val cpIndex = runtimeIndex - 1 // Индекс в scaledCps и cps
            syncCpFromScaled(cpIndex)
            adjustNeighbors(cpIndex)
        }

        computeTightBox(bounds)
        applyPath(path, true, clockwise)
    }

    override fun setPoints(vararg newPoints: PointF) {
        points.clear()
        points.add(newPoints[0]) // Первая точка
        // points shares these PointF objects with scaledCps, so edits through points also change
        // scaledCps.
        for (c in scaledCps) { // Центры управления добавляются теми же объектами, что и в scaledCps
            points.add(c)
        }
        points.add(newPoints[1]) // Последняя точка

        fitBoundsToPoints()

        applyPath(path, true, clockwise)
    }

    override fun applyPath(bezierPath: Path, resetPath: Boolean, clockwise: Boolean) {
        // 1. Центр поворота
        val pivotX = bounds.centerX()
        val pivotY = bounds.centerY()

        // 2. Преобразуем cps в абсолютные координаты scaledCps с учетом bounds
        for (i in scaledCps.indices) {
            val normal = cps[i]
            val scaled = scaledCps[i]
            // For bounds (10,20,110,70), normal (0.5,0.5) becomes (60,45) before rotation.
            scaled.x = bounds.left + normal.x * bounds.width()
            scaled.y = bounds.top + normal.y * bounds.height()

            // Поворачиваем относительно центра bounds
            rotatePoint(scaled, pivotX, pivotY, rotation)
        }

        // 3. Обновляем внутренний путь
        innerPath.applyPath(innerPath.path, true, innerPath.clockwise)

        // 4. Масштабируем путь под bounds
        innerMatrix.reset()
        innerMatrix.setScale(bounds.width(), bounds.height())
        // Scale runs first and translate after, so the rotation pivot is the scene-space bounds
        // center.
        innerMatrix.postTranslate(bounds.left, bounds.top)
        innerMatrix.postRotate(-toDegrees(rotation), bounds.centerX(), bounds.centerY())

        // 5. Подставляем готовый путь
        bezierPath.reset()
        bezierPath.addPath(innerPath.path, innerMatrix)

        closed = true
    }

    fun fitBoundsToPoints() {
        val first = points.first()  // PointF 0 – первый якорь
        val last  = points.last()   // PointF N – последний якорь
        // Bounds run from the first anchor to the last as given. No sorting is done, so width or
        // height can be negative.
        bounds.set(first.x, first.y, last.x, last.y)
    }

    /** Перестраивает путь вокруг центра управления cpIndex и его соседей. */
    fun adjustNeighbors(cpIndex: Int) {
        // The centers form a ring: the first center's neighbour is the last and the reverse. With
        // a single center, prev and next are both cpIndex.
        val prevIdx = if (cpIndex == 0) cpIndexes.size - 1 else cpIndex - 1
        val nextIdx = if (cpIndex == cpIndexes.size - 1) 0 else cpIndex + 1

        val prevPtIdx = cpIndexes[prevIdx]
        val ptIdx    = cpIndexes[cpIndex]     // индекс точки пути
        val nextPtIdx = cpIndexes[nextIdx]

        // Сдвигаем точки пути, лежащие между соседними центрами управления
        adjustControlPoints(prevPtIdx, ptIdx, prevIdx, cpIndex)
        adjustControlPoints(ptIdx, nextPtIdx, cpIndex, nextIdx)

        // Смещение точки пути, к которой привязан центр управления
        val targetX = cps[cpIndex].x - originalPoints[ptIdx].x
        val targetY = cps[cpIndex].y - originalPoints[ptIdx].y
        // Сперва сбросим позицию к оригинальной
        innerPath.setPointCopy(ptIdx, originalPoints[ptIdx])
        // Затем сдвинем
        innerPath.offsetPoint(ptIdx, targetX, targetY)
    }

    // Переводит scaledCps[idx] из координат сцены в нормализованные cps[idx]
    fun syncCpFromScaled(idx: Int) {
        val pivotX = bounds.centerX()
        val pivotY = bounds.centerY()

        // Отменяем поворот фигуры (в applyPath он применяется снова)
        rotatePointTo(scaledCps[idx], scratchPoint, pivotX, pivotY, -rotation)

        // переносим значение в нормализованные центры
        cps[idx].x = (scratchPoint.x - bounds.left) / bounds.width()
        cps[idx].y = (scratchPoint.y - bounds.top ) / bounds.height()
    }

    fun adjustControlPoints(ptIdxPrev: Int, ptIdxNext: Int, cpIdxPrev: Int, cpIdxNext: Int) {
        // 1. Вернём промежуточные точки innerPath к оригиналу
        val pA = originalPoints[ptIdxPrev]
        val pB = originalPoints[ptIdxNext]
        val span = distance(pA, pB)

        val cnt = innerPath.pointCount
        // If the next index is smaller, the segment crosses the end of the point list, so it
        // covers the tail and then the head.
        if (ptIdxNext >= ptIdxPrev) {
            // Intermediate points go back to their originals first, so repeated drags do not add
            // up offsets.
            for (i in ptIdxPrev + 1 until ptIdxNext) innerPath.setPointCopy(i, originalPoints[i])
        } else {
            for (i in 0 until ptIdxNext) innerPath.setPointCopy(i, originalPoints[i])
            for (i in ptIdxPrev + 1 until cnt) innerPath.setPointCopy(i, originalPoints[i])
        }

        // 2. Смещения центров относительно исходных точек
        val dA = cps[cpIdxPrev]
        val dAx = dA.x - pA.x
        val dAy = dA.y - pA.y

        val dB = cps[cpIdxNext]
        val dBx = dB.x - pB.x
        val dBy = dB.y - pB.y

        // 3. Сдвигаем точки между центрами пропорционально близости к каждому из них
        if (ptIdxNext >= ptIdxPrev) {
            for (i in ptIdxPrev + 1 until ptIdxNext) {
                // The weight is 1 at the anchor and falls off linearly with distance. It is 0 at
                // distance span and negative beyond it. For span = 1 and a point 0.25 from pA, factA
                // = 0.75.
                val factA = 1 - distance(originalPoints[i], pA) / span
                innerPath.offsetPoint(i, dAx * factA, dAy * factA)
                val factB = 1 - distance(originalPoints[i], pB) / span
                innerPath.offsetPoint(i, dBx * factB, dBy * factB)
            }
        } else {
            for (i in 0 until ptIdxNext) {
                val factA = 1 - distance(originalPoints[i], pA) / span
                innerPath.offsetPoint(i, dAx * factA, dAy * factA)
                val factB = 1 - distance(originalPoints[i], pB) / span
                innerPath.offsetPoint(i, dBx * factB, dBy * factB)
            }
            for (i in ptIdxPrev + 1 until cnt) {
                val factA = 1 - distance(originalPoints[i], pA) / span
                innerPath.offsetPoint(i, dAx * factA, dAy * factA)
                val factB = 1 - distance(originalPoints[i], pB) / span
                innerPath.offsetPoint(i, dBx * factB, dBy * factB)
            }
        }
    }

    override fun toString(): String {
        val path = innerPath
        // This writes this shape's properties onto innerPath itself, not onto a copy.
        copyTo(path)
        val list = mutableListOf(path)
        numberPaths(list)
        val pathStr = PathCodec.serializePaths(list)
        // The line order mirrors loadFromStrings: kind, indices, cps, points, path.
        return "${kind}\n${cpIndexes.joinToString(",")}\n${cps.pointsToString()}\n${points.pointsToString()}\n$pathStr"
    }

    override fun fillTightBox(outRectF: RectF) {
        // Works on a copy so the scaling does not change innerPath.
        val scaled = innerPath.createEmpty(true)

        // Переводим нормализованные координаты innerPath в координаты сцены: масштаб по bounds, сдвиг и поворот
        val unitRect = RectF(0f, 0f, 1f, 1f)
        scaled.scalePoints(bounds.width(), bounds.height(), unitRect, false)
        scaled.translate(bounds.left, bounds.top, false)
        scaled.rotate(rotation, rectCenter(bounds), false, false, false)
        scaled.fillTightBox(outRectF)
    }
}
