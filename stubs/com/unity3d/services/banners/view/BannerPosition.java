// Stand-in for the Unity Ads SDK enum com.unity3d.services.banners.view.BannerPosition, written
// for this project (not the vendor's code). Only the position the app uses.
package com.unity3d.services.banners.view;

public enum BannerPosition { CENTER }
