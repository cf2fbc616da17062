/*
 * Holds the speed screen's directions, which are just the global pay and login actions forwarded
 * from MobileNavigationDirections; callers pass the result to a navigation controller.
 */
package com.allalia.splice.ui.speed;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.allalia.splice.MobileNavigationDirections;

public class SpeedFragmentDirections {
  private SpeedFragmentDirections() {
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
