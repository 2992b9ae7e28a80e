package tv.freewheel.ad;

/** Reports what happens to an ad, such as a click (stand-in, see AdManager). */
public interface IRendererController {

    void processEvent(String eventName);
}
