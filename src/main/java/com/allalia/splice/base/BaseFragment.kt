/*
 * Base class for the app's fragments. onCreateView inflates the layout id that a subclass returns,
 * then onViewCreated runs initialView and then initialSubscribe, so hooks can look up views and
 * observe LiveData. Permission answers go from onRequestPermissionsResult into EasyPermissions,
 * which calls onPermissionsGranted or onPermissionsDenied; those pass the answer on to hooks that
 * subclasses can override. checkVip reads the UserInfo that Paper stores under USER and either
 * runs the block or navigates to the pay screen.
 */
package com.allalia.splice.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.allalia.splice.MobileNavigationDirections
import com.allalia.splice.sub.USER
import com.allalia.splice.sub.eneity.UserInfo
import io.paperdb.Paper
import pub.devrel.easypermissions.EasyPermissions

/**
 * Inflates getLayout(), then calls initialView() and initialSubscribe() once the view exists.
 */
abstract class BaseFragment : Fragment(), EasyPermissions.PermissionCallbacks {

    abstract fun getLayout(): Int

    open fun initialView() {}

    open fun initialSubscribe() {}

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayout(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialView()
        initialSubscribe()
    }

    /**
     * Runs block when the permission is held; otherwise asks for it, and the answer reaches
     * permissionGrantedCallback or permissionDeniedCallback.
     */
    fun checkPermission(permission: String, block: () -> Unit) {
        // PERMISSION_REQUEST is the request code for every call, so the granted and denied hooks
        // can tell these answers apart from others by it.
        if (EasyPermissions.hasPermissions(requireContext(), permission)) block()
        else EasyPermissions.requestPermissions(this, "需要文件权限...", PERMISSION_REQUEST, permission)
    }

    open fun permissionGrantedCallback(requestCode: Int, perms: MutableList<String>) {}

    open fun permissionDeniedCallback(requestCode: Int, perms: MutableList<String>) {}

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Without this forwarding, EasyPermissions never learns the result and neither callback
        // below runs.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) =
        permissionGrantedCallback(requestCode, perms)

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) =
        permissionDeniedCallback(requestCode, perms)

    /**
     * The purchase check: block runs only for a VIP user; anybody else is sent to pay.
     */
    fun checkVip(block: () -> Unit) {
        // A user who is not signed in (null) and a user whose vip is false are treated the same
        // way, and both go to pay.
        if (Paper.book().read<UserInfo>(USER)?.vip == true) block()
        else findNavController().navigate(MobileNavigationDirections.actionGlobalPayFragment())
    }

    fun toast(msg: String) = Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()

    /**
     * On the JVM both toast members compile to toast(String), because the extension's receiver
     * becomes the first parameter; the JvmName stops that clash.
     */
    @JvmName("toastText")
    fun String.toast() = toast(this)

    companion object {
        const val PERMISSION_REQUEST = 1
    }
}
