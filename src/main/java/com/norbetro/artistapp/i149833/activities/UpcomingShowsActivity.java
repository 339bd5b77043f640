package com.norbetro.artistapp.i149833.activities;
// SKELETON
public class UpcomingShowsActivity extends BaseListTabChildActivity {
}
