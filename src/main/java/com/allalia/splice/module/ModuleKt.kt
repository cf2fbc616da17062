/*
 * Koin dependency definitions for the app. apiModule builds one Retrofit instance with Gson
 * conversion, derives the VideoService client from it and keeps a single HomeRepository.
 * viewModelModule declares each screen's view model, mostly built from the Android context or
 * application.
 */
package com.allalia.splice.module

import com.allalia.splice.api.VideoService
import com.allalia.splice.ui.audio.AudioViewModel
import com.allalia.splice.ui.clip.ClipViewModel
import com.allalia.splice.ui.collect.CollectViewModel
import com.allalia.splice.ui.course.CourseViewModel
import com.allalia.splice.ui.explore.ExploreViewModel
import com.allalia.splice.ui.gif.GifViewModel
import com.allalia.splice.ui.home.HomeRepository
import com.allalia.splice.ui.home.HomeViewModel
import com.allalia.splice.ui.reverse.ReverseViewModel
import com.allalia.splice.ui.speed.SpeedViewModel
import com.allalia.splice.ui.spin.SpinViewModel
import com.allalia.splice.ui.splice.SpliceViewModel
import com.allalia.splice.ui.video.VideoViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

val apiModule = module {

    single {
        // Retrofit rejects a base URL that does not end with "/"; relative endpoint paths resolve
        // against it. The system property splice.api.url points runs and tests at another backend.
        Retrofit.Builder()
            .baseUrl(System.getProperty("splice.api.url") ?: "http://media-host.example/api/v1/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    // The explicit type argument registers this under the VideoService interface, and
    // get<Retrofit>() reuses the singleton above, so every service shares one client
    // configuration.
    single<VideoService> {
        get<Retrofit>().create(VideoService::class.java)
    }

    single { HomeRepository() }
}

/**
 * Koin ties these instances to the Android ViewModel lifecycle rather than creating one per
 * injection site.
 */
val viewModelModule = module {
    viewModel { HomeViewModel() }
    viewModel { ExploreViewModel(androidContext()) }
    // get() resolves the constructor argument by type from the loaded modules and throws at
    // creation if no definition matches.
    viewModel { VideoViewModel(get()) }
    viewModel { CollectViewModel() }
    viewModel { AudioViewModel(androidContext()) }
    viewModel { ClipViewModel(androidContext()) }
    viewModel { SpinViewModel(androidContext()) }
    viewModel { SpliceViewModel(androidApplication()) }
    viewModel { ReverseViewModel(androidApplication()) }
    viewModel { GifViewModel(androidContext()) }
    viewModel { SpeedViewModel(androidContext()) }
    viewModel { CourseViewModel(androidContext()) }
}
