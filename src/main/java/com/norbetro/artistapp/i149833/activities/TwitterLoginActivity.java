package com.norbetro.artistapp.i149833.activities;
// SKELETON
public class TwitterLoginActivity extends android.app.Activity {
}
