/*
 * Holds one video path, its pick flag and its pick number, which is 0 when unpicked.
 */
package com.allalia.splice.ui.course

data class SelectedItem(var path: String, var seletedIndex: Int = 0, var isSelected: Boolean = false)
