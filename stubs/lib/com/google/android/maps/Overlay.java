package com.google.android.maps;
// SKELETON
public abstract class Overlay {
}
