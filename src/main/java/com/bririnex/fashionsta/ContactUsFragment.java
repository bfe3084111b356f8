package com.bririnex.fashionsta;

import android.support.v4.app.Fragment;

public class ContactUsFragment extends Fragment {
}
