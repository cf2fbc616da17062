/*
 * Gives the gif screen its navigation targets: both static methods return the directions built by
 * MobileNavigationDirections, so pay and login requests resolve exactly as on other screens.
 */
package com.allalia.splice.ui.gif;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.allalia.splice.MobileNavigationDirections;

public class GifFragmentDirections {
  private GifFragmentDirections() {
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
