/*
 * Feeds an adapter view with typeface preview images, one for each entry in
 * MainActivity.typefaceNames, read from a typefaces folder under the app's files directory. The
 * constructor resolves the activity, the inflater, the highlight colour and the preview file
 * extension once. getView then recycles row views through a ViewHolder, maps the row's typeface
 * name to a preview file and hands that file to Glide. The row at selectedPosition gets a solid
 * highlight, and callers change that field to move it.
 */
package app.media

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import app.util.AppUtils.requestManagerOf
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.signature.ObjectKey
import com.pellania.lannotra.MainActivity
import com.pellania.lannotra.R
import com.pellania.lannotra.fragments.MainFragment
import java.io.File

class FontListAdapter(internal val fragment: MainFragment) : BaseAdapter() {
    private val activity: MainActivity
    private var inflater: LayoutInflater
    private val dialogBackgroundColor: Int
    private val extension: String
    val typefacesDir: File
    /**
     * Index of the highlighted row; only getView reads it, so a change shows once rows are bound
     * again.
     */
    var selectedPosition = 0
    class ViewHolder {
        var imageView: ImageView? = null
    }

    init {
        val sdk = Build.VERSION.SDK_INT
        activity = fragment.activity as MainActivity
        inflater = activity.layoutInflater
        // API 23 and later use the theme-aware getColor overload; older releases only have the
        // single-argument one.
        dialogBackgroundColor = if (sdk >= Build.VERSION_CODES.M) fragment.mainActivity.resources.getColor(R.color.dialog_bg_super_light, null) else fragment.mainActivity.resources.getColor(R.color.dialog_bg_super_light)
        // Previews are looked up as png files below API 18 and as webp files from then on.
        extension = if ("png".contains("png") && sdk < Build.VERSION_CODES.JELLY_BEAN_MR2) "png" else "webp"
        val typePath = File(activity.filesDir, "typefaces")
        // mkdir creates only the last folder, which is enough here because filesDir itself already
        // exists.
        if (!typePath.exists()) {
            typePath.mkdir()
        }
        typefacesDir = typePath
    }

    override fun getCount(): Int = MainActivity.typefaceNames.size

    override fun getItem(position: Int): Any? = null

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        val view: View
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_font, parent, false)
            holder = ViewHolder()
            holder.imageView = view.findViewById(R.id.font_id)
            view.tag = holder
        }
        else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }
        // The name is cut at its first dot before the extension is added, so "Roboto.ttf" becomes
        // "Roboto.webp"; a name with no dot is kept whole.
        val fileName = MainActivity.typefaceNames[position].run {
                substring(0, indexOf(".").let { if (it == -1) length else it })
            } + "." + extension
        val typefaceFile = File(typefacesDir, fileName)

        val request = fragment.requestManagerOf().asDrawable()
        request.load(typefaceFile)
        // The request's signature is tied to the preview file, so Glide keys its cached result to
        // that file.
        request
            .signature(ObjectKey(typefaceFile))
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(holder.imageView!!)
        // Both branches set a background because a recycled view keeps whatever background its
        // previous row gave it.
        if (position == selectedPosition) {
            holder.imageView!!.setBackgroundColor(dialogBackgroundColor)
        }
        else {
            holder.imageView!!.setBackgroundResource(R.drawable.selector_font_list)
        }
        return view
    }
}
