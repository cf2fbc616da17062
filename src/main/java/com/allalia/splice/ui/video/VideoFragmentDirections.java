/*
 * Builds the video screen's navigation directions: a self action that navigates from the video
 * destination back to itself, and the global pay and login routes forwarded from
 * MobileNavigationDirections.
 */
package com.allalia.splice.ui.video;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.allalia.splice.MobileNavigationDirections;
import com.allalia.splice.R;

public class VideoFragmentDirections {
  private VideoFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionVideoFragmentSelf() {
    // Only the action id is carried, and no arguments are attached.
    return new ActionOnlyNavDirections(R.id.action_videoFragment_self);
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
