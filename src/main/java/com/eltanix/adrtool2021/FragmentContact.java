package com.eltanix.adrtool2021;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * The contact screen: the app name and the web address, from fragment_contact.
 */
public class FragmentContact extends Fragment {

    public static FragmentContact newInstance() {

        return new FragmentContact();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_contact, container, false);
    }
}
