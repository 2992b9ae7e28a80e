package tv.freewheel.ad;

/** FreeWheel ad manager (stand-in, see AdManager). */
public interface IAdManager {

    void setNetwork(int networkId);

    IAdContext newContext();
}
