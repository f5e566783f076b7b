package com.wellaren.fragment;

import android.support.v4.app.Fragment;

/**
 * The app's base for its screens' fragments.
 */
public class BaseFragment extends Fragment {
}
