/*
 * Click handler that closes the interstitial through the dialog's dismiss override, which also
 * fires the close callback.
 */
package com.tapdaq.sdk.ads.interstitial;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    final InterstitialDialog dialog;

    CloseClickListener(InterstitialDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
