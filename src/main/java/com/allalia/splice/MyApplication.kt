/*
 * Sets up process-wide services once, before any activity starts. Paper storage is initialized
 * first, then Koin is started with the API, view model and sub-feature modules, which MainActivity
 * later uses to inject its view model.
 */
package com.allalia.splice

import android.app.Application
import io.paperdb.Paper
import com.allalia.splice.module.apiModule
import com.allalia.splice.module.viewModelModule
import com.allalia.splice.sub.module.subServiceModule
import com.allalia.splice.sub.module.subViewModelModule
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin

class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        this.initialize()
    }

    private fun initialize() {
        // Paper needs a context before any read or write, and setting it up here makes storage
        // ready for every component.
        Paper.init(this)
        startKoin {
            androidLogger()
            androidContext(this@MyApplication)
            // modules
            modules(arrayListOf(apiModule, viewModelModule, subServiceModule, subViewModelModule))
        }
    }
}
