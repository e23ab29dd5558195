package com.quatatec.creditwhitecard.autherntication;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatatec.creditwhitecard.HttpUtils.BaseModel;
import com.quatatec.creditwhitecard.HttpUtils.HttpOK;
import com.quatatec.creditwhitecard.HttpUtils.Protocol;
import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.lend.LendMoneyActivity;
import com.quatatec.creditwhitecard.lend.OrderConfirmActivity;
import com.quatatec.creditwhitecard.limit.UpLimitActivity;
import com.quatatec.creditwhitecard.login.LoginActivity;
import com.quatatec.creditwhitecard.models.AuthInfo;
import com.quatatec.creditwhitecard.models.GlobalInfo;
import com.quatatec.creditwhitecard.personal.CertificationActivity;
import com.quatatec.creditwhitecard.utils.SPUtil;

import java.util.List;

/**
 * Home tab: the offer from globalInfo and the borrow button, which leads to login, to the
 * certification steps, or to the order confirmation once all four steps are done.
 */
public class HomePageFragment extends Fragment implements View.OnClickListener, HttpOK {
    private View view;
    private TextView home_amount, home_days;
    private Button borrow_bt;
    private RelativeLayout up_limit_rl, lend_money_rl;
    private GlobalInfo globalInfo;

    public static HomePageFragment instance() {
        return new HomePageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home_page, container, false);
        home_amount = view.findViewById(R.id.home_amount);
        home_days = view.findViewById(R.id.home_days);
        borrow_bt = view.findViewById(R.id.borrow_bt);
        up_limit_rl = view.findViewById(R.id.up_limit_rl);
        lend_money_rl = view.findViewById(R.id.lend_money_rl);
        // The offer is needed to borrow, so the button waits for it.
        borrow_bt.setEnabled(false);
        borrow_bt.setOnClickListener(this);
        up_limit_rl.setOnClickListener(this);
        lend_money_rl.setOnClickListener(this);
        Protocol.getInstance().overViewGlobalInfo(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.borrow_bt:
                if (!SPUtil.getBooleanOrFalse("Login")) {
                    open(LoginActivity.class);
                } else {
                    Protocol.getInstance().authInfo(this);
                }
                break;
            case R.id.up_limit_rl:
                open(UpLimitActivity.class);
                break;
            case R.id.lend_money_rl:
                open(LendMoneyActivity.class);
                break;
        }
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(getActivity(), screen));
        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    @Override
    public void onSuccess(BaseModel model, String path) {
        switch (path) {
            case "overview/globalInfo":
                globalInfo = (GlobalInfo) model.getProperties().get(0);
                home_amount.setText(globalInfo.getSingleLendAmountMax());
                home_days.setText("借款期限" + globalInfo.getLendDays() + "天");
                borrow_bt.setEnabled(true);
                break;
            case "usersInfo/authInfo":
                AuthInfo authInfo = (AuthInfo) model.getProperties().get(0);
                if (authInfo.isHasBankAuth() && authInfo.isHasFaceAuth() && authInfo.isHasOperAuth() && authInfo.isHasZhimaAuth()) {
                    // OrderConfirmActivity reads the amount to borrow from "amount".
                    SPUtil.saveString("amount", globalInfo.getSingleLendAmountMax());
                    open(OrderConfirmActivity.class);
                } else {
                    open(CertificationActivity.class);
                }
                break;
        }
    }

    @Override
    public void onError(String path, String message) {
        if (message.contains("未授权")) {
            SPUtil.saveboolean("Login", false);
            open(LoginActivity.class);
        }
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
