// Stand-in for the maker's ad-block module (com.belmerix.ads.block), which is neither in the first commit nor
// served by a registry: AdBlockInitializer builds it at start. A plain stand-in that blocks nothing; the news
// screens' ad blocking is Adblock Plus's AdblockHelper (AdBlockPlusInitializer).
package com.belmerix.ads.block

import android.content.Context

@Suppress("UNUSED_PARAMETER")
class AdBlock(context: Context)
