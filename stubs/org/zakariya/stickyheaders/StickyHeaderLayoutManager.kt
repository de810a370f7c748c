// Stand-in for org.zakariya.stickyheaders:stickyheaders' StickyHeaderLayoutManager (no registry
// serves the library): a vertical list layout; section headers scroll with the list instead of
// sticking at the top.
package org.zakariya.stickyheaders

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class StickyHeaderLayoutManager : LinearLayoutManager(null, RecyclerView.VERTICAL, false)
