// Stand-in for the niftynotification library's Effects: how a banner comes in (slides down from the top).
package com.gitonway.lee.niftynotification.lib;

public enum Effects {
	thumbSlider
}
