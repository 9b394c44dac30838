/*
 * Declares ad hooks: setup, get and set of two Boolean wait flags, a preplay query and an
 * interstitial call by ad unit.
 */
package my.iface;

public interface HomeAdControl
{
    public void initHomeAds();

    public void writeWaitSplashState(Boolean val);

    public void writeWaitInterstitialState(Boolean val);

    public Boolean readWaitSplashState();

    public Boolean readWaitInterstitialState();

    public Boolean wantPreplay();

    public Boolean showMopubInterstitial(String adunit);
}
