/*
 * Shows the device's images in a grid and lets the user take one from the grid, the camera, a
 * content picker or Google Photos, then hands it to the main activity. After the view is created,
 * the view model's image list is copied into the shared images list, which GridAdapter reads
 * directly. A grid tap goes through onImageTapped to onImageUriReady. Camera and other activity
 * results come back through onActivityResult, which loads the bitmap and relaunches at home. The
 * binding is usable only between onCreateView and onDestroyView.
 */
package com.pellania.lannotra.fragments

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pellania.lannotra.MainActivity
import com.pellania.lannotra.R

import com.bumptech.glide.Glide
import app.media.ImageUtils
import app.layouts.GridPanelBinding
import app.lannotra.media.ImageGridViewModel
import app.lannotra.media.MediaStoreImage
import app.ui.actions.BaseFragment
import app.ui.actions.ImagePickerClickListener
import app.ui.actions.loadImageUri
import app.util.AppUtils.gone
import app.util.AppUtils.visible

import java.io.File
import java.util.Calendar

class ImageGridFragment : BaseFragment() {

    companion object {
        const val DEFAULT_FLAG = 0

        /**
         * Shows the wait screen first, then loads the image in the fragment's scope;
         * launchWhenStarted suspends the load until the fragment is at least started. Grid taps
         * and the content picker both end here.
         */
        fun onImageUriReady(fragment: ImageGridFragment, imageUri: Uri) {
            fragment.mainActivity.showPleaseWait()
            fragment.lifecycleScope.launchWhenStarted {
                loadImageUri(fragment, imageUri)
            }
        }
    }

    /**
     * Links the permission request in openCamera to onPermissionGranted. It is separate from the
     * activity request code 20 used for the camera intent.
     */
    private val cameraRequestCode = 100
    override fun onPermissionGranted(requestCode: Int) {
        if (requestCode == cameraRequestCode) {
            openCamera()
        }
    }

    fun openCamera() {
        // If this returns false, nothing is launched here; a later onPermissionGranted with
        // cameraRequestCode calls openCamera again.
        if (ImageUtils.requestPermissionIfNeeded(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, cameraRequestCode)) {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            val photoDir = File(mainActivity.filesDir, "camera")
            photoDir.mkdirs()
            ImageUtils.clearDirectory(photoDir)
            val now = Calendar.getInstance()
            // Calendar.MONTH is zero-based and HOUR is on a 12-hour clock. Day 5 of March at
            // 14:07:09 gives "LannoTra(5-3-<year>-2-7-9).jpg".
            val fileName = "LannoTra(" +
                "${now[Calendar.DATE]}-${now[Calendar.MONTH] + 1}-${now[Calendar.YEAR]}-${now[Calendar.HOUR]}-${now[Calendar.MINUTE]}-${now[Calendar.SECOND]}" +
                ").jpg"
            val photoFile = File(photoDir, fileName)
            // Kept on the activity because a camera result for code 20 may arrive with no data
            // intent to carry the path.
            mainActivity.cameraPhotoPath = photoFile.path
            val photoUri = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                Uri.fromFile(photoFile)
            } else {
                FileProvider.getUriForFile(mainActivity, mainActivity.packageName + ".provider", photoFile)
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            // Code 20 is the one case onActivityResult accepts with null data.
            startActivityForResult(intent, 20)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The camera writes to EXTRA_OUTPUT and may return no intent, so code 20 passes with null
        // data while 10, 30 and 40 need data. For example, code 10 with null data does nothing,
        // and so does any other code.
        if ((requestCode == 10 || requestCode == 20 || requestCode == 30 || requestCode == 40) && (data != null || requestCode == 20)) {
            mainActivity.showPleaseWait()
            lifecycleScope.launchWhenStarted {
                var needRelaunch = false
                // A null path skips loading; the wait screen is still hidden below.
                val imagePath = mainActivity.getImagePathFromIntent(requestCode, resultCode, data)
                if (imagePath != null) {
                    val pair = mainActivity.getBitmapWithInfo(imagePath)
                    if (pair != null) {
                        mainActivity.onImageLoaded(pair.first, imagePath, pair.second)
                        mainActivity.saveSessionAsync()
                        MainActivity.saveChanges = true
                        // The relaunch is deferred so that hidePleaseWait runs first in every
                        // branch.
                        needRelaunch = true
                    } else {
                        mainActivity.showToast()
                    }
                }
                mainActivity.hidePleaseWait()
                if (needRelaunch) {
                    mainActivity.imagePicked = true
                    mainActivity.relaunchAtHome()
                }
            }
        }
    }

    private var _binding: GridPanelBinding? = null

    /**
     * Throws if used before onCreateView or after onDestroyView clears _binding.
     */
    private val binding get() = _binding!!

    private lateinit var listView: AbsListView
    private lateinit var mAdapter: GridAdapter
    private lateinit var viewModel: ImageGridViewModel
    /**
     * Filled only by the view-model observer and read by GridAdapter by position.
     */
    private val images = ArrayList<MediaStoreImage>()
    /**
     * Assigned in onViewCreated just before the adapter is attached, so no grid click can find it
     * unset.
     */
    private lateinit var onImageTapped: (Uri) -> Unit

    class GridAdapter(private val fragment: ImageGridFragment) : BaseAdapter() {
        /**
         * Changes only on taps, up on check and down on uncheck. Items that were checked before
         * any tap are not counted.
         */
        var selectedCount = 0
        private val inflater: LayoutInflater = fragment.mainActivity.layoutInflater
        override fun getCount(): Int = fragment.images.size
        /**
         * There are no item objects; callers work through positions and fragment.images instead.
         */
        override fun getItem(position: Int): Any? = null
        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup?
        ): View {
            val view: View
            val holder: ViewHolder
            // A new row gets its holder and click listener once. A recycled row reuses both
            // through view.tag.
            if (convertView == null) {
                view = inflater.inflate(R.layout.item_grid_image, parent, false)
                holder = ViewHolder()
                holder.imageView = view.findViewById(R.id.grid_image)
                holder.checkView = view.findViewById(R.id.grid_check)
                // Tapping an image toggles its check mark; the position is kept in the check view's tag
                holder.imageView!!.setOnClickListener { view ->
                    val rowHolder = (view.parent as ViewGroup).tag as ViewHolder
                    val checkView = rowHolder.checkView

                    // The tag is rewritten on every bind. A row inflated for position 0 and later
                    // recycled to show 12 therefore reports 12.
                    val tappedPosition = checkView!!.tag as Int
                    fragment.images[tappedPosition].checked = !fragment.images[tappedPosition].checked
                    if (fragment.images[tappedPosition].checked) {
                        checkView.visible()
                        selectedCount++
                    } else {
                        checkView.gone()
                        selectedCount--
                    }
                    fragment.onImageTapped(fragment.images[tappedPosition].contentUri)
                }
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ViewHolder
            }
            // Any failure while binding, out-of-memory included, is only printed. The view is
            // returned in whatever state binding reached.
            try {
                holder.checkView!!.tag = position
                // Glide first shows a copy at a third of full size, then fades in the full image.
                // The stub drawable shows while loading and the error drawable on failure.
                Glide.with(fragment).load(fragment.images[position].contentUri)
                    .thumbnail(0.33f)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .placeholder(R.drawable.ic_stub_24dp)
                    .error(R.drawable.ic_error_24dp)
                    .into(holder.imageView!!)
                // Set from the model on every bind, because a recycled row keeps the previous
                // item's check state.
                if (fragment.images[position].checked)
                    holder.checkView!!.visible()
                else
                    holder.checkView!!.gone()
            } catch (e: OutOfMemoryError) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return view
        }
    }

    private class ViewHolder {
        var imageView: ImageView? = null
        var checkView: ImageView? = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val resultContract = ActivityResultContracts.GetContent()

        // A non-null URI from GetContent goes to onImageUriReady. A cancelled pick gives null and
        // shows a toast.
        registerForActivityResult(resultContract) { uri ->
            if (uri != null) {
                onImageUriReady(this, uri)
            } else {
                mainActivity.showToast()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fr_image_grid, container, false)
        // Id of the view being looked up, reported if it is missing from the layout
        var missingId = R.id.fab_from_camera
        // Views are looked up in a fixed order. missingId is moved forward before each lookup, so
        // the exception names the first view that is absent.
        val fabFromCamera: FloatingActionButton? = view.findViewById(R.id.fab_from_camera)
        if (fabFromCamera != null) {
            missingId = R.id.fab_from_gallery
            val fabFromGallery: FloatingActionButton? = view.findViewById(R.id.fab_from_gallery)
            if (fabFromGallery != null) {
                missingId = R.id.fab_google_photos
                val fabGooglePhotos: FloatingActionButton? = view.findViewById(R.id.fab_google_photos)
                if (fabGooglePhotos != null) {
                    missingId = R.id.grid
                    val grid: GridView? = view.findViewById(R.id.grid)
                    if (grid != null) {
                        // The root is passed to GridPanelBinding twice, as the binding's root and
                        // as its mainLayout.
                        val mainLayout = view as ConstraintLayout
                        missingId = R.id.no_items_message
                        val noItemsMessage: TextView? = view.findViewById(R.id.no_items_message)
                        if (noItemsMessage != null) {
                            _binding = GridPanelBinding(mainLayout, fabFromCamera, fabFromGallery, fabGooglePhotos, grid, mainLayout, noItemsMessage)
                            return binding.mainLayout
                        }
                    }
                }
            }
        }
        // For example, if the grid is absent, missingId is R.id.grid and the message gives its
        // full resource name.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Lets the destroyed views be released. After this, binding throws until the next
        // onCreateView.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Registers this fragment as the activity's active editor and sets up the activity's
        // drawer, actions and title before the grid is wired.
        mainActivity.activeEditor = this
        mainActivity.lockDrawer()
        resetActions()
        mainActivity.refreshViews(false)
        mainActivity.setTitleRes(R.string.choose_image)
        listView = binding.grid
        mAdapter = GridAdapter(this)
        onImageTapped = { imageUri: Uri ->  onImageUriReady(this, imageUri) }
        listView.adapter = mAdapter
        // One listener serves all three buttons.
        val listener = ImagePickerClickListener(this)
        binding.fabGooglePhotos.setOnClickListener(listener)
        binding.fabFromCamera.setOnClickListener(listener)
        binding.fabFromGallery.setOnClickListener(listener)
        // getPackageInfo throws NameNotFoundException when the app is absent, which maps to false.
        val googlePhotosInstalled = try {
            mainActivity.packageManager.getPackageInfo("com.google.android.apps.photos", PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        if (googlePhotosInstalled) {
            val packageManager = mainActivity.packageManager
            // The icon lookup can still fail after the package check; the button is then hidden
            // instead of showing without its icon.
            try {
                val icon = packageManager.getApplicationIcon("com.google.android.apps.photos")
                binding.fabGooglePhotos.setImageDrawable(icon)
                binding.fabGooglePhotos.show()
            } catch (e: Exception) {
                binding.fabGooglePhotos.hide()
            }
        } else {
            binding.fabGooglePhotos.hide()
        }
        viewModel = ViewModelProvider(this).get(ImageGridViewModel::class.java)
        // Tied to viewLifecycleOwner, so results stop arriving after onDestroyView, while the view
        // model can outlive the view.
        viewModel.images.observe(viewLifecycleOwner, { result ->
            mainActivity.hidePleaseWait()
            // Each result replaces the list, as a reload brings every image again. The empty
            // message is only ever shown here, never hidden.
            images.clear()
            images.addAll(result)
            if (images.isEmpty()) {
                binding.noItemsMessage.visible()
            }
            mAdapter.notifyDataSetChanged()
        })
        // The wait screen stays up until the observer gets the first result from loadImages.
        mainActivity.showPleaseWait()
        viewModel.loadImages()
    }

    override fun onBackPressed() {
        // Left with no pick: no picture is awaited any more.
        mainActivity.pickingBackground = false
        // Unlike the result path, imagePicked is not set before relaunching.
        mainActivity.relaunchAtHome()
    }
}
