package com.zalvivio.fragments.friends;

/**
 * The users FollowersActivity's user follows; everything else is FollowersFragment's.
 */
public class FollowingFragment extends FollowersFragment {

	@Override
	protected String listName() {
		return "following";
	}
}
