/*
 * Holds one ad as read-only data, with every field set once by the constructor and no setters. The
 * dialog shows the game name, description, icon and reward. Accepting the ad downloads gamePackage
 * using referrer.
 */
package com.elvetro.offerwall;

public class AdData {
	public static final int ACTION_DOWNLOAD = 1;
	public static final int ACTION_RATE = 2;
	
	private int aid;
	private String game;
	private String gamePackage;
	private String description;
	private String icon;
	/**
	 * Expected to be ACTION_DOWNLOAD or ACTION_RATE, though the constructor does not check the
	 * value.
	 */
	private int action;
	private int reward;
	private String referrer;
	
	public AdData(int aid, String game, String gamePackage,
			String description, String icon, int action, int reward,
			String referrer) {
		super();
		this.aid = aid;
		this.game = game;
		this.gamePackage = gamePackage;
		this.description = description;
		this.icon = icon;
		this.action = action;
		this.reward = reward;
		this.referrer = referrer;
	}

	public int getAid() {
		return aid;
	}
	
	public String getGame() {
		return game;
	}

	public String getGamePackage() {
		return gamePackage;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The helper compares this string with a finished image download's URL to decide whether to
	 * refresh the dialog icon.
	 */
	public String getIcon() {
		return icon;
	}

	public int getAction() {
		return action;
	}

	public int getReward() {
		return reward;
	}

	public String getReferrer() {
		return referrer;
	}

	@Override
	public String toString() {
		return "AdData [aid=" + aid + ", game=" + game + ", gamePackage="
				+ gamePackage + ", description=" + description + ", icon="
				+ icon + ", action=" + action + ", reward=" + reward
				+ ", referrer=" + referrer + "]";
	}
}
