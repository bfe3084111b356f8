package com.bririnex.fashionsta.cybersource;

import android.support.v4.app.Fragment;

public class WebCheckoutFragment extends Fragment {
}
