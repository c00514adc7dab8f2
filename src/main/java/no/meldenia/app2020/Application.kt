package no.meldenia.app2020

import com.google.firebase.FirebaseApp
import android.app.Application as BaseApplication

class Application : BaseApplication() {
    override fun onCreate() {
        // Base setup must run before FirebaseApp.initializeApp below uses this context.
        super.onCreate()
        println("*****   Application onCreate")
        FirebaseApp.initializeApp(this)
        println("*****   Application onCreate done")
    }
}
