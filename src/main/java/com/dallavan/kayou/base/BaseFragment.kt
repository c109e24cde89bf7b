/*
 * Base for the app's fragments: the subclass builds its root view in initLayout() and does its
 * setup in init(), which runs once the host activity has been created.
 */
package com.dallavan.kayou.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

abstract class BaseFragment : Fragment() {
    private lateinit var mTipDialog: QMUITipDialog

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view comes entirely from initLayout(); the inflater and container are not passed on.
        return initLayout()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    abstract fun init()
    private fun initDialog(): QMUITipDialog {
        mTipDialog = QMUITipDialog.Builder(context)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("请稍等...")
                .create()
        mTipDialog!!.setCancelable(false)
        mTipDialog!!.setCanceledOnTouchOutside(false)
        return mTipDialog
    }


    abstract fun initLayout(): View
}
