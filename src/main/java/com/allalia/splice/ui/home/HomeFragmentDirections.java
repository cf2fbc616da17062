/*
 * Builds the NavDirections that the home screen passes to a navigation controller to open each
 * editing tool, or the shared pay and login destinations. Tool methods wrap a fixed action id with
 * no arguments. The global pair forwards to MobileNavigationDirections, so those routes stay
 * defined in one place.
 */
package com.allalia.splice.ui.home;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.allalia.splice.MobileNavigationDirections;
import com.allalia.splice.R;

public class HomeFragmentDirections {
  /**
   * The private constructor means the class is never instantiated and serves only as a holder of
   * static factories.
   */
  private HomeFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionHomeFragmentToAudioFragment() {
    // Each call returns a new ActionOnlyNavDirections whose only content is the action id, so the
    // destination receives an empty argument bundle.
    return new ActionOnlyNavDirections(R.id.action_homeFragment_to_audioFragment);
  }

  @NonNull
  public static NavDirections actionHomeFragmentToClipFragment() {
    return new ActionOnlyNavDirections(R.id.action_homeFragment_to_clipFragment);
  }

  @NonNull
  public static NavDirections actionHomeFragmentToSpinFragment() {
    return new ActionOnlyNavDirections(R.id.action_homeFragment_to_spinFragment);
  }

  @NonNull
  public static NavDirections actionHomeFragmentToSpliceFragment() {
    return new ActionOnlyNavDirections(R.id.action_homeFragment_to_spliceFragment);
  }

  @NonNull
  public static NavDirections actionHomeFragmentToReverseFragment() {
    return new ActionOnlyNavDirections(R.id.action_homeFragment_to_reverseFragment);
  }

  @NonNull
  public static NavDirections actionHomeFragmentToGifFragment() {
    return new ActionOnlyNavDirections(R.id.action_homeFragment_to_gifFragment);
  }

  @NonNull
  public static NavDirections actionHomeFragmentToSpeedFragment() {
    return new ActionOnlyNavDirections(R.id.action_homeFragment_to_speedFragment);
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
