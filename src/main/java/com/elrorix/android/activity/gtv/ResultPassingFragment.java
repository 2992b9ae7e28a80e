/*
 * Lets a fragment hand a result code to whichever fragment resumes next. setFragmentResult stores
 * the code in the host activity, keyed by the sender's class name. onResume takes and clears any
 * pending result and passes it to onFragmentResult, which does nothing unless overridden. The host
 * must be a ResultPassingFragmentActivity, or the casts fail.
 */
package com.elrorix.android.activity.gtv;

import android.annotation.TargetApi;
import android.app.Fragment;

import java.util.Map;

/**
 * Fragment that receives results passed through its hosting
 * ResultPassingFragmentActivity in onResume()
 */
@TargetApi(11)
public class ResultPassingFragment extends Fragment {

    public static final int RESULT_OK = -1;
    public static final int RESULT_CANCELED = 0;

    protected final void setFragmentResult(int resultCode) {
        ((ResultPassingFragmentActivity) getActivity()).setFragmentResult(
                this.getClass().getName(), resultCode);
    }

    protected void onFragmentResult(String requestClass, int resultCode) {
    }

    @Override
    public void onResume() {
        super.onResume();
        ResultPassingFragmentActivity rpfa = (ResultPassingFragmentActivity) getActivity();
        if (rpfa.hasFragmentResult()) {
            Map.Entry<String, Integer> fragmentResult = rpfa.getAndClearFragmentResult();
            String requestClass = fragmentResult.getKey();
            int resultCode = fragmentResult.getValue();
            onFragmentResult(requestClass, resultCode);
        }
    }
}
