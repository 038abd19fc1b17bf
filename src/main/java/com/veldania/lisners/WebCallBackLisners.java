package com.veldania.lisners;

/**
 * Callbacks of the portal page, delivered through JSCallFun.
 */
public interface WebCallBackLisners {
    public void onReceivedChatData(String userJson);

    public void ChooseGstCert();

    /**
     * minSelect and maxSelect bound how many images the user may pick.
     */
    public void onChooseImage(int minSelect, int maxSelect);

    public void onLogOut();

    public void onError();
}
