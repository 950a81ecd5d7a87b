/*
 * Shows the user's saved images in a RecyclerView and lets them filter, select, share, rename and
 * delete them. onViewCreated wires the adapter, the scroll listener and the view model, then
 * observes the image LiveData. Toolbar buttons are entries in mainActivity.actionItems:
 * resetActions registers them and updateActionsForSelection decides which are visible from the
 * adapter's selection state. Search text is trimmed and handed to the view model, which reloads
 * the list. Delete and rename first pass a storage permission check, and if that check is
 * deferred, onPermissionGranted resumes the flow using the request code and the pending fields.
 */
package com.pellania.lannotra.fragments

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.media.ImageUtils
import app.media.MediaItem
import app.media.MenuAction
import app.media.MyImagesViewModel
import app.myimages.MyImagesAdapter
import app.layouts.MyImagesBinding
import app.dialogs.AlertDialogFragment
import app.dialogs.RenameItemDialog
import app.ui.actions.BaseFragment
import app.ui.actions.DeleteImageLambda
import app.ui.actions.ImageOpenHandler
import app.ui.actions.ImageOptionsPopup
import app.ui.actions.ImagesListObserver
import app.ui.actions.RenameImageLambda
import app.ui.actions.ScrollStateListener
import app.util.AppUtils
import com.pellania.lannotra.MainActivity
import com.pellania.lannotra.R
import kotlinx.coroutines.launch

/**
 * Fragment for displaying a list of saved images.
 * Supports searching, multi-selection for deletion, and image management (rename, share, delete, know the path).
 */
class MyImagesFragment : BaseFragment(), PopupMenu.OnMenuItemClickListener {
    /**
     * Index into the adapter's current list that onMenuItemClick reads for every popup action, so
     * it must be in range of that list when a popup item is chosen.
     */
    @JvmField
    var selectedPosition = initialIndex
    /**
     * Null until onViewCreated, yet applyFilter dereferences it with !!, so search callbacks must
     * not arrive before the view is created.
     */
    var viewModel: MyImagesViewModel? = null
    /**
     * While true, applyFilter and onBackPressed stop the scroll and repost themselves instead of
     * acting.
     */
    @JvmField
    var isScrolling = false

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    @JvmField
    var binding: MyImagesBinding? = null

    /**
     * Raw search text; it is trimmed only when applyFilter compares it with the view model's
     * query.
     */
    var searchText = ""
    /**
     * Assigned in onViewCreated; every action handler, updateActionsForSelection and getAdapter
     * read it, so none may run before that.
     */
    private lateinit var mAdapter: MyImagesAdapter

    // Temporary storage for permissions flow
    @JvmField
    var pendingImageName: String? = null
    /**
     * Both pending fields are read with !! when the rename request code comes back, so they must
     * be set before a rename permission request is made.
     */
    @JvmField
    var pendingImage: MediaItem? = null

    /** Resumes blocked operations (deletion or rename) when storage permission is granted. */
    override fun onPermissionGranted(requestCode: Int) {
        // Re-enters the permission check rather than deleting directly, so the deletion still runs
        // only if the check now returns true.
        if (requestCode == DELETE_PERMISSION_REQUEST_CODE) {
            requestPermissionAndDeleteSelected()
        } else if (requestCode == RENAME_PERMISSION_REQUEST_CODE) {
            renameIfPermissionGranted(pendingImageName!!, pendingImage!!)
        }
    }

    /** Triggered when the search query is updated. */
    override fun onSearchQueryChanged(newText: String) {
        searchText = newText
        applyFilter()
    }

    /** Handles global selection actions (Select All, Delete, etc). */
    override fun onActionSelected(itemId: Int) {
        when (itemId) {
            R.id.action_search -> {
                mainActivity.setSearchMode(true, false)
            }

            R.id.action_trash -> {
                // The keyboard is known to be visible here, so toggling the soft input hides it
                // before the confirmation is shown.
                if (mainActivity.isKeyboardVisible) {
                    (mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
                }
                // Nothing is deleted unless the user confirms, and even then only through the
                // permission check.
                mainActivity.showMessage(
                    message = R.string.delete_selected_images, onPositive = { requestPermissionAndDeleteSelected() }
                )
            }

            R.id.action_select_all -> {
                if (mainActivity.isKeyboardVisible) {
                    (mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
                }
                // Marks every item in the current list, so the count equals the list size and
                // updateActionsForSelection takes its all-selected branch, showing trash and
                // deselect-all.
                for (item in mAdapter.getCurrentList()) {
                    item.setSelected(true)
                }
                mAdapter.selectedCount = mAdapter.getCurrentList().size
                mAdapter.notifyItemRangeChanged(0, mAdapter.getCurrentList().size)
                updateActionsForSelection(mAdapter.getCurrentList().size)
            }

            R.id.action_deselect_all -> {
                if (mainActivity.isKeyboardVisible) {
                    (mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
                }
                mAdapter.clearSelection()
                updateActionsForSelection(0)
            }

            R.id.action_enable_multi_select -> {
                // Every row is redrawn so that all of them change to the selection layout; passing
                // 0 then shows only select-all.
                mAdapter.setSelectionMode(true)
                mAdapter.notifyDataSetChanged()
                updateActionsForSelection(0)
            }

            R.id.action_more -> {
                mainActivity.setVerToolbarVisible(true)
                // Returns early so the vertical toolbar opened here is not hidden again by the
                // shared step below.
                return
            }

            else -> {
            }
        }
        // Every other id, unmatched ones included, ends by hiding the vertical toolbar.
        mainActivity.setVerToolbarVisible(false)
    }

    /** Registers this fragment's actions in the app's main toolbar mapping. */
    override fun resetActions() {
        super.resetActions()
        super.resetActions()

        // updateActionsForSelection looks these entries up with !!, so resetActions must run
        // before it, as onViewCreated does.
        val items = mainActivity.actionItems
        items.put(R.id.action_search, MenuAction(R.id.action_search, R.drawable.ic_search_24dp, R.string.search_title))
        items.put(R.id.action_trash, MenuAction(R.id.action_trash, R.drawable.ic_delete_24dp, R.string.delete))
        items.put(R.id.action_select_all, MenuAction(R.id.action_select_all, R.drawable.ic_select_all_24dp, R.string.select_all))
        items.put(
            R.id.action_deselect_all,
            MenuAction(R.id.action_deselect_all, R.drawable.ic_deselect_all_24dp, R.string.deselect_all)
        )
        items.put(
            R.id.action_enable_multi_select,
            MenuAction(R.id.action_enable_multi_select, R.drawable.ic_enable_multi_select_24dp, R.string.multi_selection)
        )
        items.put(R.id.action_more, MenuAction(R.id.action_more, R.drawable.ic_more_24dp, R.string.more))
    }

    /** Checks permission to modify/delete files before removing them. */
    fun requestPermissionAndDeleteSelected() {
        // If the call returns false, nothing is deleted now; the deletion resumes in
        // onPermissionGranted under the delete request code.
        if (ImageUtils.requestPermissionIfNeeded(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, DELETE_PERMISSION_REQUEST_CODE)) {
            deleteSelectedImages()
        }
    }

    /** Deletes the selected images. */
    fun deleteSelectedImages() {
        val activity = mainActivity
        val currentList = mAdapter.getCurrentList()
        val selectedList = ArrayList<MediaItem>()
        var containsProjectFiles = false

        for (item in currentList) {
            if (item.isSelected) {
                selectedList.add(item)
                // A media id of -1 sets the flag that is passed on to
                // MainActivity.deleteSelectedImages.
                if (item.getMediaId() == -1L) {
                    containsProjectFiles = true
                }
            }
        }

        activity.showPleaseWait()
        // The coroutine runs in the activity's lifecycleScope, so it is tied to the activity
        // rather than to this fragment's view.
        activity.lifecycleScope.launch {
            MainActivity.deleteSelectedImages(activity, selectedList, containsProjectFiles)
        }
        // The count is reset at once, before the launched deletion finishes; the items' isSelected
        // flags are not cleared here.
        mAdapter.selectedCount = 0
        updateActionsForSelection(0)
    }

    /** Exits selection mode and restores standard browsing. */
    fun exitMultiSelect() {
        mAdapter.setSelectionMode(false)
        mAdapter.clearSelection()
        updateActionsForSelection(0)
    }

    /** Submits the search text to the ViewModel to filter the images. */
    fun applyFilter() {
        // While a refresh is pending, the filter is retried after the recycler view's next posted
        // pass. It keeps reposting until isScrolling is cleared.
        if (this.isScrolling) {
            this.binding!!.recyclerView.stopScroll()
            binding!!.recyclerView.post(Runnable { this.applyFilter() })
            return
        }

        // Trims characters up to and including space from both ends, so "  cat\n" becomes "cat".
        val query = this.searchText.trim { it <= ' ' }
        // Only a changed trimmed query shows the wait indicator and reloads; typing a trailing
        // space changes nothing.
        if (query != viewModel!!.getSearchQuery()) {
            mainActivity.showPleaseWait()

            if (viewModel!!.getSearchQuery() != query) {
                viewModel!!.setSearchQuery(query)
                viewModel!!.loadImages()
            }
        }
    }

    /** Checks permission to modify/delete files before renaming them. */
    fun renameIfPermissionGranted(newName: String, image: MediaItem) {
        // Same pattern as deletion: if this returns false, the rename resumes from
        // onPermissionGranted using pendingImageName and pendingImage.
        val granted = ImageUtils.requestPermissionIfNeeded(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, RENAME_PERMISSION_REQUEST_CODE)

        if (granted) {
            mainActivity.lifecycleScope.launch {
                mainActivity.renameImage(newName, image)
            }
        }
    }

    /** Updates the toolbar actions depending on whether the user is in Selection Mode or not. */
    fun updateActionsForSelection(selectedCount: Int) {
        // This method only ever sets visible to true; the one exception is the multi-select
        // toggle, which can be set to false.
        mainActivity.clearHighlights()
        val items = mainActivity.actionItems

        if (mAdapter.selectionMode) {
            // The title uses the adapter's own count rather than the parameter, for example
            // "Selected: 3" when the string ends in a colon.
            mainActivity.setTitleText(getString(R.string.selected_colon) + mAdapter.selectedCount)

            if (mAdapter.getCurrentList().isEmpty()) {
                // An empty list ends selection mode; exitMultiSelect calls back into this method,
                // which then takes the browsing branch, and refreshViews runs again below.
                exitMultiSelect()
            } else if (selectedCount > 0) {
                // With 5 items: 5 selected shows trash and deselect-all, 2 selected shows trash
                // and select-all, and 0 selected shows only select-all.
                if (selectedCount == mAdapter.getCurrentList().size) {
                    items[R.id.action_trash]!!.visible = true
                    items[R.id.action_deselect_all]!!.visible = true
                    mainActivity.refreshViews(true)
                    return
                } else {
                    items[R.id.action_trash]!!.visible = true
                    items[R.id.action_select_all]!!.visible = true
                }
            } else {
                items[R.id.action_select_all]!!.visible = true
            }
        } else {
            val toggleItem = items[R.id.action_enable_multi_select]!!
            // Multi-select is offered only when there is at least one image.
            toggleItem.visible = !mAdapter.getCurrentList().isEmpty()
            items[R.id.action_search]!!.visible = true
            mainActivity.setTitleRes(R.string.my_images)
        }

        mainActivity.refreshViews(true)
    }

    /** Inflates the ViewBinding for My Images list. */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = MyImagesBinding.inflate(inflater, container, false)
        return binding!!.mainLayout
    }

    /** Releases the view binding. */
    override fun onDestroyView() {
        super.onDestroyView()
        // Drops view references once the view is gone; the LiveData observer is detached at the
        // same time because it is bound to viewLifecycleOwner.
        binding = null
    }

    /** Prepares the layout, adapter, search observers, and image loading. */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val activity = mainActivity
        // Registers this fragment with the activity as its active editor.
        activity.activeEditor = this
        activity.setTitleRes(R.string.my_images)
        activity.lockDrawer()

        binding!!.recyclerView.addOnScrollListener(ScrollStateListener(this))

        mAdapter = MyImagesAdapter(this, binding!!.recyclerView)
        binding!!.recyclerView.setAdapter(mAdapter)
        binding!!.recyclerView.setLayoutManager(LinearLayoutManager(mainActivity))
        mAdapter.onItemClick = ImageOpenHandler(0, this)
        mAdapter.onSelectionCountChanged = ImageOpenHandler(1, this)
        mAdapter.onShowMoreClick = ImageOptionsPopup(this)

        // Actions must be registered before updateActionsForSelection dereferences them.
        resetActions()
        updateActionsForSelection(0)
        mainActivity.setSearchHint(getString(R.string.search))
        searchText = ""
        mainActivity.showPleaseWait(null, null)

        val observer = ImagesListObserver(this)
        // The provider is scoped to this fragment, so the view model and its LiveData outlive view
        // recreation.
        viewModel = ViewModelProvider(this).get(MyImagesViewModel::class.java)

        // The image list is created and loaded only the first time; after the view is recreated,
        // the existing data is reused.
        if (viewModel!!.getImages() == null) {
            viewModel!!.setImages(MutableLiveData())
            viewModel!!.loadImages()
        }

        viewModel!!.getImages()!!.observe(viewLifecycleOwner, observer)

        // searchText was just reset to empty, so a query still held in the view model is cleared
        // and the full list is reloaded to match.
        if (!viewModel!!.getSearchQuery().isEmpty() && "" != viewModel!!.getSearchQuery()) {
            viewModel!!.setSearchQuery("")
            viewModel!!.loadImages()
        }
    }

    /** Intercepts actions selected inside a single image's pop-up menu. */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val currentList = mAdapter.getCurrentList()
        when (item.getItemId()) {
            R.id.action_see_route -> {
                mainActivity.showMessage(null, currentList.get(selectedPosition).path)
            }

            R.id.action_share_image -> {
                val activity = mainActivity
                val image = currentList.get(selectedPosition)
                val intent = Intent(Intent.ACTION_SEND)
                // The image is sent as a stream URI with a wildcard image type, and the user picks
                // the target app from a chooser.
                intent.putExtra(Intent.EXTRA_STREAM, image.resolveUri(activity))
                intent.type = "image/*"
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_with)))
            }

            R.id.action_rename_image -> {
                // The current title seeds the dialog, and RenameImageLambda handles the entered
                // name.
                val currentName = currentList.get(selectedPosition).title

                val renameDialog = RenameItemDialog()
                renameDialog.setCurrentName(currentName!!)
                renameDialog.setOnRename(RenameImageLambda(this))
                AppUtils.showDialog(
                    mainActivity, renameDialog, "RenameImage"
                )
            }

            R.id.action_delete_image -> {
                val imageName: String? = mAdapter.getItem(selectedPosition).title
                val message: String = getString(R.string.delete_item_quest, imageName)

                val confirmationDialog = AlertDialogFragment()
                confirmationDialog.setPositiveText(mainActivity.getString(R.string.yes))
                confirmationDialog.setNegativeText(mainActivity.getString(R.string.no))
                confirmationDialog.setTitleText(null)
                confirmationDialog.setMessageText(message)
                // Only the positive button has a handler; no negative handler is set.
                confirmationDialog.setOnPositiveClick(DeleteImageLambda(this))
                confirmationDialog.setOnNegativeClick(null)
                confirmationDialog.show(mainActivity.supportFragmentManager, "ConfirmationDialog")
            }
        }

        // Returns true for every id, including unmatched ones, so the click is always reported as
        // handled.
        return true
    }

    /** Handles going back: closes the search, leaves selection mode or returns home. */
    override fun onBackPressed() {
        // Deferred while scrolling, in the same way as applyFilter.
        if (this.isScrolling) {
            binding!!.recyclerView.stopScroll()
            binding!!.recyclerView.post(Runnable { this.onBackPressed() })
            return
        }

        val activity = mainActivity
        // Back closes search first, then leaves selection mode, and only then relaunches at home.
        if (activity.isSearchVisible) {
            activity.setSearchMode(false, false)
        } else if (mAdapter.selectionMode) {
            exitMultiSelect()
        } else {
            activity.relaunchAtHome()
        }
    }

    companion object {
        const val initialIndex = 0

        // Request codes for the storage permission
        private const val DELETE_PERMISSION_REQUEST_CODE = 10
        /**
         * These two codes tell onPermissionGranted whether to resume a deletion or a rename.
         */
        private const val RENAME_PERMISSION_REQUEST_CODE = 20

        /**
         * Static accessor for the private adapter, callable from Java as a static method; it
         * throws if used before onViewCreated has assigned the adapter.
         */
        @JvmStatic
        fun getAdapter(fragment: MyImagesFragment): MyImagesAdapter = fragment.mAdapter
    }
}
