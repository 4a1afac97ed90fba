package com.solrora.a500pxdownloader

import android.app.Application
import android.content.Context

/** The application: keeps its context for the code that has no activity at hand. */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        private lateinit var instance: App

        @JvmStatic
        fun getContext(): Context = instance.applicationContext
    }
}
