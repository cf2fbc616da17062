/*
 * Koin modules: one SubService created from the Koin-provided Retrofit, and the two view models
 * that receive that service through get().
 */
package com.allalia.splice.sub.module

import com.allalia.splice.sub.MainViewModel
import com.allalia.splice.sub.api.SubService
import com.allalia.splice.sub.ui.pay.PayViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit

val subServiceModule = module {
    single<SubService> { get<Retrofit>().create(SubService::class.java) }
}

val subViewModelModule = module {
    viewModel { MainViewModel(get()) }
    viewModel { PayViewModel(get()) }
}
