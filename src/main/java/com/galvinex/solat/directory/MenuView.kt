/*
 * Drives a drop-down menu inside a given root view. A button toggles the menu with a ripple
 * followed by a fade, and a tap on the overlay closes it. Listeners are wired as soon as the
 * object is constructed, and closing the menu also resets the searching view.
 */
package com.galvinex.solat.directory

import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.os.Handler
import android.view.View

import com.balysv.materialripple.MaterialRippleLayout
import com.galvinex.solat.R

class MenuView(val context: Context, val view: View, val searchingView: SearchingView) {
    val resources: Resources = context.resources
    val overlay: View = view.findViewById<View>(R.id.overlay)
    val menu_group = view.findViewById<View>(R.id.menu_group) as MaterialRippleLayout
    val menu_btn: View = view.findViewById<View>(R.id.menu_btn)
    val menu_items: View = view.findViewById<View>(R.id.menu_items);
    val mHandler = Handler()

    init {
        setupMenu()
    }

    fun setupMenu() {
        menu_group.isEnabled = false
        menu_btn.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // hideMenu sets INVISIBLE at once and GONE only after the ripple delay, so the
                // second check fails on the same tap. While the items are INVISIBLE
                // mid-transition, neither branch runs and the tap is ignored.
                if (menu_items.visibility == View.VISIBLE) {
                    hideMenu()
                }
                if (menu_items.visibility == View.GONE) {
                    showMenu()
                }
            }
        })
        overlay.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                hideMenu()
            }
        })
    }

    fun showMenu() {
        menu_items.visibility = View.INVISIBLE
        // The ripple starts from the group's top-right corner, and the items stay hidden until it
        // ends.
        menu_group.performRipple(Point(menu_group.width, 0))

        // After the ripple delay, the items fade in over 300 ms and the overlay appears so it can
        // catch outside taps.
        mHandler.postDelayed(object: Runnable {
            override fun run() {
                val anim = ObjectAnimator.ofFloat(menu_items, "alpha", 0f, 1f)
                anim.duration = 300
                anim.start()
                menu_items.visibility = View.VISIBLE
                overlay.visibility = View.VISIBLE
            }

        }, resources.getInteger(R.integer.ripple_duration).toLong())
    }

    fun hideMenu() {
        searchingView.reset()
        menu_group.performReverseRipple(Point(menu_group.width, 0))
        // The delayed GONE is what lets the next menu_btn tap open the menu again.
        menu_items.visibility = View.INVISIBLE
        overlay.visibility = View.GONE
        mHandler.postDelayed(object: Runnable {
            override fun run() {
                menu_items.visibility = View.GONE
            }

        }, resources.getInteger(R.integer.ripple_duration).toLong())
    }


}
