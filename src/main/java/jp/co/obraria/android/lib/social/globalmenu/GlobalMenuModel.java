/*
 * A plain mutable holder for one global menu button, filled through setters and read through
 * getters with no checks. Unset fields stay null, zero or false. equals and hashCode are Object's,
 * so two models with equal fields still count as different keys.
 */
package jp.co.obraria.android.lib.social.globalmenu;

import jp.co.obraria.android.lib.social.Consts.GLOBALMENU_NUMBER;

/**
 * One button of the global menu: its view, image, link, analytics label and sound mode.
 */
public class GlobalMenuModel {
	private GLOBALMENU_NUMBER mManagementId;
	private int mResourceId;
	private int mImageId;
	private String mGlobalMenuLink;
	private String mGlobalMenuLinkLabel;
	private boolean mPlaySoundMode;

	public GLOBALMENU_NUMBER getManagementId() {
		return mManagementId;
	}

	public void setManagementId(GLOBALMENU_NUMBER managementId) {
		mManagementId = managementId;
	}

	public int getResourceId() {
		return mResourceId;
	}

	public void setResourceId(int resourceId) {
		mResourceId = resourceId;
	}

	public int getImageId() {
		return mImageId;
	}

	public void setImageId(int imageId) {
		mImageId = imageId;
	}

	public String getGlobalMenuLink() {
		return mGlobalMenuLink;
	}

	public void setGlobalMenuLink(String globalMenuLink) {
		mGlobalMenuLink = globalMenuLink;
	}

	public String getGlobalMenuLinkLabel() {
		return mGlobalMenuLinkLabel;
	}

	public void setGlobalMenuLinkLabel(String globalMenuLinkLabel) {
		mGlobalMenuLinkLabel = globalMenuLinkLabel;
	}

	public boolean getPlaySoundMode() {
		return mPlaySoundMode;
	}

	public void setPlaySoundMode(boolean playSoundMode) {
		mPlaySoundMode = playSoundMode;
	}
}
