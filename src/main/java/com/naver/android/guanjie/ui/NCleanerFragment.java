package com.naver.android.guanjie.ui;

import android.support.v4.app.Fragment;

/**
 * Base of the app's support fragments.
 */
public class NCleanerFragment extends Fragment {
}
