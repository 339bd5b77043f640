package com.norbetro.artistapp.i149833.activities;
// SKELETON
public class FilmstripActivity extends BaseTabChildActivity {
}
