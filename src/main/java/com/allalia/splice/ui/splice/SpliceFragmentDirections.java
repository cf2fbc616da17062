/*
 * Returns the splice screen's navigation directions for the global pay and login actions by
 * delegating to MobileNavigationDirections; no constructor is reachable, so callers use the static
 * methods.
 */
package com.allalia.splice.ui.splice;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.allalia.splice.MobileNavigationDirections;

public class SpliceFragmentDirections {
  private SpliceFragmentDirections() {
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
