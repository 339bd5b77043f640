package com.norbetro.artistapp.i149833.activities;
// SKELETON
public class HomeActivity extends BaseActivity {
}
