package com.norbetro.artistapp.i149833.activities;
// SKELETON
public class AboutActivity extends android.app.Activity {
}
