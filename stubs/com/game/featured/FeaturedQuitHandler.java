/*
 * Stand-in for the cross-promotion service's quit handler.
 */
package com.game.featured;

public interface FeaturedQuitHandler {
	void quit();
}
