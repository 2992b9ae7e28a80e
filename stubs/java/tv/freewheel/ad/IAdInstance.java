package tv.freewheel.ad;

/** One ad of a slot (stand-in, see AdManager). */
public interface IAdInstance {

    int getAdId();

    IRendererController getRendererController();
}
