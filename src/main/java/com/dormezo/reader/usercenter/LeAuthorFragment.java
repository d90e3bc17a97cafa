/*
 * Fragment that only inflates the le_fragment_author layout into its container without attaching
 * it, and binds no views.
 */
package com.dormezo.reader.usercenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dormezo.reader.yueshu.R;

public class LeAuthorFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.le_fragment_author, container, false);        
        
        return v;
    }
}
