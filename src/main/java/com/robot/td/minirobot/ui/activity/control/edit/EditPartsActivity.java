/*
 * Shows one editor chosen by the "edit_what" code that EditModelActivity stores before launching
 * it. Codes 0 and 1, the two handle slots, show SelectHandleIconFragment, code 2 shows
 * EditShortcutFragment, and any other value leaves the container empty.
 */
package com.robot.td.minirobot.ui.activity.control.edit;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.activity.bg.CHBGFrameLayoutActivity;
import com.robot.td.minirobot.ui.fragment.control.edit.EditShortcutFragment;
import com.robot.td.minirobot.ui.fragment.control.edit.SelectHandleIconFragment;
import com.robot.td.minirobot.utils.SpUtils;

public class EditPartsActivity extends CHBGFrameLayoutActivity {

    @Override
    public void initWindow() {
        super.initWindow();
        titleView.setText(R.string.edit);

        // Read from SpUtils rather than the intent, so it holds whatever value was written last;
        // the launcher has to write it before starting this activity.
        int what = SpUtils.getIntValue("edit_what");
        switch (what) {
            case 0:
            case 1:
                setFullWidthFragment(new SelectHandleIconFragment());
                break;
            case 2:
                setFullWidthFragment(new EditShortcutFragment());
                break;
            default:
                break;
        }
    }

}
