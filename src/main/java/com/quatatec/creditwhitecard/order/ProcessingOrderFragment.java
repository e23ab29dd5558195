/*
 * Lists in-progress orders page by page in a RecyclerView inside a pull-to-refresh scroll view.
 * Becoming visible or pulling down requests page 1, and pulling up requests the next page while
 * currentPage is below totalPage. Each reply arrives in onSuccess, which replaces or extends
 * dataList, updates totalPage, and either shows a new adapter or the empty state. Tapping a row
 * opens OrderDetailActivity for that order.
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

/**
 * des:进行中订单
 */

public class ProcessingOrderFragment extends Fragment implements OrderListAdapter.OnItemClickLitener, HttpOK{
    private RecyclerView processing_rl;
    private RelativeLayout empty_rl;
    private TextView empty_tv;
    private ImageView empty_iv;
    private OrderListAdapter orderListAdapter;
    private List<ListData> dataList = new ArrayList<>();
    private OrderList orderList = new OrderList();
    private View view;
    private PullToRefreshScrollView pulltorefreshview;
    /**
     * currentPage is the last page requested, and totalPage is the page count from the last reply.
     * Starting totalPage at 1 means a pull-up before any reply reports no more data.
     */
    public int currentPage = 1;
    public int totalPage = 1;

    public static ProcessingOrderFragment instance() {
        return new ProcessingOrderFragment();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Reloads from page 1 each time the tab becomes visible.
            currentPage = 1;
            Protocol.getInstance().getOrderList(this,currentPage,1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_processing_order, container, false);
        initView();
        return view;
    }

    private void initView(){
        processing_rl = view.findViewById(R.id.processing_rl);
        empty_rl = view.findViewById(R.id.empty_rl);
        empty_tv = view.findViewById(R.id.empty_tv);
        empty_iv = view.findViewById(R.id.empty_iv);

        //下拉刷新
        pulltorefreshview = view.findViewById(R.id.pulltorefreshview);
        PullToRefreshUtil.initLabel(getActivity(),pulltorefreshview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        processing_rl.setLayoutManager(mLayoutManager);

        setListener();
    }

    private void setListener() {
        pulltorefreshview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The header being shown means a pull-down, which reloads page 1. The footer means
                // a pull-up, which loads the next page.
                if (pulltorefreshview.isHeaderShown() == true) {
                    refresh();
                } else if (pulltorefreshview.isFooterShown() == true) {
                    loadMore();
                }
            }
        });
    }

    private void loadMore() {
        // The page number is advanced before the request. onSuccess appends that page to the list.
        if(totalPage>currentPage){
            currentPage++;
            Protocol.getInstance().getOrderList(this,currentPage,1);
            PullToRefreshUtil.setLoadLabel(pulltorefreshview, "上拉加载更多");
        }else {
            PullToRefreshUtil.setLoadLabel(pulltorefreshview, "没有更多数据了");
            pulltorefreshview.onRefreshComplete();
        }
    }

    private void refresh() {
        currentPage = 1;
        Protocol.getInstance().getOrderList(this,currentPage,1);
        // Ends the pull at once, without waiting for the reply. onSuccess or onError ends it again
        // when the response arrives.
        pulltorefreshview.onRefreshComplete();
    }

    @Override
    public void onSuccess(BaseModel baseModel, String method) {
        // Each reply overwrites orderList. Only its list and page count are used.
        orderList = (OrderList) baseModel.getProperties().get(0);
        // Page 1 replaces the list; a later page is appended to it.
        if(currentPage==1){
            // Page 1 adopts the reply's own list object, and later pages are added into that same
            // object.
            dataList = orderList.getListData();
        }else{
            dataList.addAll(orderList.getListData());
        }
        // Updated on every reply, so loadMore always compares against the latest page count.
        totalPage = orderList.getPageCount();

        // Counts the rows of every loaded page. An empty first page hides the scroll view and
        // shows the empty image and text.
        if(dataList.size()==0){
            pulltorefreshview.setVisibility(View.GONE);
            empty_rl.setVisibility(View.VISIBLE);
            empty_tv.setText("暂无进行中的订单");
            empty_iv.setImageResource(R.mipmap.process_empty);
        }else{
            pulltorefreshview.setVisibility(View.VISIBLE);
            empty_rl.setVisibility(View.GONE);
            // A new adapter is built over dataList on every non-empty reply, so the list shows all
            // loaded pages.
            orderListAdapter = new OrderListAdapter(getActivity(),dataList);
            orderListAdapter.setOnItemClickLitener(this);
            processing_rl.setAdapter(orderListAdapter);
        }
        pulltorefreshview.onRefreshComplete();
    }

    @Override
    public void onError(String method, String msg) {
        Log.e("ProcessingOrder: ",msg);
        if(msg.contains("未授权")){
            // Only messages containing "未授权" reset the login flag.
            CashLoanApp.isLogin = false;
            SPUtil.saveboolean("Login", false);
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
        // Every error ends the pull, and a failed page is asked for again by the next pull-up.
        if(currentPage>1){
            // Example: loadMore moved from page 1 to 2. If the request for page 2 fails, the count
            // goes back to 1.
            currentPage--;
        }
        pulltorefreshview.onRefreshComplete();
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(getActivity(),OrderDetailActivity.class);
        // Indexes the list of all loaded pages, which is also the list the adapter is showing.
        intent.putExtra("orderNo",dataList.get(position).getOrderNo());
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }
}
