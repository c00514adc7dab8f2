/*
 * Picks the environment name from the first flavor check that holds, in the order dev, test, demo,
 * falling back to prod. It shows that name in upper case in a TextView built in code.
 */
package no.meldenia.members.utils.developer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.TextView
import no.meldenia.members.R
import no.meldenia.members.utils.ProductFlavorDifferentiator

/**
 * Developer screen, opened by five taps on the version in the settings: shows which environment
 * the app runs against.
 */
class DevopActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The order decides the name if more than one check were true.
        val environment = when {
            ProductFlavorDifferentiator.isDev() -> "dev"
            ProductFlavorDifferentiator.isTest() -> "test"
            ProductFlavorDifferentiator.isDemo() -> "demo"
            else -> "prod"
        }
        // No layout file: the whole screen is this one TextView.
        setContentView(TextView(this).apply {
            text = getString(R.string.devop_environment, environment.toUpperCase())
        })
    }

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, DevopActivity::class.java)
    }
}
