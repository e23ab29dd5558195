/*
 * Builds the personal tab: a login label plus seven menu rows, each leading to a personal-centre
 * screen. Whenever the page resumes or becomes visible, it asks Protocol for user info. Any
 * success shows the stored phone number and disables the label; any error shows the login/register
 * prompt and re-enables it. Row taps check the stored "Login" flag instead: when it is false every
 * row opens the login screen, otherwise its own screen, each with the same slide animation. The
 * label and the rows therefore depend on two different stored values, "cellPhone" and "Login".
 */
package com.quatatec.creditwhitecard.personal;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatatec.creditwhitecard.HttpUtils.BaseModel;
import com.quatatec.creditwhitecard.HttpUtils.HttpOK;
import com.quatatec.creditwhitecard.HttpUtils.Protocol;
import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.login.LoginActivity;
import com.quatatec.creditwhitecard.utils.SPUtil;

/**
 * 我的界面的fragment
 */
public class PersonalFragment extends Fragment implements View.OnClickListener, HttpOK {
    /**
     * All rows share this fragment as click listener and are told apart by id in onClick.
     */
    private RelativeLayout certification_rl, bank_rl, promote_rl, water_rl, help_rl, setting_rl, ticket_rl;
    private TextView user_login;
    /**
     * The inflated root, kept so initView can look up children; it is replaced on each
     * onCreateView.
     */
    private View view;

    /**
     * Returns a new fragment on each call, with no arguments bundle.
     */
    public static PersonalFragment instance() {
        return new PersonalFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        //每次页面切换到此页面时更新接口，根据返回结果更新页面
        Protocol.getInstance().getUserInfo(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            Protocol.getInstance().getUserInfo(this);        //每次页面切换到此页面时更新接口，根据返回结果更新页面
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the container adds the returned view itself.
        view = inflater.inflate(R.layout.fragment_personal, container, false);
        initView();
        return view;
    }

    private void initView() {
        user_login = view.findViewById(R.id.user_login);
        certification_rl = view.findViewById(R.id.certification_rl);
        bank_rl = view.findViewById(R.id.bank_rl);
        promote_rl = view.findViewById(R.id.promote_rl);
        water_rl = view.findViewById(R.id.water_rl);
        help_rl = view.findViewById(R.id.help_rl);
        setting_rl = view.findViewById(R.id.setting_rl);
        ticket_rl = view.findViewById(R.id.ticket_rl);

        // Listeners are attached only after every field is found, since setListener dereferences
        // each one.
        setListener();
    }

    private void setListener() {
        user_login.setOnClickListener(this);
        certification_rl.setOnClickListener(this);
        bank_rl.setOnClickListener(this);
        promote_rl.setOnClickListener(this);
        water_rl.setOnClickListener(this);
        help_rl.setOnClickListener(this);
        setting_rl.setOnClickListener(this);
        ticket_rl.setOnClickListener(this);
    }

    @Override
    public void onSuccess(BaseModel model, String tag) {
        // A reply that arrives after the page is gone has nothing to show.
        if (!isAdded()) {
            return;
        }
        Drawable drawable = getResources().getDrawable(R.mipmap.icon_man);
        // setCompoundDrawables needs preset bounds. A left bound of 14 narrows the icon: a minimum
        // width of 48 gives a drawn width of 34.
        drawable.setBounds(14, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        user_login.setCompoundDrawables(drawable, null, null, null);

        // Neither tag nor model is read: any success counts as logged in, and the label shows the
        // locally stored phone number rather than data from the reply. Disabling the label stops
        // it opening login.
        user_login.setText(SPUtil.getString("cellPhone"));
        user_login.setEnabled(false);
    }

    @Override
    public void onError(String tag, String message) {
        if (!isAdded()) {
            return;
        }
        Drawable drawable = getResources().getDrawable(R.mipmap.icon_man);
        drawable.setBounds(14, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        user_login.setCompoundDrawables(drawable, null, null, null);

        // Any failure, whatever its tag or message, restores the login/register prompt and makes
        // the label tappable again.
        user_login.setText("登录/注册");

        user_login.setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_login:
                // The label opens login only when no phone number is stored; otherwise the tap
                // does nothing.
                if (TextUtils.isEmpty(SPUtil.getString("cellPhone"))) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
                break;
            case R.id.certification_rl:
                // Every row below follows this rule: the stored "Login" flag alone decides between
                // the login screen and the row's own screen.
                if (!SPUtil.getBooleanOrFalse("Login")) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                } else {
                    startActivity(new Intent(getActivity(), CertificationActivity.class));
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
                break;
            case R.id.bank_rl:
                if (!SPUtil.getBooleanOrFalse("Login")) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                } else {
                    startActivity(new Intent(getActivity(), MyBankCardActivity.class));
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
                break;
            case R.id.promote_rl:
                if (!SPUtil.getBooleanOrFalse("Login")) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                } else {
                    startActivity(new Intent(getActivity(), PromoteActivity.class));
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
                break;
            case R.id.water_rl:
                if (!SPUtil.getBooleanOrFalse("Login")) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                } else {
                    startActivity(new Intent(getActivity(), WaterDetailActivity.class));
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
                break;
            case R.id.help_rl:
                if (!SPUtil.getBooleanOrFalse("Login")) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                } else {
                    startActivity(new Intent(getActivity(), HelpCenterActivity.class));
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
                break;
            case R.id.setting_rl:
                if (!SPUtil.getBooleanOrFalse("Login")) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                } else {
                    startActivity(new Intent(getActivity(), SettingActivity.class));
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
                break;
            case R.id.ticket_rl:
                if (!SPUtil.getBooleanOrFalse("Login")) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                } else {
                    startActivity(new Intent(getActivity(), CardVoucherActivity.class));
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
                break;
            default:
                break;
        }
    }

}
