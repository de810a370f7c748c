/*
 * Declares an empty ViewModel that takes a Context but keeps no reference to it.
 */
package com.belmerix.launcher3.ads.inhouse

import android.content.Context
import androidx.lifecycle.ViewModel

class InHouseAdsViewModel(context: Context) : ViewModel()
