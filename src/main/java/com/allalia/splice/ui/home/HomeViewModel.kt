/*
 * Passes the chosen path to a HomeRepository injected through Koin and exposes that repository's
 * LiveData directly, so every holder of the same repository sees the same path.
 */
package com.allalia.splice.ui.home

import com.allalia.splice.base.BaseViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class HomeViewModel : BaseViewModel(), KoinComponent {
    private val repository: HomeRepository by inject()

    val currentPath get() = repository.currentPath

    fun choose(path: String) = repository.setCurrentPath(path)
}
