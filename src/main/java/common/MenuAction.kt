package common

import com.belmerix.news.lib.data.user.model.ArticleEntry

/**
 * One entry of an article row's menu: its title, its icon and what a tap on it does.
 */
interface MenuAction {
    val title: String
    val icon: Int
    val onClick: (ArticleEntry) -> Unit
}
