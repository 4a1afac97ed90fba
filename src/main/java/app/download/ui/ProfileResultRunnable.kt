/*
 * Delivers the result of a profile fetch on the UI. It turns off the owning fragment's loading
 * state, then either opens the profile's images or shows a long Toast picked by errorCode.
 */
package app.download.ui

import android.widget.Toast
import app.model.UserInfo
import com.solrora.a500pxdownloader.R
import com.solrora.a500pxdownloader.ui.ProfileInfoActivity

class ProfileResultRunnable(val owner: ProfileItemLambda, val errorCode: Int, val profile: UserInfo?): Runnable {
    override fun run() {
        // Runs before the branch, so loading ends for every code, including a code 0 that comes
        // with a null profile.
        owner.profileFragment.setLoading(false)
        // Code 0 is success. Codes 1, 2 and 101 each have their own message, with 2 reusing the
        // gallery fetch text. Any other code, such as 500, shows the generic message.
        when (errorCode) {
            0 -> {
                if (profile != null) {
                    (owner.profileFragment.activity as ProfileInfoActivity)
                        .startProfileImagesFragment(profile)
                }
            }
            1 -> {
                Toast.makeText(
                    owner.profileFragment.requireContext(),
                    owner.profileFragment.getString(R.string.server_error_message),
                    Toast.LENGTH_LONG
                ).show()
            }
            2 -> {
                Toast.makeText(
                    owner.profileFragment.requireContext(),
                    owner.profileFragment.getString(R.string.gallery_info_fetch_error_message),
                    Toast.LENGTH_LONG
                ).show()
            }
            101 -> {
                Toast.makeText(
                    owner.profileFragment.requireContext(),
                    owner.profileFragment.getString(R.string.check_your_internet_connection),
                    Toast.LENGTH_LONG
                ).show()
            }
            else -> {
                Toast.makeText(
                    owner.profileFragment.requireContext(),
                    owner.profileFragment.getString(R.string.something_went_wrong),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }
}
