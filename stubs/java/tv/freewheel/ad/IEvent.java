package tv.freewheel.ad;

import java.util.HashMap;

/** An ad event and its data (stand-in, see AdManager). */
public interface IEvent {

    String getType();

    HashMap<String, Object> getData();
}
