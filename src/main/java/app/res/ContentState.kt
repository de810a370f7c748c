package app.res

import com.google.android.material.tabs.TabLayout

/**
 * The main screen's tab bar: the tabs that the shown section offers and the one that is selected.
 */
data class ContentState(val selectedTab: Int, val tabs: List<TabLayout.Tab>)
