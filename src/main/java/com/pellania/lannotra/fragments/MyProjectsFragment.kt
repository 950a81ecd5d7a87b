/*
 * Shows the user's saved projects in a vertical list and drives the host activity's shared toolbar
 * for them. resetActions registers the menu actions, updateToolbar picks which are visible from
 * the adapter's selection mode and count, and onActionSelected carries them out. Project data
 * comes from a ProjectsViewModel whose LiveData a ProjectsObserver watches, and search text flows
 * through onSearchQueryChanged and applyFilter into the view model's query and a reload. Opening a
 * project reads it from the database off the main thread, deploys it into the activity, then
 * leaves the list through onBackPressed.
 */
package com.pellania.lannotra.fragments

import android.content.Context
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
import androidx.recyclerview.widget.RecyclerView
import com.pellania.lannotra.MainActivity
import com.pellania.lannotra.R
import com.pellania.lannotra.db.AppDb
import app.media.MenuAction
import app.media.ProjectsViewModel
import app.project.db.Project
import app.layouts.ProjectsBinding
import app.dialogs.ProjectNameDialog
import app.myimages.MyProjectsAdapter
import app.ui.actions.BaseFragment
import app.ui.actions.DeleteProjectLambda
import app.ui.actions.ProjectMenuShower
import app.ui.actions.ProjectSelectListener
import app.ui.actions.ProjectTitleLambda
import app.ui.actions.ProjectsObserver
import app.ui.actions.ProjectsRefreshRunnable
import app.ui.actions.ProjectsRefreshTask
import app.ui.actions.ProjectsScrollListener
import app.ui.actions.ProjectsTouchListener
import app.ui.actions.SaveAndCallbackLambda
import app.ui.actions.deleteSelectedProjects
import app.util.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Also acts as the listener for the per-row popup menu, so rename and delete choices from that
 * popup come back to onMenuItemClick.
 */
class MyProjectsFragment : BaseFragment(), PopupMenu.OnMenuItemClickListener {

    /**
     * Latest text typed into the search field; applyFilter compares it with appliedQuery and with
     * the view model's query.
     */
    var searchQuery = ""
    /**
     * Last query that applyFilter accepted without being forced, used to skip repeated refreshes
     * for unchanged text.
     */
    var appliedQuery = ""
    /**
     * While true, applyFilter stops the list and posts the refresh instead of running it at once.
     */
    var isScrolling = false
    /**
     * Row whose popup menu is open; onMenuItemClick reads the project at this index, so it must
     * stay inside mAdapter.items.
     */
    var selectedPosition = 0
    lateinit var mAdapter: MyProjectsAdapter
    /**
     * Non-null only between onCreateView and onDestroyView, so every binding!! use must run inside
     * that window.
     */
    @JvmField
    var binding: ProjectsBinding? = null
    /**
     * Obtained through ViewModelProvider in onViewCreated, so its projects LiveData and search
     * query outlive a recreated view.
     */
    var viewModel: ProjectsViewModel? = null

    fun getAdapter(): MyProjectsAdapter = mAdapter

    /**
     * Stores the text and hands off to applyFilter, which decides whether a reload is needed.
     */
    override fun onSearchQueryChanged(newText: String) {
        searchQuery = newText
        applyFilter(this)
    }

    /**
     * Every action except action_more hides the secondary toolbar after it runs; trash, select all
     * and deselect all first close a visible soft keyboard.
     */
    override fun onActionSelected(actionId: Int) {
        when (actionId) {
            R.id.action_trash -> {
                if (mainActivity.isKeyboardVisible) {
                    val imm = mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0)
                }
                mainActivity.showMessage(
                    message = R.string.delete_selected_projects,
                    onPositive = {
                        deleteSelectedProjects(this)
                    }
                )
            }

            R.id.action_select_all -> {
                if (mainActivity.isKeyboardVisible) {
                    val imm = mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0)
                }
                // Marks every row, then sets selectedCount to the full size and passes that size
                // on, so updateToolbar shows trash and deselect all; with 4 items it gets 4 == 4.
                for (projectInfo in mAdapter.items) {
                    projectInfo.selected = true
                }
                mAdapter.selectedCount = mAdapter.items.size
                mAdapter.notifyItemRangeChanged(0, mAdapter.items.size)
                updateToolbar(mAdapter.items.size)
            }

            R.id.action_deselect_all -> {
                if (mainActivity.isKeyboardVisible) {
                    val imm = mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0)
                }
                mAdapter.clearSelection()
                updateToolbar()
            }

            // With unsaved changes the user is asked first: the positive button saves and then
            // runs runNewProject, and the negative button runs a task built around the same
            // runNewProject; otherwise it runs at once.
            R.id.action_new_project -> {
                val runNewProject = ProjectsRefreshTask(1, this)
                if (MainActivity.saveChanges) {
                    mainActivity.showMessage(
                        title = R.string.you_have_an_open_project,
                        message = R.string.save_changes_quest,
                        onPositive = SaveAndCallbackLambda(
                            this,
                            runNewProject
                        ),
                        onNegative = ProjectsRefreshTask(0, runNewProject)
                    )
                } else {
                    runNewProject()
                }
            }

            R.id.action_enable_multi_select -> {
                // Rebinds every row so each one sees the new selection mode, then rebuilds the
                // toolbar with no count, which leaves only select all among the selection actions.
                mAdapter.selectionMode = true
                mAdapter.notifyDataSetChanged()
                updateToolbar()
            }

            R.id.action_search -> {
                mainActivity.setSearchMode(true, false)
            }

            R.id.action_more -> {
                mainActivity.setVerToolbarVisible(true)
            }
        }

        if (actionId != R.id.action_more) {
            mainActivity.setVerToolbarVisible(false)
        }
    }

    /**
     * Registers each toolbar action under its id in the activity's map; updateToolbar casts these
     * entries to MenuAction, so it fails if it runs before this.
     */
    override fun resetActions() {
        super.resetActions()
        super.resetActions()
        val actionItems = mainActivity.actionItems
        actionItems.put(
            R.id.action_search,
            MenuAction(R.id.action_search, R.drawable.ic_search_24dp, R.string.search_title)
        )
        actionItems.put(
            R.id.action_trash,
            MenuAction(R.id.action_trash, R.drawable.ic_delete_24dp, R.string.delete)
        )
        actionItems.put(
            R.id.action_deselect_all,
            MenuAction(R.id.action_deselect_all, R.drawable.ic_deselect_all_24dp, R.string.deselect_all)
        )
        actionItems.put(
            R.id.action_select_all,
            MenuAction(R.id.action_select_all, R.drawable.ic_select_all_24dp, R.string.select_all)
        )
        actionItems.put(
            R.id.action_new_project,
            MenuAction(R.id.action_new_project, R.drawable.ic_new_file_24dp, R.string.new_project)
        )
        actionItems.put(
            R.id.action_enable_multi_select,
            MenuAction(R.id.action_enable_multi_select, R.drawable.ic_enable_multi_select_24dp, R.string.multi_selection)
        )
        actionItems.put(
            R.id.action_more,
            MenuAction(R.id.action_more, R.drawable.ic_more_24dp, R.string.more)
        )
    }

    /**
     * In selection mode the title shows the count, and an empty list drops out of selection mode.
     * Otherwise the actions depend on itemsSelected: with 5 items, 5 shows trash and deselect all,
     * 3 shows trash and select all, and NONE shows only select all. This method only turns actions
     * on; outside selection mode multi-select shows only when the list has items.
     */
    fun updateToolbar(itemsSelected: Int = NONE) {
        mainActivity.clearHighlights()
        val actionItems = mainActivity.actionItems
        if (mAdapter.selectionMode) {
            val title = getString(R.string.selected_colon) + mAdapter.selectedCount
            mainActivity.setTitleText(title)
            if (mAdapter.items.isEmpty()) {
                exitMultiSelect()
            } else {
                if (itemsSelected > NONE && itemsSelected == mAdapter.items.size) {
                    (actionItems.get(R.id.action_trash) as MenuAction).visible = true
                    (actionItems.get(R.id.action_deselect_all) as MenuAction).visible = true
                } else if (itemsSelected > NONE) {
                    (actionItems.get(R.id.action_trash) as MenuAction).visible = true
                    (actionItems.get(R.id.action_select_all) as MenuAction).visible = true
                } else {
                    (actionItems.get(R.id.action_select_all) as MenuAction).visible = true
                }
            }
        } else {
            mainActivity.setTitleRes(R.string.my_projects)
            (actionItems.get(R.id.action_enable_multi_select) as MenuAction).visible = mAdapter.items.isNotEmpty()
            (actionItems.get(R.id.action_search) as MenuAction).visible = true
            (actionItems.get(R.id.action_new_project) as MenuAction).visible = true
        }
        // Called once after all visibility flags are set, so the activity redraws the toolbar a
        // single time.
        mainActivity.refreshViews(true)
    }

    /**
     * Turns off the mode before clearing and rebuilding, so updateToolbar takes the normal-list
     * branch.
     */
    fun exitMultiSelect() {
        mAdapter.selectionMode = false
        mAdapter.clearSelection()
        updateToolbar()
    }

    /**
     * Reads the project by id on the IO dispatcher, opening the database when it is missing or
     * closed, and deploys it into the activity's layers on the main thread. If the project has a
     * background path, it loads that image on IO, recycles the old bitmap and stores the new one.
     * The wait indicator stays up through all of these steps.
     */
    fun openProject(position: Int) {
        val projectInfo = mAdapter.items[position]
        val projectId = projectInfo.id
        mainActivity.showPleaseWait()
        // Launched in lifecycleScope, so the whole load is cancelled if the fragment is destroyed
        // before it finishes.
        lifecycleScope.launch {
            var project: Project? = null
            withContext(Dispatchers.IO) {
                val context = mainActivity
                if (AppDb.instance == null || !AppDb.instance!!.isOpen) {
                    AppDb.open(context)
                }
                project = AppDb.instance!!.projectDao().getById(projectId)
            }
            val mainLayers = mainActivity.layers
            mainActivity.deployProject(mainLayers, project!!)
            withContext(Dispatchers.IO) {
                if (project?.bgImagePath != null) {
                    val newBackgroundImage = mainActivity.loadImage(project!!.bgImagePath!!)
                    val oldBackgroundImage = mainActivity.backgroundImage
                    oldBackgroundImage?.bitmap?.recycle()
                    mainActivity.backgroundImage = newBackgroundImage
                }
            }
            mainActivity.hidePleaseWait()
            // currentProject is set only after loading finishes. onBackPressed then leaves the
            // list by exiting multi-select, closing search, or relaunching at home.
            mainActivity.currentProject = projectInfo
            onBackPressed()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fr_my_projects, container, false)
        binding = ProjectsBinding.bind(view)
        // Returns the binding's root layout as the fragment view rather than the raw inflated
        // view.
        return binding!!.mainLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so the view hierarchy is not held after the view is gone.
        binding = null
    }

    /**
     * Wires the adapter's click, selection and more-menu listeners, then registers the actions
     * before the first toolbar update, because updateToolbar needs those entries.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mainActivity.newProjectRequested = false
        mainActivity.setSearchHint(getString(R.string.project_name))
        mainActivity.activeEditor = this
        mainActivity.lockDrawer()
        binding!!.rvProjects.addOnScrollListener(ProjectsScrollListener(this))
        mAdapter = MyProjectsAdapter(this, binding!!.rvProjects)
        mAdapter.onItemClickListener = ProjectSelectListener(0, this)
        mAdapter.onSelectionChangeListener = ProjectSelectListener(1, this)
        mAdapter.onShowMoreListener = ProjectMenuShower(this)
        binding!!.rvProjects.adapter = mAdapter
        binding!!.rvProjects.layoutManager = LinearLayoutManager(mainActivity, RecyclerView.VERTICAL, false)
        binding!!.rvProjects.setOnTouchListener(ProjectsTouchListener(this))
        resetActions()
        updateToolbar()
        val projectsObserver = ProjectsObserver(this)
        mainActivity.showPleaseWait(null, null)
        viewModel = ViewModelProvider(this).get(ProjectsViewModel::class.java)
        // The LiveData is created and loaded only once per view model, so a recreated view reuses
        // the list already loaded instead of querying again.
        if (viewModel!!.projects == null) {
            viewModel!!.projects = MutableLiveData()
            viewModel!!.loadProjectsInfo()
        }
        viewModel!!.projects!!.observe(viewLifecycleOwner, projectsObserver)
        // The new fragment's searchQuery starts empty, so a query left in the view model is
        // cleared and the list reloaded to match the empty field.
        if (viewModel!!.searchQuery.isNotEmpty() && "" != viewModel!!.searchQuery ) {
            viewModel!!.searchQuery = ""
            viewModel!!.loadProjectsInfo()
        }
    }

    /**
     * Always returns true, including for ids it does not handle, so the popup treats every click
     * as consumed.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_rename_video -> {
                val projectInfo = mAdapter.items[selectedPosition]
                val nameEditDialog = ProjectNameDialog()
                nameEditDialog.isCancelable = true
                nameEditDialog.initialName = projectInfo.title!!
                nameEditDialog.onConfirm = ProjectTitleLambda(this, projectInfo, selectedPosition)
                AppUtils.showDialog(mainActivity, nameEditDialog, "ProjectName")
            }
            R.id.action_delete_video -> {
                val projectInfo = mAdapter.items[selectedPosition]
                val name = projectInfo.title
                // Picks the Arabic question mark when the idioma resource equals "arabic",
                // otherwise "?".
                val message = if (mainActivity.getString(R.string.idioma) == "arabic") "؟" else "?"
                val template = mainActivity.getString(R.string.start_interrogation)
                // A template equal to "a" means no prefix; for a project named Trip the message
                // becomes the delete string, then "Trip" in quotes, then the mark. Any other
                // template is put in front of that same text.
                val annotatedMessage = if (template == "a") {
                    StringBuilder()
                        .append(mainActivity.getString(R.string.delete))
                        .append(" \"")
                        .append(name)
                        .append("\" ")
                        .append(message)
                        .toString()
                }
                else StringBuilder()
                    .append(template)
                    .append(mainActivity.getString(R.string.delete))
                    .append(" \"")
                    .append(name)
                    .append("\" ")
                    .append(message)
                    .toString()
                // Deletion happens only if the user confirms; DeleteProjectLambda gets the
                // position as it was when the dialog opened.
                mainActivity.showConfirmDialog(
                    title = null,
                    message = annotatedMessage,
                    positiveClicked = DeleteProjectLambda(
                        this,
                        selectedPosition
                    ),
                    null,
                    null,
                    true
                )
            }
        }
        return true
    }

    /**
     * Checks in priority order: leaving selection mode comes first, then closing search, and only
     * then leaving the list for the home screen.
     */
    override fun onBackPressed() {
        if (mAdapter.selectionMode) {
            exitMultiSelect()
        } else if (mainActivity.isSearchVisible) {
            mainActivity.setSearchMode(false, false)
        } else {
            mainActivity.relaunchAtHome()
        }
    }

    companion object {
        /**
         * Default for updateToolbar meaning no selection count, which gives the same result as
         * zero selected.
         */
        const val NONE = 0

        @JvmStatic
        fun deleteSelectedProjects(fragment: MyProjectsFragment) {
            fragment.mainActivity.showPleaseWait()
            fragment.lifecycleScope.launch {
                fragment.deleteSelectedProjects()
            }
        }

        /**
         * While the list scrolls, any pending fling is stopped and the refresh is posted to the
         * list's queue. Otherwise an unchanged query is skipped: appliedQuery "ab" with
         * searchQuery "ab" returns early. Passing forced skips that check and leaves appliedQuery
         * as it is.
         */
        @JvmStatic @JvmOverloads
        fun applyFilter(fragment: MyProjectsFragment, forced: Boolean = false) {
            if (fragment.isScrolling) {
                fragment.binding!!.rvProjects.stopScroll()
                fragment.binding!!.rvProjects.post ( ProjectsRefreshRunnable (fragment) )
            } else {
                if (!forced) {
                    if (fragment.searchQuery == fragment.appliedQuery) {
                        return
                    }
                    fragment.appliedQuery = fragment.searchQuery
                }
                // The view model is reloaded only when its query differs, so a forced call whose
                // text already matches the view model does nothing.
                if (fragment.searchQuery != fragment.viewModel!!.searchQuery ) {
                    fragment.mainActivity.showPleaseWait()
                    if (fragment.searchQuery != fragment.viewModel!!.searchQuery ) {
                        fragment.viewModel!!.searchQuery = fragment.searchQuery
                        fragment.viewModel!!.loadProjectsInfo()
                    }
                }
            }
        }
    }
}
