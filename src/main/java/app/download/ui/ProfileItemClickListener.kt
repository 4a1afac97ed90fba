/*
 * Opens the images of one profile when a row is clicked, through the owner fragment's
 * ProfileInfoActivity.
 */
package app.download.ui

import android.view.View
import app.model.UserInfo
import com.solrora.a500pxdownloader.ui.ProfileInfoActivity

class ProfileItemClickListener(private val owner: ProfileRecentLambda, private val profile: UserInfo): View.OnClickListener {
    override fun onClick(v: View?) {
        (owner.profileFragment.activity as ProfileInfoActivity).startProfileImagesFragment(profile)
    }
}
