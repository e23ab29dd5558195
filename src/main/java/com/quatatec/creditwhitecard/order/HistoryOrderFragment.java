/*
 * Shows a paged list of past orders with pull-to-refresh. Pulling down reloads page 1, and pulling
 * up asks for the next page while pages remain. currentPage and totalPage are shared by every
 * path. setUserVisibleHint, refresh and loadMore set currentPage before each request. onSuccess
 * reads currentPage to decide whether to replace or extend dataList, then stores the page count
 * from the response. An empty result replaces the list with an empty-state view.
 */
package com.quatatec.creditwhitecard.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quatatec.creditwhitecard.HttpUtils.BaseModel;
import com.quatatec.creditwhitecard.HttpUtils.HttpOK;
import com.quatatec.creditwhitecard.HttpUtils.Protocol;
import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.base.CashLoanApp;
import com.quatatec.creditwhitecard.login.LoginActivity;
import com.quatatec.creditwhitecard.models.ListData;
import com.quatatec.creditwhitecard.models.OrderList;
import com.quatatec.creditwhitecard.pulltorefresh.PullToRefreshBase;
import com.quatatec.creditwhitecard.pulltorefresh.PullToRefreshScrollView;
import com.quatatec.creditwhitecard.pulltorefresh.PullToRefreshUtil;
import com.quatatec.creditwhitecard.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryOrderFragment extends Fragment implements HttpOK {
    private View view;
    private RecyclerView history_rl;
    private RelativeLayout empty_rl;
    private TextView empty_tv;
    private ImageView empty_iv;
    private PullToRefreshScrollView pulltorefreshview;
    private List<ListData> dataList = new ArrayList<>();
    private OrderList orderList = new OrderList();
    private OrderListAdapter orderListAdapter;
    /**
     * onSuccess reads this to choose between replacing and appending, so it must be set before the
     * matching request is sent.
     */
    public int currentPage = 1;
    /**
     * Page count from the latest response; loadMore stops asking once currentPage reaches it.
     */
    public int totalPage = 1;


    public static HistoryOrderFragment instance() {
        return new HistoryOrderFragment();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads from page 1 whenever the tab becomes visible.
        if (isVisibleToUser) {
            currentPage = 1;
            Protocol.getInstance().getOrderList(this, currentPage, 2);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_history_order, container, false);
        initView();
        return view;
    }

    private void initView() {
        history_rl = view.findViewById(R.id.history_rl);
        empty_rl = view.findViewById(R.id.empty_rl);
        empty_tv = view.findViewById(R.id.empty_tv);
        empty_iv = view.findViewById(R.id.empty_iv);
        pulltorefreshview = view.findViewById(R.id.pulltorefreshview);
        PullToRefreshUtil.initLabel(getActivity(), pulltorefreshview);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        history_rl.setLayoutManager(linearLayoutManager);

        setListener();
    }

    private void setListener() {
        pulltorefreshview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // One listener serves both directions, and the end that is showing decides between
                // a reload and the next page.
                if (pulltorefreshview.isHeaderShown()) {
                    refresh();
                } else if (pulltorefreshview.isFooterShown()) {
                    loadMore();
                }
            }
        });
    }

    //上拉加载更多的操作
    private void loadMore() {
        // For example, with totalPage 3, two pulls request pages 2 and 3. At currentPage 3 the
        // footer says there is no more data, and the pull ends at once without a request.
        if (totalPage > currentPage) {
            currentPage++;
            Protocol.getInstance().getOrderList(this, currentPage, 2);
            PullToRefreshUtil.setLoadLabel(pulltorefreshview, "上拉加载更多");

        } else {
            PullToRefreshUtil.setLoadLabel(pulltorefreshview, "没有更多数据了");
            pulltorefreshview.onRefreshComplete();

        }

    }

    //下拉刷新的操作
    private void refresh() {
        currentPage = 1;
        Protocol.getInstance().getOrderList(this, currentPage, 2);

        // Ends the pull right after sending the request, without waiting for the response;
        // onSuccess ends it again when the data arrives.
        pulltorefreshview.onRefreshComplete();
    }

    @Override
    public void onSuccess(BaseModel baseModel, String tag) {
        orderList = (OrderList) baseModel.getProperties().get(0);
        // Page 1 replaces the list; a later page is appended to it.
        if (currentPage == 1) {
            // Page 1 keeps the response's own list object, so later pages are appended into that
            // same list.
            dataList = orderList.getListData();
        } else {
            dataList.addAll(orderList.getListData());
        }
        // Refreshed from every response, so loadMore always compares against the latest count.
        totalPage = orderList.getPageCount();
        // Emptiness is judged on all rows loaded so far, not on this page alone.
        if (dataList.size() == 0) {
            pulltorefreshview.setVisibility(View.GONE);
            empty_rl.setVisibility(View.VISIBLE);
            empty_tv.setText("暂无历史订单");
            empty_iv.setImageResource(R.mipmap.history_empty);

        } else {
            pulltorefreshview.setVisibility(View.VISIBLE);
            empty_rl.setVisibility(View.GONE);
            // A new adapter is built over all the pages loaded so far.
            orderListAdapter = new OrderListAdapter(getActivity(), dataList);
            history_rl.setAdapter(orderListAdapter);
        }

        pulltorefreshview.onRefreshComplete();
    }

    @Override
    public void onError(String code, String errorMsg) {
        Log.e("HistoryOrderFragment: ", errorMsg);
        // Any error text containing "未授权" marks the app as logged out and opens login. Every
        // error ends the pull, and a failed page is asked for again by the next pull-up.
        if (errorMsg.contains("未授权")) {
            CashLoanApp.isLogin = false;
            SPUtil.saveboolean("Login", false);
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
        if (currentPage > 1) {
            currentPage--;
        }
        pulltorefreshview.onRefreshComplete();
    }



}
