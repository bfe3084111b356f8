package com.bririnex.fashionsta;

import android.support.v7.app.AppCompatActivity;

public class RegisterActivity extends AppCompatActivity {
}
