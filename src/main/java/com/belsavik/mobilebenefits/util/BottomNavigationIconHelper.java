/*
 * Maps an integer icon id to a bottom-navigation drawable resource. A private enum supplies the
 * values 0 to 4 for five external-link drawables, and any other id falls back to the chain-link
 * drawable.
 */
package com.belsavik.mobilebenefits.util;

import androidx.annotation.DrawableRes;

import com.belsavik.mobilebenefits.bel.R;

public final class BottomNavigationIconHelper {
	private enum IconType { CHAIN(0), GLOBE(1), LOCK(2), PIGGY_BANK(3), ARROW(4);
		
		final private int value;
		private IconType(int val) { value = val;	}
		public final int getValue() {	return value; }
	}
	
	/**
	 * Compares iconId against each enum value in turn. For example, 3 gives the piggy-bank
	 * drawable, while 7 or -1 match nothing and keep the chain-link default.
	 */
	@DrawableRes static public final int getDrawableId(int iconId) {
		@DrawableRes int drawableId = R.drawable.bottomnavigation_externallinkchainlink;
		
		if (iconId == IconType.CHAIN.getValue()) drawableId = R.drawable.bottomnavigation_externallinkchainlink;
		else if (iconId == IconType.GLOBE.getValue()) drawableId = R.drawable.bottomnavigation_externallinkglobe;
		else if (iconId == IconType.LOCK.getValue()) drawableId = R.drawable.bottomnavigation_externallinklock;
		else if (iconId == IconType.PIGGY_BANK.getValue()) drawableId = R.drawable.bottomnavigation_externallinkpiggybank;
		else if (iconId == IconType.ARROW.getValue()) drawableId = R.drawable.bottomnavigation_externallinkarrow;
		
		return drawableId;
	}
	
	private BottomNavigationIconHelper() {}
}
