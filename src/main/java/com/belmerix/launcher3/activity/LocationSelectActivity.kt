package com.belmerix.launcher3.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

/**
 * Picks a place: opens PlacesOverlayActivity's search and hands its pick (extra
 * `location_result`, a LocationResult) back to the caller with RESULT_OK; RESULT_CANCELED when
 * the search is left without a pick.
 */
class LocationSelectActivity : AppCompatActivity() {

    private val placePicker =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                setResult(Activity.RESULT_OK, Intent().putExtras(result.data!!))
            } else {
                setResult(Activity.RESULT_CANCELED)
            }
            finish()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(Activity.RESULT_CANCELED)
        if (savedInstanceState == null) {
            placePicker.launch(Intent().setClassName(this, PLACES_OVERLAY))
        }
    }

    companion object {
        private const val PLACES_OVERLAY = "com.belmerix.launcher3.activity.PlacesOverlayActivity"
    }
}
