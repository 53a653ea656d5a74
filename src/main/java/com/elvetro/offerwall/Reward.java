/*
 * Carries one reward for a user: the coin count, the action it was earned for and the game.
 * Rewards reach OfferwallCallback.getRewardFinished as a list.
 */
package com.elvetro.offerwall;

/**
 * Reward the user game
 *
 */
public class Reward {
	public static final int ACTION_DOWNLOAD = 1;// 上报下载得金币
	public static final int ACTION_RATE = 2;// 上报评论得金币

    private String uid;
	private String game;// 发生的游戏
	private int count;// 数量
	private int action;// 理由

    /**
     * Sets uid to an empty string, so getUid never returns null for rewards built this way.
     */
    public Reward(int count, int action, String game) {
        this.uid = "";
        this.count = count;
        this.action = action;
        this.game = game;
    }
	public Reward(int count, int action, String game, String uid) {
        this.uid = uid;
		this.count = count;
		this.action = action;
		this.game = game;
	}

	public int getRewardCoin() {
		return count;
	}

	public int getRewardReason() {
		return action;
	}

	public String getRewardGame() {
		return game;
	}

    public String getUid() {
        return uid;
    }
}
