/*
 * Supplies the debug drawer screen: onCreateView inflates fragment_debug_drawer and returns it,
 * while the result, refresh, permission and dismiss callbacks do nothing, so the fragment keeps no
 * state.
 */
package com.renlalio.trident.app.debug

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.callback.ActivityResultListener
import com.freestylelibre3.app.de.R

public class DebugDrawerFragment : Fragment(), ActivityResultListener {

    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passing false leaves attaching the view to the container to the fragment framework.
        val rootView = inflater.inflate(R.layout.fragment_debug_drawer, container, false)


        return rootView
    }


    public fun onActivityResultReceived(requestCode: Int, resultCode: Int, data: Intent?) {}

    public fun onRefresh() {}

    public fun onPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
    }

    public fun onDismiss() {}
}
