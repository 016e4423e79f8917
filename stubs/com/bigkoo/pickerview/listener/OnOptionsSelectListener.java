// Stand-in for Android-PickerView's OnOptionsSelectListener (com.contrarywind:Android-PickerView,
// not served by any registry the build uses): told which option was confirmed.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {

    /**
     * options1 is the index of the confirmed item in the list given to setPicker; this single-column
     * stand-in always passes 0 for options2 and options3. v is the confirming button.
     */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
