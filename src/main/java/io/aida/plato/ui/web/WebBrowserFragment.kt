/*
 * Shows one feature's single web link in a WebView. onCreate builds a WebViewFeature from the
 * "feature_id" argument, and initViews configures the WebView and the progress bar. initViews2
 * loads the link list through loadAsync, installs a WebViewClient and opens the link, checking
 * login first when the link is a user URL. Showing the content, or a refresh with a
 * ComponentEvent, runs a remote fetch, and the page reloads only when the result differs from
 * choice.
 */
package io.aida.plato.ui.web

import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.models.LinkList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.FragmentCallback
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.WebViewFeature
import io.aida.plato.base.StarterFragment
import io.aida.plato.util.Action
import io.aida.plato.util.LoginGuard
import me.zhanghai.android.materialprogressbar.MaterialProgressBar

class WebBrowserFragment : StarterFragment() {
    private lateinit var dataLoader: WebViewFeature
    /**
     * Holds the last link list received; it is compared with remote results so an unchanged page
     * is not reloaded.
     */
    private var choice: LinkList? = null
    private lateinit var webBrowser: WebView
    private lateinit var progressBar: MaterialProgressBar



    private fun loadPage() {
        // FragmentCallback reports through isCache whether the list came from the cache, but this
        // handler treats cached and fresh results the same way.
        dataLoader.loadAsync(object : FragmentCallback<LinkList>(this) {
            override fun onResult(isCache: Boolean, newObj: LinkList) {
                choice = newObj

                // A list with no single link loads nothing, but onDataLoaded still runs.
                choice!!.single?.let { link ->
                    webBrowser.webViewClient = object : WebViewClient() {

                        // Only a URL whose scheme is http, https or file stays in the WebView, so
                        // the test is on the scheme, not on substrings.
                        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                            // Links that are not web or file links are handed to other apps
                            val scheme = Uri.parse(url).scheme?.toLowerCase()
                            return if (!(scheme == "http" || scheme == "https" || scheme == "file")) {
                                try {
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                    startActivity(intent)
                                } catch (ex: Exception) {
                                    // If starting the activity throws, the error is only logged
                                    // and the URL still counts as handled.
                                    Log.d("JSLogs", "Webview Error:" + ex.message)
                                }
                                Handler().postDelayed(object : Runnable {
                                    override fun run() {
                                        progressBar.visibility = View.GONE
                                    }
                                }, 2000)
                                // Returning true stops the WebView from loading the URL itself,
                                // and because no page load follows, the bar is hidden here after 2
                                // seconds.
                                true
                            } else {
                                super.shouldOverrideUrlLoading(view, url)
                            }
                        }

                        override fun onPageFinished(view: WebView, url: String) {
                            progressBar.progress = 100
                            Handler().postDelayed(object : Runnable {
                                override fun run() {
                                    progressBar.visibility = View.GONE
                                }
                            }, 500)

                        }
                    }

                    if (link.isUserUrl) {
                        // The URL loads only when LoginGuard runs this action.
                        LoginGuard.requireLogin(this@WebBrowserFragment.activity, level, object : Action {
                            override fun run() {
                                webBrowser.loadUrl(link.url!!)
                            }
                        })
                    } else {
                        webBrowser.loadUrl(link.url!!)
                    }

                }

                onDataLoaded()
            }
        })


    }
    override fun initViews2() {
        loadPage()

    }

    override fun onContentShown() {

        dataLoader.fetchRemote(object : LoadCallback<LinkList>() {
            override fun onSuccess(data: LinkList) {
                // The != check uses LinkList's equals. loadPage then calls loadAsync again, so
                // choice is overwritten by whatever that call returns.
                if (isContentShown() && choice != data) {
                    choice = data
                    loadPage()
                }
            }

            override fun onFailure(messages: List<String>?) {
            }
        })
    }


    override fun refresh(componentEvent: ComponentEvent?) {
        // A component event triggers the same remote check as showing the content.
        onContentShown()
    }

    override fun initViews() {
        webBrowser = requireView().findViewById<WebView>(R.id.web_browser)
        webBrowser.settings.javaScriptEnabled = true
        webBrowser.settings.domStorageEnabled = true
        webBrowser.settings.builtInZoomControls = true
        webBrowser.settings.displayZoomControls = false
        progressBar = requireView().findViewById(R.id.progress)
    }

    override fun refresh() {
        // All four states map to the primary colour, so the bar keeps one tint in every state; the
        // progress starts at 30 and onPageFinished sets it to 100.
        val states = arrayOf(intArrayOf(android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_pressed)
        )

        val colours = intArrayOf(themer.primaryColor(),
                themer.primaryColor(),
                themer.primaryColor(),
                themer.primaryColor())

        val myList = ColorStateList(states, colours)

        progressBar.progressTintList = myList
        progressBar.progress = 30
    }

    override fun getLayoutResId(): Int {
        return R.layout.web_view
    }

    override fun initData() {
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The "feature_id" argument is required, and without it this line throws; dataLoader is
        // lateinit, so it must be set here before loadPage or onContentShown use it.
        val id = arguments!!.getString("feature_id")!!
        dataLoader = WebViewFeature(requireActivity(), id, level)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
