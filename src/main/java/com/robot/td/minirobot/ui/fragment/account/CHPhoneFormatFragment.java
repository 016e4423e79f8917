package com.robot.td.minirobot.ui.fragment.account;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseFragment;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.SpUtils;

/**
 * The account row of the login, register and verify screens: a phone number with its zone, or an
 * e-mail address. The choice is kept in SP "IsEmail", so the screens opened from this one use it
 * too; the switch (mChangeBtn) flips it.
 * <p>
 * Hooks: onAccountTextChanged on every change of the account (calls onInputChanged),
 * onZoneSelected after a zone or the phone/e-mail choice changed, and onInputChanged after any
 * of them.
 */
public class CHPhoneFormatFragment extends BaseFragment {
    @Bind(R.id.accountEditText)
    public EditText _accountEditText;
    @Bind(R.id.zoneBtn)
    public TextView mZoneBtn;
    @Bind(R.id.changeBtn)
    public View mChangeBtn;

    public TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            onAccountTextChanged(s);
        }
    };

    @Override
    public void createView() {
        super.createView();
        _accountEditText.setBackgroundResource(R.drawable.border_edu);
        _accountEditText.addTextChangedListener(accountWatcher);
        mZoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showZoneDialog();
            }
        });
        mChangeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpUtils.putBoolean("IsEmail", !isEmail());
                updateFormat();
                onZoneSelected();
                onInputChanged();
            }
        });
        updateFormat();
    }

    public boolean isEmail() {
        return SpUtils.getBooleanValue("IsEmail");
    }

    /**
     * Shows the phone or the e-mail form of the row: the zone, the hint, the keyboard and the
     * switch's text.
     */
    public void updateFormat() {
        boolean email = isEmail();
        mZoneBtn.setVisibility(email ? View.GONE : View.VISIBLE);
        _accountEditText.setHint(email ? R.string.account_hint_email : R.string.account_hint_phone);
        _accountEditText.setInputType(email ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS : InputType.TYPE_CLASS_PHONE);
        if (mChangeBtn instanceof TextView) {
            ((TextView) mChangeBtn).setText(email ? R.string.account_use_phone : R.string.account_use_email);
        }
    }

    public void showZoneDialog() {
        final String[] zones = ResUtils.getResources().getStringArray(R.array.account_zones);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.account_zone_title)
                .setItems(zones, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mZoneBtn.setText(zones[which]);
                        onZoneSelected();
                        onInputChanged();
                    }
                })
                .show();
    }

    /**
     * True when the account is an e-mail address (e-mail form) or a phone number of the zone:
     * 11 digits starting with 1 for +86, 5 to 15 digits elsewhere.
     */
    public boolean isInputValid() {
        String account = _accountEditText.getText().toString();
        if (isEmail()) {
            return Patterns.EMAIL_ADDRESS.matcher(account).matches();
        }
        if ("+86".equals(mZoneBtn.getText().toString())) {
            return account.matches("1\\d{10}");
        }
        return account.matches("\\d{5,15}");
    }

    public void onInputChanged() {
    }

    public void onZoneSelected() {
    }

    public void onAccountTextChanged(Editable editable) {
        onInputChanged();
    }
}
