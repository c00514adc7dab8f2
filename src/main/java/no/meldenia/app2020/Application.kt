package no.meldenia.app2020

import A6.f_2 as Bootstrap
import i9.a_2 as BaseApplication
import tc.c_2 as Services

class Application : BaseApplication() {
    override fun onCreate() {
        // Base setup must run before the bootstrap and service calls below use this context.
        super.onCreate()
        println("*****   Application onCreate")
        Bootstrap.u(this)
        Services.a.a(this)
        println("*****   Application onCreate done")
    }
}
