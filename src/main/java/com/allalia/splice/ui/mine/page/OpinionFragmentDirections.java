/*
 * Lets the opinion page request the pay or login screen; neither method builds directions itself,
 * and both return whatever MobileNavigationDirections produces for that global action.
 */
package com.allalia.splice.ui.mine.page;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.allalia.splice.MobileNavigationDirections;

public class OpinionFragmentDirections {
  private OpinionFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionGlobalPayFragment() {
    return MobileNavigationDirections.actionGlobalPayFragment();
  }

  @NonNull
  public static NavDirections actionGlobalLoginFragment() {
    return MobileNavigationDirections.actionGlobalLoginFragment();
  }
}
