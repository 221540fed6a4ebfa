/*
 * Empty common base class for the chooser's support-library fragments.
 */
package com.norvenia.photolab.chooser;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
