/*
 * Shows galleries in a vertical RecyclerView and fills it once from GalleryInfoLoader. The adapter
 * is built in the initializer around the galleries list, so that list is changed in place rather
 * than replaced. Tapping an item calls GalleryInfoActivity.openGallery. onCreateView attaches the
 * adapter and a divider. onActivityCreated starts the load on an IO coroutine, and the result is
 * then applied on the main thread.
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
import app.datastore.GalleryInfoLoader
import app.gallery.adapter.GalleryAdapter
import app.model.GalleryInfo
import com.solrora.a500pxdownloader.R
import com.solrora.a500pxdownloader.ui.GalleryInfoActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GalleryListFragment : Fragment() {
    /**
     * Set on the first onActivityCreated, so a view rebuilt for the same fragment instance does
     * not start a second load.
     */
    private var loaded: Boolean = false
    @JvmField
    val adapter: GalleryAdapter
    @JvmField
    val galleries: MutableList<GalleryInfo> = mutableListOf()


    init {

        // The adapter holds this same list object, so clear and addAll on galleries followed by
        // notifyDataSetChanged is how the rows are updated.
        adapter = GalleryAdapter(galleries) { data ->
            (activity as GalleryInfoActivity).openGallery(data)
        }
    }

    @Suppress("UNUSED_PARAMETER")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_gallery_list, container, false)
        view!!.findViewById<RecyclerView>(R.id.gallery_recycler_view).adapter = adapter
        view.findViewById<RecyclerView>(R.id.gallery_recycler_view)
            .addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        if (!loaded) {
            loaded = true
            requireView().findViewById<ProgressBar>(R.id.gallery_progress)
                .show()
            // Whatever thread the callback arrives on, the list change and the spinner hide run on
            // Dispatchers.Main. A null result leaves the rows as they are but still hides the
            // spinner.
            GalleryInfoLoader { _, result ->
                CoroutineScope(Dispatchers.IO).launch {
                    withContext(Dispatchers.Main) {
                        if (result != null) {
                            galleries.run {
                                clear()
                                addAll(result)
                            }
                            adapter.notifyDataSetChanged()
                        }
                        // No view is left to update if the load finishes after the view is gone.
                        view?.findViewById<ProgressBar>(R.id.gallery_progress)?.hide()
                    }
                }
            }.let { CoroutineScope(Dispatchers.IO).launch { it.loadGalleryInfoList() } }
        }

        super.onActivityCreated(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val GALLERY_LIST_FLAG = 0
    }
}
