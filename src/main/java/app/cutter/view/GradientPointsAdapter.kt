/*
 * Shows one numbered chip per gradient stop, followed by a "-" chip and a "+" chip, so the list
 * always has pointCount + 2 rows. A click on any row is mapped back to its adapter position: a
 * numbered chip becomes the selection, "-" asks the listener to remove a stop, and "+" asks it to
 * add one. Nothing in this class changes pointCount, so whoever handles the listener must update
 * it and notify the adapter. The item animator installed at construction forwards the end of add
 * and remove animations to onAddFinished and onRemoveFinished.
 */
package app.cutter.view

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.pellania.lannotra.R

/**
 * Strip of numbered gradient stops followed by a "-" chip (remove a stop, only
 * active while more than two stops remain) and a "+" chip (add a stop). The
 * selected stop's chip gets a highlighted background.
 */
class GradientPointsAdapter(
    private val recyclerView: RecyclerView
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * onPointSelected receives the zero-based stop index, which is one less than the chip's label.
     */
    interface GradientPointsListener {
        fun onPointSelected(index: Int)
        fun onAddPoint()
        fun onPointRemoving()
    }

    var listener: GradientPointsListener? = null
        set(value) { field = value }

    /** Fired after a removal animation has finished. */
    @JvmField
    var onRemoveFinished: (() -> Unit)? = null

    /** Fired after an add animation has finished. */
    @JvmField
    var onAddFinished: (() -> Unit)? = null

    /**
     * Zero-based position of the highlighted numbered chip, which must stay below pointCount to
     * point at a stop.
     */
    @JvmField
    var selectedIndex = 0

    /**
     * With 3 stops, positions 0 to 2 are numbered chips, 3 is "-", 4 is "+", and getItemCount
     * returns 5.
     */
    @JvmField
    var pointCount = 2

    init {
        // This replaces whatever animator the RecyclerView had, and DefaultItemAnimator reports a
        // finish once per animated holder, so a callback runs once for each row added or removed.
        recyclerView.itemAnimator = object : DefaultItemAnimator() {
            override fun onRemoveFinished(item: RecyclerView.ViewHolder?) {
                onRemoveFinished?.invoke()
            }

            override fun onAddFinished(item: RecyclerView.ViewHolder?) {
                onAddFinished?.invoke()
            }
        }
    }

    class PointViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView = view.findViewById(R.id.text)
    }

    override fun getItemCount(): Int = pointCount + 2

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as PointViewHolder
        try {
            when (position) {
                pointCount -> {
                    holder.label.text = "-"
                    if (pointCount > 2) {
                        holder.label.setTextColor(Color.RED)
                    } else {
                        // Grey marks removal as unavailable at two stops, matching the pointCount
                        // > 2 guard in the click handler.
                        holder.label.setTextColor(0xFFAAAAAA.toInt())
                    }
                    holder.label.setBackgroundColor(Color.TRANSPARENT)
                }
                pointCount + 1 -> {
                    holder.label.text = "+"
                    holder.label.setTextColor(Color.GREEN)
                    holder.label.setBackgroundColor(Color.TRANSPARENT)
                }
                else -> {
                    holder.label.text = "${position + 1}"
                    holder.label.setTextColor(-1118482)
                    if (position == selectedIndex) {
                        holder.label.setBackgroundResource(R.drawable.selector_gradient_point)
                    } else {
                        holder.label.setBackgroundColor(Color.TRANSPARENT)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_gradient_point, parent, false)
        // Every row shares one listener, which tells the chips apart by adapter position, not by
        // view.
        view.findViewById<LinearLayout>(R.id.row_item).setOnClickListener(clickListener)
        return PointViewHolder(view)
    }

    private val clickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            when (view.id) {
                R.id.row_item -> {
                    val viewHolder = recyclerView.findContainingViewHolder(view) as PointViewHolder
                    val position = viewHolder.adapterPosition

                    if (position == pointCount) {
                        if (pointCount > 2) {
                            listener?.onPointRemoving()
                            // This reads pointCount after onPointRemoving returns, so it clamps
                            // only if the listener already lowered it; with 4 stops, index 3
                            // selected and pointCount set to 3, selectedIndex becomes 2.
                            if (selectedIndex >= pointCount) {
                                selectedIndex--
                                listener?.onPointSelected(selectedIndex)
                            }
                        }
                    } else if (position == pointCount + 1) {
                        // Adding changes neither pointCount nor the selection here.
                        listener?.onAddPoint()
                    } else if (position != RecyclerView.NO_POSITION) {
                        // NO_POSITION (-1) is filtered out above, so only a real numbered chip's
                        // position is stored.
                        selectedIndex = position
                        listener?.onPointSelected(position)
                        // Rebinds the chips so only the selected one is highlighted.
                        notifyDataSetChanged()
                    }
                }
            }
        }
    }
}
