/*
 * A static-only holder returning the spin screen's two exits, pay and login, both obtained from
 * MobileNavigationDirections rather than built here, so changes there apply automatically.
 */
package com.allalia.splice.ui.spin;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.allalia.splice.MobileNavigationDirections;

public class SpinFragmentDirections {
  private SpinFragmentDirections() {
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
