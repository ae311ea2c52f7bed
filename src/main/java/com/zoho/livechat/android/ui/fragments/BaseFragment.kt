package com.zoho.livechat.android.ui.fragments

import androidx.fragment.app.Fragment

/**
 * Base of the library's screens hosted in its activity. The host activity passes the back press
 * and changes of the network state on to the fragment it shows.
 */
abstract class BaseFragment : Fragment() {
    /**
     * Handles a back press; returns true when the fragment has dealt with it.
     */
    abstract fun onBackPressed(): Boolean

    /**
     * Called when the device goes online ([isinternetconnected] true) or offline.
     */
    abstract fun onNetworkChange(isinternetconnected: Boolean)
}
