/*
 * Shows the help screen. When its view is created it registers with the activity as the active
 * editor, sets the title, locks the drawer, resets the actions and refreshes the toolbars. It then
 * fills in a link built from the watch_an_example text, an underlined privacy line that opens a
 * web page with the current locale, and a long press on the header that asks whether images should
 * be decoded at full size. Back navigates up through the activity.
 */
package com.pellania.lannotra.fragments

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pellania.lannotra.R
import app.layouts.TextPanelBinding
import app.ui.actions.BaseFragment
import java.util.Locale

class HelpFragment : BaseFragment() {
    private var _binding: TextPanelBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that span throws.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = TextPanelBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Registering first sends back presses and drawer items to this screen.
        mainActivity.activeEditor = this
        mainActivity.setTitleRes(R.string.help)
        mainActivity.lockDrawer()
        resetActions()
        mainActivity.refreshViews(false)

        binding.exampleOfUse.apply {
            isClickable = true
            movementMethod = LinkMovementMethod.getInstance()
        }
        val videoText = mainActivity.resources.getString(R.string.watch_an_example)
        // LinkMovementMethod, set above, makes this anchor clickable.
        val text = "<a href='https://youtu.be/8Gjn20sbsUg'>" + videoText + "</a>"
        val result =
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
            }
            else {
                Html.fromHtml(text)
            }

        binding.exampleOfUse.text = result

        // create a span instance
        val ss = SpannableString(getString(R.string.privacy_policy)) // the text
        // underline it
        ss.setSpan(UnderlineSpan(), 0, ss.length, 0)
        binding.privacyPolicy.text = ss
        binding.privacyPolicy.setOnClickListener {
            val ctx = mainActivity.applicationContext
            // The locale from the app configuration is appended as the hl query value, in
            // Locale.toString form such as en_US.
            val locale: Locale = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                    ctx.resources.configuration.locales[0]
                }
                else -> {
                    ctx.resources.configuration.locale
                }
            }
            mainActivity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://www.policies.example/policies/clone_photo.php?hl=$locale")
                )
            )
        }
        binding.topHeader.setOnLongClickListener {
            mainActivity.showAlertDialogFromRes(
                message = R.string.avoid_subsampling,
                positiveText = R.string.yes,
                negativeText = R.string.no,
                positiveClicked = {
                    mainActivity.fullSize = true
                },
                negativeClicked = {
                    mainActivity.fullSize = false
                }
            )
            // Returning false leaves the long click unconsumed.
            return@setOnLongClickListener false
        }
    }

    override fun onBackPressed() {
        mainActivity.relaunchAtHome()
    }
}
