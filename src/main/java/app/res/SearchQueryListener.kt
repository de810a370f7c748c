package app.res

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * The search box of [fragment]: a submitted query is searched in the fragment's SearchViewModel;
 * a cleared box clears the results.
 */
class SearchQueryListener(private val fragment: Fragment) : SearchView.OnQueryTextListener {

    private val viewModel get() = ViewModelProvider(fragment)[SearchViewModel::class.java]

    override fun onQueryTextSubmit(query: String?): Boolean {
        viewModel.search(query)
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        if (newText.isNullOrEmpty()) {
            viewModel.search(null)
        }
        return false
    }
}
