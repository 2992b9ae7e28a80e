package com.elrorix.android.activity.gtv;

import android.annotation.TargetApi;
import android.os.Bundle;

/**
 * Fragment that keeps its instance state while it waits on the back stack. The system hands the
 * state back only when the fragment itself is re-created; a fragment whose views were removed
 * (replaced and put on the back stack) gets none, so the state is saved when its views go and
 * getSavedInstanceState() returns whichever is newer.
 */
@TargetApi(11)
public class InstanceStateFragment extends ResultPassingFragment {

    private Bundle savedState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
    }

    @Override
    public void onDestroyView() {
        savedState = new Bundle();
        onSaveInstanceState(savedState);
        super.onDestroyView();
    }

    /**
     * Null on a first start.
     */
    protected Bundle getSavedInstanceState() {
        return savedState;
    }
}
