/*
 * Shows a list of help topics under one header and hands the id of a tapped topic to openTopic.
 * onCreate pairs two string-array resources into HelpTopic objects, wraps each as a TopicItem and
 * passes them to TopicsAdapter together with a HeaderItem. The adapter keeps the header at
 * position 0 and maps each row class to view type 0 or 1. createViewHolder inflates the layout
 * that matches the type. The click lambda given to the adapter leads back to onTopicClicked.
 */
package com.belmerix.news.lib.activity.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import app.res.AppResourceIds
import com.belmerix.news.lib.R
import app.BaseActivity
import app.res.BaseListAdapter
import app.ItemClickListener
import app.res.ViewIds

class HelpAndSupportTopicsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_and_support_topics)
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val headerItem = TopicsAdapter.HeaderItem(getString(AppResourceIds.help_and_support_header))
        val topicIds = resources.getStringArray(R.array.help_and_support_topic_ids)
        val topicTexts = resources.getStringArray(R.array.help_and_support_topic_texts)
        // zip pairs ids and texts by index and stops at the shorter array, so 5 ids and 4 texts
        // yield only 4 topics; both arrays must list their entries in the same order.
        val helpTopics = topicIds.zip(topicTexts) { id, text -> BaseActivity.HelpTopic(id, text) }
            .map { TopicsAdapter.TopicItem(it) }
            .toTypedArray()

        val recyclerView = findViewById<RecyclerView>(ViewIds.recycler_view)
        val divider = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        recyclerView.addItemDecoration(divider)
        // The click lambda ignores the clicked view and the position and forwards only the
        // TopicItem.
        recyclerView.adapter =
            TopicsAdapter(this, headerItem, helpTopics) { _, item, _ -> onTopicClicked(item) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            // The toolbar's up arrow goes through the back dispatcher, so it behaves like the
            // system back button, including any registered back callbacks.
            onBackPressedDispatcher.onBackPressed()
            true
        }

        else -> super.onOptionsItemSelected(item)
    }

    private fun onTopicClicked(item: TopicsAdapter.TopicItem) {
        openTopic(item.topic.id)
    }

    class TopicsAdapter(
        context: Context,
        header: HeaderItem,
        topics: Array<TopicItem>,
        private val clickListener: ItemClickListener<TopicItem>
    ) : BaseListAdapter<Any, RecyclerView.ViewHolder>(context, null, null) {

        init {
            // The header is inserted first, so topics take positions 1 onward; assigning items
            // again later would drop the header unless it is included again.
            items = listOf(header, *topics)
            notifyDataSetChanged()
        }

        /**
         * The values 0 and 1 must match the branches in createViewHolder, which throws
         * IllegalArgumentException for any other type.
         */
        override fun getItemViewType(position: Int): Int {
            val item = getItem(position)
            return when (item) {
                is HeaderItem -> 0
                is TopicItem -> 1
                else -> super.getItemViewType(position)
            }
        }

        override fun bindItem(holder: RecyclerView.ViewHolder, item: Any, position: Int) {
            // These casts throw ClassCastException if any other holder or item reaches this point,
            // so items may only hold HeaderItem or TopicItem instances.
            holder as ViewHolderBase
            item as ListItem
            when (holder) {
                is HeaderViewHolder -> holder.headerText.text = (item as HeaderItem).title
                is TopicViewHolder -> {
                    holder.topicText.text = (item as TopicItem).topic.text
                    // The listener captures the position at bind time and is replaced on every
                    // bind, so a recycled holder reports the item it currently shows.
                    holder.itemView.setOnClickListener { clickListener.onClick(it, item, position) }
                }
            }
        }

        override fun createViewHolder(
            layoutInflater: LayoutInflater,
            viewGroup: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            return when (viewType) {
                0 -> {
                    val view = layoutInflater.inflate(
                        R.layout.activity_help_and_support_topics_header_item,
                        viewGroup,
                        false
                    )
                    HeaderViewHolder(view)
                }

                1 -> {
                    val view = layoutInflater.inflate(
                        R.layout.activity_help_and_support_topics_topic_item,
                        viewGroup,
                        false
                    )
                    TopicViewHolder(view)
                }

                else -> throw IllegalArgumentException("unrecognized view type, $viewType")
            }
        }

        /**
         * Common parent of the two row kinds held in the adapter's items list, which bindItem
         * casts to before choosing a branch.
         */
        abstract class ListItem

        class HeaderItem(val title: String) : ListItem()

        class TopicItem(val topic: BaseActivity.HelpTopic) : ListItem()

        abstract class ViewHolderBase(itemView: View) : RecyclerView.ViewHolder(itemView)

        class HeaderViewHolder(itemView: View) : ViewHolderBase(itemView) {
            val headerText: TextView = itemView.findViewById(ViewIds.text)
        }

        class TopicViewHolder(itemView: View) : ViewHolderBase(itemView) {
            val topicText: TextView = itemView.findViewById(ViewIds.text)
        }
    }
}
