package com.pellania.lannotra

import android.animation.ValueAnimator
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.media.AppRater
import app.media.BlurMaskRenderer
import app.media.GlobalBitmapsLoader
import app.media.Photo
import app.media.PhotoClickHandler
import app.media.PleaseWaitFader
import app.media.ProjectClickHandler
import app.media.RenderScriptBlur
import app.media.ReviewCompleteListener
import app.media.SearchCloseListener
import app.media.SearchQueryListener
import app.bezier.RectPath
import app.bezier.VectorPath
import app.media.editor.data.ProjectEntity
import app.media.editor.databinding.ActivityMainBinding
import app.cutter.view.ActionOptionAdapter
import app.cutter.view.Selector
import app.cutter.view.ToolbarAdapter
import app.edit.undo.PathAction
import com.google.android.material.navigation.NavigationView
import com.pellania.lannotra.views.ProgressCircle
import d.d.b.a.a.l_2
import kotlinx.coroutines.Dispatchers
import l.b.c.h
import java.io.File
import kotlin.math.abs

/**
 * Hosts the drawer layout, both toolbars and the please-wait overlay. The companion fields are
 * process-wide and are shared with other classes.
 */
class MainActivity : h(), NavigationView.a {

    /**
     * These values are overwritten from resources, display size and preferences every time an
     * activity is created, so they always reflect the most recent onCreate.
     */
    companion object {

        @JvmStatic
        var activeTool = 0
        var maxScale = 2f
        var defaultScale = 1f
        var brushSize = 4
        var dp1Size = 1
        var dirtyFlag = false
        var defaultTextSize = 12f
        var baseFontSize = 12f
        lateinit var typefaceNames: List<String>
        var maxBitmapSize = 512f
        lateinit var moveBmp: Bitmap
        lateinit var resizeBmp: Bitmap
        lateinit var rotatorBmp: Bitmap
    }

    lateinit var toolbarVerAdapter: ActionOptionAdapter
    lateinit var toolbarHorAdapter: ToolbarAdapter
    lateinit var rvToolbarVer: RecyclerView
    lateinit var fadeValueAnimator: ValueAnimator

    @JvmField
    var adLoader: l_2? = null
    var pendingIntent: Intent? = null

    @JvmField
    var isDrawing = false
    var hasPendingChanges = false
    var isKeyboardVisible = false
    @JvmField
    var currentProject: ProjectEntity? = null
    @JvmField
    var isBusy = false
    lateinit var activeTool2: Selector
    var backgroundImage: Photo? = null
    var previewBitmap: Bitmap? = null
    lateinit var bgBox: VectorPath
    lateinit var binding: ActivityMainBinding
    var cloneMaskState = 0
    var appNavigator: RenderScriptBlur? = null
    var cloneMask: BlurMaskRenderer? = null
    var hasBgImage = false
    var currentMode = 1
    var defaultMode = 2
    var currentPath = "/"
    var isFirstRun = true
    val actions: MutableList<PathAction> = ArrayList()
    val layers: MutableList<VectorPath> = ArrayList()
    var scaleFactor = 1f
    var cellWidth = 24
    var cellHeight = 24
    val srcRect = Rect()
    val blurSrcRect = Rect()
    var isBusy2 = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // The SDK level is read once. It chooses both the rating flow and how the display size is
        // measured.
        val currentapiVersion = Build.VERSION.SDK_INT
        super.onCreate(savedInstanceState)
        // The view is inflated with no parent and not attached. The root becomes the content view
        // only after every required view is found.
        val layoutVerView = layoutInflater.inflate(R.layout.activity_main, null, false)
        // Id of the view reported when the layout misses it
        var missingViewId = R.id.action_back
        val actionBack = layoutVerView.findViewById<ImageButton>(R.id.action_back)
        if (actionBack != null) {
            // missingViewId is moved forward before each lookup. If a lookup returns null, the
            // throw at the end names exactly that view.
            missingViewId = R.id.action_bar
            val actionBar = layoutVerView.findViewById<ConstraintLayout>(R.id.action_bar)
            if (actionBar != null) {
                missingViewId = R.id.ad_banner_container
                val adBannerContainer = layoutVerView.findViewById<LinearLayout>(R.id.ad_banner_container)
                if (adBannerContainer != null) {
                    // This is an unchecked cast. A layout whose root is not a DrawerLayout fails
                    // here with ClassCastException, not with the missing-view error.
                    val drawerLayout = layoutVerView as DrawerLayout
                    missingViewId = R.id.nav_host_fragment
                    val navHostFragment = layoutVerView.findViewById<FragmentContainerView>(R.id.nav_host_fragment)
                    if (navHostFragment != null) {
                        missingViewId = R.id.nav_view
                        val navView = layoutVerView.findViewById<NavigationView>(R.id.nav_view)
                        if (navView != null) {
                            missingViewId = R.id.please_wait_cancel
                            val pleaseWaitCancel = layoutVerView.findViewById<AppCompatButton>(R.id.please_wait_cancel)
                            if (pleaseWaitCancel != null) {
                                missingViewId = R.id.please_wait_message
                                val pleaseWaitMessage = layoutVerView.findViewById<TextView>(R.id.please_wait_message)
                                if (pleaseWaitMessage != null) {
                                    missingViewId = R.id.please_wait_progress_fin
                                    val pleaseWaitProgressFin = layoutVerView.findViewById<ProgressCircle>(R.id.please_wait_progress_fin)
                                    if (pleaseWaitProgressFin != null) {
                                        missingViewId = R.id.please_wait_screen
                                        val pleaseWaitScreen = layoutVerView.findViewById<ConstraintLayout>(R.id.please_wait_screen)
                                        if (pleaseWaitScreen != null) {
                                            missingViewId = R.id.rv_toolbar_hor
                                            val rvToolbarHor = layoutVerView.findViewById<RecyclerView>(R.id.rv_toolbar_hor)
                                            if (rvToolbarHor != null) {
                                                missingViewId = R.id.rv_toolbar_ver
                                                val rvToolbarVer = layoutVerView.findViewById<RecyclerView>(R.id.rv_toolbar_ver)
                                                if (rvToolbarVer != null) {
                                                    missingViewId = R.id.toolbar_search
                                                    val toolbarSearch = layoutVerView.findViewById<SearchView>(R.id.toolbar_search)
                                                    if (toolbarSearch != null) {
                                                        missingViewId = R.id.toolbar_title
                                                        val toolbarTitle = layoutVerView.findViewById<TextView>(R.id.toolbar_title)
                                                        if (toolbarTitle != null) {
                                                            // drawerLayout is passed twice, once as the binding
                                                            // root and once as the drawer field. getRoot()
                                                            // therefore returns the drawer.
                                                            val mainBinding = ActivityMainBinding(drawerLayout, actionBack, actionBar, adBannerContainer, drawerLayout, navHostFragment, navView, pleaseWaitCancel, pleaseWaitMessage, pleaseWaitProgressFin, pleaseWaitScreen, rvToolbarHor, rvToolbarVer, toolbarSearch, toolbarTitle)
                                                            binding = mainBinding
                                                            setContentView(mainBinding.getRoot())
                                                            // A font's position in this list is its index. Index
                                                            // 15 comes from the else branch, and inserting or
                                                            // reordering entries shifts every later index.
                                                            val names = ArrayList<String>(16)
                                                            for (i in 0..15) {
                                                                names.add(when (i) {
                                                                    0 -> "default.ttf"
                                                                    1 -> "aclonica.ttf"
                                                                    2 -> "comfortaa.ttf"
                                                                    3 -> "comicNeueSans.ttf"
                                                                    4 -> "digital.ttf"
                                                                    5 -> "elsieSwashCaps.ttf"
                                                                    6 -> "emilysCandy.ttf"
                                                                    7 -> "indieFlower.ttf"
                                                                    8 -> "lora.ttf"
                                                                    9 -> "nosifer.ttf"
                                                                    10 -> "pinyonScript.ttf"
                                                                    11 -> "playball.ttf"
                                                                    12 -> "righteous.ttf"
                                                                    13 -> "roboto.ttf"
                                                                    14 -> "sirinStencil.ttf"
                                                                    else -> "openSans.ttf"
                                                                })
                                                            }
                                                            // typefaceNames is lateinit in the companion.
                                                            // Reading it before the first onCreate throws
                                                            // UninitializedPropertyAccessException.
                                                            typefaceNames = names
                                                            // The animator runs from 0 to 1 over 1000 ms with
                                                            // easing at both ends, and PleaseWaitFader receives
                                                            // each frame. It is only configured here, not
                                                            // started.
                                                            fadeValueAnimator = ValueAnimator.ofFloat(0f, 1f)
                                                            fadeValueAnimator.addUpdateListener(PleaseWaitFader(this))
                                                            fadeValueAnimator.interpolator = AccelerateDecelerateInterpolator()
                                                            fadeValueAnimator.duration = 1000

                                                            d.d.b.b.a.h0(lifecycleScope, Dispatchers.IO, null, GlobalBitmapsLoader(this, null), 2, null)
                                                            val rater = AppRater(this)
                                                            // A stored "showRater" of false switches off both
                                                            // rating branches. When nothing is stored, rating
                                                            // stays on.
                                                            if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
                                                                if (rater.preferences.getBoolean("showRater", true)) {
                                                                    val currentTimeMillis = System.currentTimeMillis()
                                                                    // -1 means never recorded. On the first run the
                                                                    // current time is stored, so days starts at 0.
                                                                    var firstTimeStamp = rater.preferences.getLong("firstTimeStamp", -1)
                                                                    if (firstTimeStamp < 0) {
                                                                        firstTimeStamp = currentTimeMillis
                                                                        val editor = rater.preferences.edit()
                                                                        editor.putLong("firstTimeStamp", firstTimeStamp)
                                                                        editor.apply()
                                                                    }
                                                                    // 86400000 ms is one day, and integer division
                                                                    // truncates. For example, 6.9 days gives 6, which is
                                                                    // not yet enough.
                                                                    val days = (currentTimeMillis - firstTimeStamp) / 86400000
                                                                    val promptsCounter = rater.preferences.getInt("promptsCounter", 0)
                                                                    // The default of 0 means the very first check always
                                                                    // passes the 6-hour gap. 6 * 3600 * 1000 =
                                                                    // 21,600,000 ms, which fits in an Int.
                                                                    val lastCheckMills = rater.preferences.getLong("lastCheckMills", 0L)
                                                                    // Ask for an in-app review at most every 6 hours, once the app is a week old or was opened 10 times
                                                                    if (System.currentTimeMillis() - lastCheckMills > 6 * 3600 * 1000 && (days >= 7 || promptsCounter >= 10)) {
                                                                        val activity: Context = rater.activity
                                                                        val manager = activity.packageManager
                                                                        d.d.b.b.a.F(manager, ComponentName(activity.packageName, "com.google.android.play.core.common.PlayCoreDialogWrapperActivity"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED)
                                                                        // Falls back to the activity itself if the
                                                                        // application context is null.
                                                                        val context = activity.applicationContext ?: activity
                                                                        val reviewManager = d.d.b.c.a.e.c(d.d.b.c.a.e.g(context))
                                                                        val reviewService = reviewManager.a
                                                                        d.d.b.c.a.e.g.c.b(4, "requestInAppReview (%s)", arrayOf<Any?>(reviewService.b))
                                                                        val taskSource = d.d.b.c.a.g.n<Any?>()
                                                                        reviewService.a.a(d.d.b.c.a.e.e(reviewService, taskSource, taskSource))
                                                                        val task = taskSource.a
                                                                        task.b.a(d.d.b.c.a.g.g(d.d.b.c.a.g.e.a, ReviewCompleteListener(rater, reviewManager)))
                                                                        task.c()
                                                                        // Stores the same instant that was used for the day
                                                                        // count, so the next 6-hour window starts from this
                                                                        // create.
                                                                        val editor = rater.preferences.edit()
                                                                        editor.putLong("lastCheckMills", currentTimeMillis)
                                                                        editor.apply()
                                                                    }
                                                                    // Keep track of the number of times the user is prompted
                                                                    val editor = rater.preferences.edit()
                                                                    // The counter grows on every create while rating is
                                                                    // on, even right after a review request. After 10
                                                                    // creates the count rule is always met, and only the
                                                                    // 6-hour gap limits requests.
                                                                    editor.putInt("promptsCounter", promptsCounter + 1)
                                                                    editor.apply()
                                                                }
                                                            } else {
                                                                if (rater.preferences.getBoolean("showRater", true)) {
                                                                    val lastRemindMeLater = rater.preferences.getLong("lastRemindMeLater", -1)
                                                                    // -1 means "remind me later" was never chosen. Once
                                                                    // it is set, only the 3-day rule applies here and
                                                                    // promptsCounter stops growing. For example, a
                                                                    // reminder set 2 days ago shows nothing.
                                                                    if (lastRemindMeLater > 0) {
                                                                        val daysLater = (System.currentTimeMillis() - lastRemindMeLater) / 86400000
                                                                        if (daysLater >= 3) {
                                                                            rater.showRatingDialog()
                                                                        }
                                                                    } else {
                                                                        var firstTimeStamp = rater.preferences.getLong("firstTimeStamp", -1)
                                                                        if (firstTimeStamp < 0) {
                                                                            firstTimeStamp = System.currentTimeMillis()
                                                                            val editor = rater.preferences.edit()
                                                                            editor.putLong("firstTimeStamp", firstTimeStamp)
                                                                            editor.apply()
                                                                        }
                                                                        val days = (System.currentTimeMillis() - firstTimeStamp) / 86400000
                                                                        val promptsCounter = rater.preferences.getInt("promptsCounter", 0)
                                                                        // Same thresholds as the newer branch, but with no
                                                                        // time gap. Once either rule holds, this branch puts
                                                                        // no limit on repeats.
                                                                        if (days >= 7 || promptsCounter >= 10) {
                                                                            rater.showRatingDialog()
                                                                        }
                                                                        val editor = rater.preferences.edit()
                                                                        editor.putInt("promptsCounter", promptsCounter + 1)
                                                                        editor.apply()
                                                                    }
                                                                }
                                                            }
                                                            val navigationView = this.findViewById<NavigationView>(R.id.nav_view)
                                                            navigationView.setNavigationItemSelectedListener(this)
                                                            navigationView.itemIconTintList = null
                                                            activeTool = d.d.b.b.a.x(32, this)
                                                            // Pixel sizes for the current density replace the
                                                            // companion defaults.
                                                            brushSize = resources.getDimensionPixelSize(R.dimen.dp4)
                                                            dp1Size = resources.getDimensionPixelSize(R.dimen.dp1)
                                                            defaultTextSize = resources.getDimensionPixelSize(R.dimen.touch_margin).toFloat()
                                                            baseFontSize = resources.getDimensionPixelSize(R.dimen.control_point_size).toFloat()
                                                            val display = d.d.b.b.a.Q(this)
                                                            val size = Point()
                                                            // On API 17 and above, real metrics include the
                                                            // system bars. The older getSize path leaves
                                                            // decorations out, so heights can differ between the
                                                            // two paths.
                                                            if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                                val displayMetrics = DisplayMetrics()
                                                                display.getRealMetrics(displayMetrics)
                                                                size.x = displayMetrics.widthPixels
                                                                size.y = displayMetrics.heightPixels
                                                            } else {
                                                                @Suppress("DEPRECATION")
                                                                display.getSize(size)
                                                            }
                                                            // The real screen width in pixels, for example 1080
                                                            // on a 1080x2340 screen.
                                                            maxBitmapSize = size.x.toFloat()
                                                            // Each value falls back to the given default when
                                                            // the key is not stored. The VectorPath canvas
                                                            // defaults to 1024 x 1024.
                                                            isFirstRun = d.d.b.b.a.H(this, "kst", isFirstRun)
                                                            maxScale = d.d.b.b.a.R(this, "stk_w", 1f)
                                                            defaultScale = d.d.b.b.a.R(this, "stk_blu", .5f)
                                                            cloneMaskState = d.d.b.b.a.T(this, "key_fci", 2)
                                                            hasBgImage = d.d.b.b.a.H(this, "show_sc", false)
                                                            VectorPath.canvasWidth = d.d.b.b.a.T(this, "vpw", 1024)
                                                            VectorPath.canvasHeight = d.d.b.b.a.T(this, "vph", 1024)
                                                            // Ad setup failures are caught and printed, so they
                                                            // cannot stop the activity from starting.
                                                            try {
                                                                setupAds()
                                                            } catch (e: Exception) {
                                                                e.printStackTrace()
                                                            }
                                                            val horizontalToolbar = binding.rvToolbarHor
                                                            toolbarHorAdapter = ToolbarAdapter(this)
                                                            horizontalToolbar.adapter = toolbarHorAdapter
                                                            horizontalToolbar.setHasFixedSize(false)
                                                            horizontalToolbar.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
                                                            // With no item animator, adapter updates redraw
                                                            // immediately without animation.
                                                            horizontalToolbar.itemAnimator = null
                                                            toolbarHorAdapter.onItemClick = ProjectClickHandler(this)
                                                            binding.actionBack.setOnClickListener(ToolbarClickListener(0, this))
                                                            binding.pleaseWaitCancel.setOnClickListener(ToolbarClickListener(1, this))
                                                            binding.toolbarSearch.setOnCloseListener(SearchCloseListener(this))
                                                            binding.toolbarSearch.setOnQueryTextListener(SearchQueryListener(this))
                                                            this.rvToolbarVer = binding.rvToolbarVer
                                                            this.rvToolbarVer.itemAnimator = null
                                                            toolbarVerAdapter = ActionOptionAdapter(this)
                                                            this.rvToolbarVer.adapter = toolbarVerAdapter
                                                            this.rvToolbarVer.setHasFixedSize(false)
                                                            this.rvToolbarVer.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
                                                            toolbarVerAdapter.onItemClick = PhotoClickHandler(this)
                                                            // The size is measured again and captured once by
                                                            // the layout listener. Every later comparison uses
                                                            // this value from creation time.
                                                            val screenDisplay = d.d.b.b.a.Q(this)
                                                            val screenSize = Point()
                                                            if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                                val displayMetrics = DisplayMetrics()
                                                                screenDisplay.getRealMetrics(displayMetrics)
                                                                screenSize.x = displayMetrics.widthPixels
                                                                screenSize.y = displayMetrics.heightPixels
                                                            } else {
                                                                @Suppress("DEPRECATION")
                                                                screenDisplay.getSize(screenSize)
                                                            }
                                                            val contentView = binding.adBannerContainer
                                                            contentView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                                                                override fun onGlobalLayout() {
                                                                    // The keyboard counts as shown when the visible frame ends well above the screen bottom
                                                                    binding.adBannerContainer.getWindowVisibleDisplayFrame(srcRect)
                                                                    // Example: screen height 2340. A visible bottom of
                                                                    // 1500 gives 840 > 256, so the keyboard counts as
                                                                    // shown. A bottom of 2214 gives 126, so it does not.
                                                                    // srcRect is reused on every pass.
                                                                    if (abs(screenSize.y - srcRect.bottom) > 256) {
                                                                        isKeyboardVisible = true
                                                                    } else {
                                                                        isKeyboardVisible = false
                                                                    }
                                                                }
                                                            })
                                                            val rectPath = RectPath()
                                                            bgBox = rectPath
                                                            // bgBox starts as the unit square from (0,0) to
                                                            // (1,1). layoutBgBox runs now and again after the
                                                            // session checks.
                                                            rectPath.setPoints(PointF(0f, 0f), PointF(1f, 1f))
                                                            bgBox.index = -1024
                                                            bgBox.relativeStrokeWidth = 0f
                                                            bgBox.strokeColor = 1462847633
                                                            // A fill of 0 is fully transparent in ARGB, so only
                                                            // the stroke is drawn.
                                                            bgBox.fillColor = 0
                                                            bgBox.flags = -1024
                                                            layoutBgBox()
                                                            var loaded = false
                                                            // The "sessionSaved" key marks a recreation with
                                                            // saved state. In that case the disk checks and the
                                                            // intent capture below are skipped.
                                                            if (savedInstanceState != null && savedInstanceState.containsKey("sessionSaved")) {
                                                                hasPendingChanges = true
                                                                loaded = true
                                                            }
                                                            if (!loaded) {
                                                                // True whenever "lcdu" holds any stored value.
                                                                isDrawing = d.d.b.b.a.U(this, "lcdu", null) != null
                                                                // Pending changes need both the "ars" flag and an
                                                                // existing session.txt in the app's files directory.
                                                                hasPendingChanges = if (d.d.b.b.a.H(this, "ars", false)) {
                                                                    File(applicationContext.filesDir, "session.txt").exists()
                                                                } else {
                                                                    false
                                                                }
                                                                // An image intent is kept only on a fresh start,
                                                                // never on a recreation with saved state.
                                                                if (isImageIntent(intent)) {
                                                                    pendingIntent = intent
                                                                }
                                                            }
                                                            layoutBgBox()
                                                            getWindow().setBackgroundDrawableResource(R.drawable.mainBgDrawable)
                                                            return
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. getResourceName gives the full
        // "package:id/name" form for the message.
        val missingId = layoutVerView.resources.getResourceName(missingViewId)
        throw NullPointerException("Missing required view with ID: $missingId")
    }

}
