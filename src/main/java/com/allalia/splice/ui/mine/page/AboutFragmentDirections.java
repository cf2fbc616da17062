/*
 * Exposes only the two app-wide routes for the about page, delegating to
 * MobileNavigationDirections so pay and login resolve identically across screens.
 */
package com.allalia.splice.ui.mine.page;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.allalia.splice.MobileNavigationDirections;

public class AboutFragmentDirections {
  private AboutFragmentDirections() {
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
