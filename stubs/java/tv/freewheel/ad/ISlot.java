package tv.freewheel.ad;

import java.util.List;

/** An ad break (stand-in, see AdManager; no request brings one). */
public interface ISlot {

    void play();

    void stop();

    void pause();

    void resume();

    String getCustomId();

    double getTotalDuration();

    double getPlayheadTime();

    String getTimePositionClass();

    List<IAdInstance> getAdInstances();
}
