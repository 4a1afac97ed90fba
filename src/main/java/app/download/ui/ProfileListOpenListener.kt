/*
 * Swaps the current screen in fragment_container for a new ProfileListFragment when clicked. It
 * uses replace rather than add and records the change on the back stack, so Back restores the
 * previous screen.
 */
package app.download.ui

import android.view.View
import com.solrora.a500pxdownloader.R
import com.solrora.a500pxdownloader.ui.ProfileInfoActivity

class ProfileListOpenListener(private val owner:ProfileRecentLambda): View.OnClickListener {
    override fun onClick(v: View?) {
        val infoList = ProfileListFragment()

        (owner.profileFragment.activity as ProfileInfoActivity)
            .supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, infoList)
            .addToBackStack("ProfileInfoListFragment")
            .commit()
    }
}
