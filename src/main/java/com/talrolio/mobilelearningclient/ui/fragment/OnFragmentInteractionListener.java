/*
 * Declares the callback through which a fragment hands an Intent to its host.
 */
package com.talrolio.mobilelearningclient.ui.fragment;

import android.content.Intent;

public interface OnFragmentInteractionListener {
    public void onFragmentInteraction(Intent intent);
}
