/*
 * Holds what a host chooses for its game assistant: five hide flags and two page URLs. Every flag
 * starts false and both URLs start null, so a config that is never touched shows every row and
 * sets no pages. It is a plain mutable bean, and no setter checks its value, so any string, null
 * included, is stored as given.
 */
package com.zalrelor.uac.android.gameassistplug;

/**
 * What a host sets for its game assistant and hands to Zalrelor.getGameAssistApi(activity, config):
 * the rows of the big view to hide, and its game's forum and message pages.
 */
public class GameAssistConfig {

	/**
	 * All five flags default to false, so a row is hidden only when its setter is called with
	 * true.
	 */
	private boolean hideForum = false;
	private boolean hideInfo = false;
	private boolean hideMessage = false;
	private boolean hidePay = false;
	private boolean hideGift = false;
	/**
	 * Both URLs stay null until set, and nothing here checks their form.
	 */
	private String mGameForumUrl = null;
	private String mGameMessageUrl = null;

	public boolean isHideForum() {
		return hideForum;
	}

	public void setHideForum(boolean hideForum) {
		this.hideForum = hideForum;
	}

	public boolean isHideInfo() {
		return hideInfo;
	}

	public void setHideInfo(boolean hideInfo) {
		this.hideInfo = hideInfo;
	}

	public boolean isHideMessage() {
		return hideMessage;
	}

	public void setHideMessage(boolean hideMessage) {
		this.hideMessage = hideMessage;
	}

	public boolean isHidePay() {
		return hidePay;
	}

	public void setHidePay(boolean hidePay) {
		this.hidePay = hidePay;
	}

	public boolean isHideGift() {
		return hideGift;
	}

	public void setHideGift(boolean hideGift) {
		this.hideGift = hideGift;
	}

	public String getmGameForumUrl() {
		return mGameForumUrl;
	}

	public void setmGameForumUrl(String mGameForumUrl) {
		this.mGameForumUrl = mGameForumUrl;
	}

	public String getmGameMessageUrl() {
		return mGameMessageUrl;
	}

	public void setmGameMessageUrl(String mGameMessageUrl) {
		this.mGameMessageUrl = mGameMessageUrl;
	}

	@Override
	public String toString() {
		// Prints every field in brackets, and a null URL appears as the word null, for example
		// [forumUrl:null].
		return "[hideForum:" + hideForum + "][hideInfo:" + hideInfo + "][hideMessage:" + hideMessage
				+ "][hidePay:" + hidePay + "][hideGift:" + hideGift + "][forumUrl:" + mGameForumUrl
				+ "][messageUrl:" + mGameMessageUrl + "]";
	}
}
