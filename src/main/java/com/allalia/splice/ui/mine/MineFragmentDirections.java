/*
 * Supplies the navigation directions the personal page uses to reach its about, opinion, privacy,
 * collect, user info and login screens, plus the shared pay and login routes.
 */
package com.allalia.splice.ui.mine;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.allalia.splice.MobileNavigationDirections;
import com.allalia.splice.R;

public class MineFragmentDirections {
  private MineFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionMineFragmentToAboutFragment() {
    // An argument-free action: the returned object carries only this id.
    return new ActionOnlyNavDirections(R.id.action_mineFragment_to_aboutFragment);
  }

  @NonNull
  public static NavDirections actionMineFragmentToOpinionFragment() {
    return new ActionOnlyNavDirections(R.id.action_mineFragment_to_opinionFragment);
  }

  @NonNull
  public static NavDirections actionMineFragmentToPrivacyFragment() {
    return new ActionOnlyNavDirections(R.id.action_mineFragment_to_privacyFragment);
  }

  @NonNull
  public static NavDirections actionMineFragmentToCollectFragment() {
    return new ActionOnlyNavDirections(R.id.action_mineFragment_to_collectFragment);
  }

  @NonNull
  public static NavDirections actionMineFragmentToUserInfoFragment() {
    return new ActionOnlyNavDirections(R.id.action_mineFragment_to_userInfoFragment);
  }

  @NonNull
  public static NavDirections actionMineFragmentToLoginFragment() {
    // This local login action is separate from actionGlobalLoginFragment below. It navigates by
    // the mine screen's own action id, so the navigation options come from that action's
    // definition in the graph rather than from the global one.
    return new ActionOnlyNavDirections(R.id.action_mineFragment_to_loginFragment);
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
