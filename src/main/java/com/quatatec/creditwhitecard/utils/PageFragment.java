/*
 * Shows one page of a paged sequence. Each page reads its layout, its position and the page count
 * from its arguments, which must be supplied. Only the last page wires its right_now button, which
 * opens LoadingActivity, stores isFirst as false and finishes the host activity.
 */
package com.quatatec.creditwhitecard.utils;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.base.LoadingActivity;

public class PageFragment extends Fragment {

  private View rootView;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    Bundle bundle = getArguments();
    int index = bundle.getInt("index");
    int layoutId = bundle.getInt("layoutId");
    int count = bundle.getInt("count");
    rootView = inflater.inflate(layoutId, null);
    // Index is zero-based, so with count 3 only index 2 gets the listener, and that page's layout
    // must contain right_now.
    if (index == (count -1)) {
      rootView.findViewById(R.id.right_now).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Intent intent = new Intent(getActivity(), LoadingActivity.class);
          startActivity(intent);
          // Storing false here marks the sequence as seen for code that reads isFirst.
          SPUtil.saveboolean("isFirst",false);

          getActivity().finish();
        }
      });
    }
    return rootView;
  }
}
