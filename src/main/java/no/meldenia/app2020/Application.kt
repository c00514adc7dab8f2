package no.meldenia.app2020

import com.google.firebase.FirebaseApp as Bootstrap
import android.app.Application as BaseApplication

class Application : BaseApplication() {
    override fun onCreate() {
        // Base setup must run before the bootstrap call below uses this context.
        super.onCreate()
        println("*****   Application onCreate")
        Bootstrap.initializeApp(this)
        println("*****   Application onCreate done")
    }
}
