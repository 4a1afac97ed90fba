/*
 * Lists stored profiles in a RecyclerView, with Picasso passed to the adapter, and fills the list
 * once from ProfileInfoLoader. onCreateView builds Picasso and an adapter over the profiles list;
 * tapping a profile opens its images in ProfileInfoActivity. onActivityCreated then starts the
 * load on an IO coroutine and applies the result on the main thread.
 */
package app.download.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import app.download.util.hide
import app.download.util.show
import app.datastore.ProfileInfoLoader
import app.gallery.adapter.ProfileAdapter
import app.model.UserInfo
import com.solrora.a500pxdownloader.R
import com.solrora.a500pxdownloader.ui.ProfileInfoActivity
import com.squareup.picasso.Picasso
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProfileListFragment: Fragment() {
    /**
     * Limits the load to one per fragment instance. When the view is rebuilt, a new adapter wraps
     * the same profiles list, so earlier results still show.
     */
    private var loaded: Boolean = false
    private var viewCache: HashMap<Int, View>? = null
    /**
     * Replaced on every onCreateView. The loader callback reads this field only when it runs, so
     * it updates whichever adapter is current at that moment.
     */
    lateinit var adapter: ProfileAdapter
    private lateinit var picasso: Picasso
    @JvmField
    val profiles: MutableList<UserInfo> = mutableListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        picasso = Picasso.with(requireContext())
        val view = inflater.inflate(R.layout.fragment_profile_list, container, false)
        adapter = ProfileAdapter(profiles, picasso) { data ->
            (activity as ProfileInfoActivity).startProfileImagesFragment(data)
        }
        view!!.findViewById<RecyclerView>(R.id.profile_recycler_view).adapter = adapter
        view.findViewById<RecyclerView>(R.id.profile_recycler_view)
            .addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        if (!loaded) {
            loaded = true
            requireView().findViewById<ProgressBar>(R.id.profile_progress)
                .show()
            // A null result leaves the list untouched but still hides the spinner. The list is
            // cleared and refilled in place because the adapter holds this same list object.
            ProfileInfoLoader { _, result ->
                CoroutineScope(Dispatchers.IO).launch {
                    withContext(Dispatchers.Main) {
                        if (result != null) {
                            adapter.apply {
                                profiles.clear()
                                profiles.addAll(result)
                                notifyDataSetChanged()
                            }
                        }
                        // No view is left to update if the callback arrives after it was destroyed.
                        view?.findViewById<ProgressBar>(R.id.profile_progress)
                            ?.hide()
                    }
                }
            }.let { CoroutineScope(Dispatchers.IO).launch { it.loadProfileInfoList() } }
        }

        super.onActivityCreated(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The next view is a new tree, so views found in this one are forgotten.
        viewCache = null
    }

    /**
     * Finds a view of the current fragment view by id, caching it until the view is destroyed.
     */
    fun findCachedViewById(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View>().also { viewCache = it }
        // A null view yields null and caches nothing, so a later call made once the view exists
        // will still search it.
        return cache[id] ?: view?.findViewById<View>(id)?.also { cache[id] = it }
    }

    companion object {
        const val PROFILE_LIST_FLAG = 0
    }
}
