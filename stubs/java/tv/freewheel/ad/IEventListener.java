package tv.freewheel.ad;

/** Hears an ad event (stand-in, see AdManager). */
public interface IEventListener {

    void run(IEvent event);
}
