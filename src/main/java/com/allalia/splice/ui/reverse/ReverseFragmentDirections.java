/*
 * Provides the reverse screen's navigation directions; it defines no local actions, so its only
 * exits are the pay and login routes taken from MobileNavigationDirections.
 */
package com.allalia.splice.ui.reverse;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.allalia.splice.MobileNavigationDirections;

public class ReverseFragmentDirections {
  private ReverseFragmentDirections() {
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
