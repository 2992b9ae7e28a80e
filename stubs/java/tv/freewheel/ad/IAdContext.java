package tv.freewheel.ad;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.ArrayList;

/** One ad request and the slots it brings (stand-in, see AdManager). */
public interface IAdContext {

    IConstants getConstants();

    void setActivity(Activity activity);

    void registerVideoDisplayBase(FrameLayout display);

    void addEventListener(String type, IEventListener listener);

    void submitRequestWithConfiguration(AdRequestConfiguration request, double timeoutSeconds);

    void setActivityState(String state);

    ArrayList<ISlot> getSlotsByTimePositionClass(String timePositionClass);

    ISlot getSlotByCustomId(String customId);
}
